/*
 * Shows a collage of many small pictures on a white background, built off the UI thread. onDraw
 * has three states: once the collage bitmap exists it is drawn at an offset chosen by orientation
 * and screen density; on the first draw without it, a background task builds it with doDraw and
 * rescales it with big or small; while that task runs, a loading image is centred in the same
 * area. The collage is composed at the XHIGH scale and scaled by 1.5 for XXHIGH and 0.65 for HIGH,
 * the same factors CoverAnimation applies to picture positions.
 */
package com.bravolio.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.bravolio.R;
import com.bravolio.tools.DettolConst;
import com.bravolio.tools.DettolConstFunction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 说明：主屏幕显示100张图片
 * 
 * 
 */
public class Cover100 extends View{
	
	/**
	 * Defaults to the resources' metrics; only the three-argument constructor replaces it and the
	 * picture list, so views built from XML show only default pictures.
	 */
	private DisplayMetrics dm = getResources().getDisplayMetrics();
	private List<Map<String, Object>> dataLists = new ArrayList<Map<String, Object>>();
	private AsyncTask myThread;
	private Bitmap collage;
	

	public Cover100(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public Cover100(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public Cover100(Context context, DisplayMetrics dm, List<Map<String, Object>> dataLists) {
		super(context);
		this.dm = dm;
		this.dataLists = dataLists;
        
		init();
	}

	public void init() {
		
	}
	
	@Override
	public void onDraw(Canvas canvas) {	

		if (collage != null) {
			canvas.drawColor(Color.WHITE);
			// Portrait layouts only shift vertically. The offset arrays are indexed 0 for HIGH, 1
			// for XHIGH and 2 for XXHIGH; any other density draws nothing here.
			if (dm.widthPixels < dm.heightPixels) {
				if (dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
					canvas.drawBitmap(collage, 0, DrawThread.V_B100_TOP[2], null);
					canvas.translate(0, DrawThread.V_WINDOW_TOP[2]);
				} else if (dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
					canvas.drawBitmap(collage, 0, DrawThread.V_B100_TOP[1], null);
					canvas.translate(0, DrawThread.V_WINDOW_TOP[1]);
				} else if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
					canvas.drawBitmap(collage, 0, DrawThread.V_B100_TOP[0], null);
					canvas.translate(0, DrawThread.V_WINDOW_TOP[0]);
				}
			} else {
				if (dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
					canvas.drawBitmap(collage, DrawThread.H_B100_LEFT[2],
							DrawThread.H_B100_TOP[2], null);
					canvas.translate(DrawThread.H_WINDOW_LEFT[2],
							DrawThread.H_WINDOW_TOP[2]);
				} else if (dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
					canvas.drawBitmap(collage, DrawThread.H_B100_LEFT[1],
							DrawThread.H_B100_TOP[1], null);
					canvas.translate(DrawThread.H_WINDOW_LEFT[1],
							DrawThread.H_WINDOW_TOP[1]);
				} else if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
					// A landscape HIGH-density screen exactly 854 pixels wide shifts the collage
					// 54 pixels further right than other HIGH-density screens.
					if(dm.widthPixels == 854){
						canvas.drawBitmap(collage, DrawThread.H_B100_LEFT[0]+54,
								DrawThread.H_B100_TOP[0], null);
						canvas.translate(DrawThread.H_WINDOW_LEFT[0]+54,
								DrawThread.H_WINDOW_TOP[0]);
					}else{
						canvas.drawBitmap(collage, DrawThread.H_B100_LEFT[0],
								DrawThread.H_B100_TOP[0], null);
						canvas.translate(DrawThread.H_WINDOW_LEFT[0],
								DrawThread.H_WINDOW_TOP[0]);
					}
				}
			}
		}
		else if (myThread == null) {
			// The task is started at most once, because myThread stays set. collage is assigned on
			// the worker thread, and postInvalidateDelayed(1000) triggers the redraw that picks it
			// up.
			myThread = new AsyncTask(){
				// For a density other than the three handled, collage stays null and every later
				// draw takes the loading branch, which also draws nothing for that density.
				protected Object doInBackground(Object... params) {
					if (dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
						Bitmap drawn = doDraw();
						collage = big(drawn);
						// The unscaled copy is recycled after the scaled copy has been made from
						// it.
						drawn.recycle();
					} else if (dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
						collage = doDraw();
					} else if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
						Bitmap drawn = doDraw();
						collage = small(drawn);
						drawn.recycle();
					}
					postInvalidateDelayed(1000);
					return null;
				}
			}.execute((Object[]) null);
		} else{
			// The loading image is centred in the window area: horizontally over the whole screen
			// width in portrait, and within the window width offset by the left margin in
			// landscape.
			Bitmap loading = BitmapFactory.decodeResource(getResources(), R.drawable.loading);
			if (dm.widthPixels < dm.heightPixels) {
				if (dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
					canvas.drawBitmap(loading,
							(dm.widthPixels - loading.getWidth()) / 2,
							DrawThread.V_B100_TOP[2]
									+ (DrawThread.V_WINDOW_HEIGHT[2] - loading
											.getHeight()) / 2, null);	
				} else if (dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {				
					canvas.drawBitmap(loading,
							(dm.widthPixels - loading.getWidth()) / 2,
							DrawThread.V_B100_TOP[1]
									+ (DrawThread.V_WINDOW_HEIGHT[1] - loading
											.getHeight()) / 2, null);
				} else if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
					canvas.drawBitmap(loading,
							(dm.widthPixels - loading.getWidth()) / 2,
							DrawThread.V_B100_TOP[0]
									+ (DrawThread.V_WINDOW_HEIGHT[0] - loading
											.getHeight()) / 2, null);
				}
			} else {
				if (dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
					canvas.drawBitmap(loading,
							DrawThread.H_B100_LEFT[2] + (DrawThread.H_WINDOW_WIDTH[2] - loading.getWidth()) / 2,
							DrawThread.H_B100_TOP[2]
									+ (DrawThread.H_WINDOW_HEIGHT[2] - loading
											.getHeight()) / 2 , null);
				} else if (dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
					canvas.drawBitmap(loading,
							DrawThread.H_B100_LEFT[1] + (DrawThread.H_WINDOW_WIDTH[1] - loading.getWidth()) / 2,
							DrawThread.H_B100_TOP[1]
									+ (DrawThread.H_WINDOW_HEIGHT[1] - loading
											.getHeight()) / 2, null);
				} else if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
					if(dm.widthPixels == 854){
						canvas.drawBitmap(loading,
								DrawThread.H_B100_LEFT[0]+54 + (DrawThread.H_WINDOW_WIDTH[0] - loading.getWidth()) / 2,
								DrawThread.H_B100_TOP[0]
										+ (DrawThread.H_WINDOW_HEIGHT[0] - loading
												.getHeight()) / 2, null);
					}else{
						canvas.drawBitmap(loading,
								DrawThread.H_B100_LEFT[0] + (DrawThread.H_WINDOW_WIDTH[0] - loading.getWidth()) / 2,
								DrawThread.H_B100_TOP[0]
										+ (DrawThread.H_WINDOW_HEIGHT[0] - loading
												.getHeight()) / 2, null);
					}
				}
			}
		}
	}

	/**
	 * Composes the collage on a new ARGB_8888 bitmap the size of the bg100 resource, over that
	 * background. Each slot i in newminidefaultbgID takes the i-th entry's url picture when one
	 * exists and loads, and otherwise the slot's default resource; either is centre-cropped to
	 * width[i] by height[i] and drawn at pointX[i], pointY[i], so those arrays must be at least as
	 * long as the slot list.
	 */
	private Bitmap doDraw() {
		Bitmap bg100 = BitmapFactory.decodeResource(getResources(), R.drawable.bg100);
		Bitmap bitmap = Bitmap.createBitmap(bg100.getWidth(), bg100.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Bitmap b = null;
		Paint paint = new Paint();
		Bitmap resizeBmp = null;
		
		canvas.drawBitmap(bg100, 0, 0, paint);
		
		// 图片循环，先根据图片个数判断读新图还是默认图
		if (dataLists.size() > 0) {
			// With three list entries, slots 0 to 2 try those urls and every later slot uses its
			// default picture.
			for (int i = 0; i < DettolConst.newminidefaultbgID.length; i++) {
				if (i < dataLists.size()) {
					//读新图
					b = DettolConstFunction.getBitmap((String) dataLists.get(i).get("url"),getContext(),100);
					// 若读新图没成功则读默认图
					if(b == null){
						b = BitmapFactory.decodeResource(getResources(),DettolConst.newminidefaultbgID[i]);
						resizeBmp = ThumbnailUtils.extractThumbnail(b, DettolConst.width[i], DettolConst.height[i]);
						canvas.drawBitmap(resizeBmp, DettolConst.pointX[i], DettolConst.pointY[i], paint);
					}else{
						resizeBmp = ThumbnailUtils.extractThumbnail(b, DettolConst.width[i], DettolConst.height[i]);
						canvas.drawBitmap(resizeBmp, DettolConst.pointX[i], DettolConst.pointY[i], paint);
					}
				} else {
					//若无新图，则绘默认项目
					b = BitmapFactory.decodeResource(getResources(),DettolConst.newminidefaultbgID[i]);
					resizeBmp = ThumbnailUtils.extractThumbnail(b, DettolConst.width[i], DettolConst.height[i]);
					canvas.drawBitmap(resizeBmp, DettolConst.pointX[i], DettolConst.pointY[i], paint);
				}
			}
		} else {
			//若无新图，则绘全部默认项目
			for (int i = 0; i < DettolConst.newminidefaultbgID.length; i++) {
				b = BitmapFactory.decodeResource(getResources(),DettolConst.newminidefaultbgID[i]);
				resizeBmp = ThumbnailUtils.extractThumbnail(b, DettolConst.width[i], DettolConst.height[i]);
				canvas.drawBitmap(resizeBmp, DettolConst.pointX[i], DettolConst.pointY[i], paint);
			}
		}
		b.recycle();
		resizeBmp.recycle();
		System.gc();
		return bitmap;
	}
	
	/**
	 * Scales both sides by 1.5 for XXHIGH screens, so a 1000 by 800 collage becomes 1500 by 1200;
	 * small uses 0.65 for HIGH screens, giving 650 by 520.
	 */
	private static Bitmap big(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(1.5f, 1.5f);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
	}
	
	private static Bitmap small(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(0.65f, 0.65f);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),bitmap.getHeight(), matrix, true);
	}
	
}
