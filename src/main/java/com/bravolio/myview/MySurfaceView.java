/*
 * Shows a text frame on a SurfaceView that the user can drag, pinch-scale and rotate. The frame is
 * either a supplied pop image with text painted into it, or a drawn white bordered box with the
 * text kept in a separate bitmap. Touches go from doTouchEvent to a ScaleRoateGestureDetector,
 * whose listener calls doMoveDraw and doDrawMulti. While a gesture runs, each preview draws the
 * committed transform plus the gesture delta; the final call with isRegiste true stores the result
 * in x0/y0 or oldDregess/oldScale. setBitmap and setTextString rebuild the bitmaps through
 * addTextToPop and setTextSize, which can also reset oldScale, and then refactorView repaints.
 * Every drawing method reads bg, so surfaceChanged, which builds the first frame, has to run
 * before them.
 */
package com.bravolio.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bravolio.R;
import com.bravolio.tools.MyPopTextTools;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements SurfaceHolder.Callback only to learn the surface size; surfaceCreated and
 * surfaceDestroyed do nothing.
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	SurfaceHolder surfaceHolder;
	Context context;

	public MySurfaceView(Context context) {
		super(context);
		this.context = context;
		initDatas();
	}

	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initDatas();
	}

	public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initDatas();
	}

	/**
	 * Called from every constructor after the field initialisers have run, so the listener field
	 * below is already set here. Registers this view for surface callbacks and loads the
	 * rotate/scale handle at 60×60 px, which is the hit box size isRoateButtn uses. It also starts
	 * with an empty MyPopTextTools.
	 */
	public void initDatas() {
		surfaceHolder = getHolder();
		surfaceHolder.addCallback(MySurfaceView.this);

		scale_roate = BitmapFactory.decodeResource(getResources(),
				R.drawable.turn);
		scale_roate = Bitmap.createScaledBitmap(scale_roate, 60, 60, true);
		textObject = new MyPopTextTools();

		scaleRoateGestureDetector = new ScaleRoateGestureDetector();
		scaleRoateGestureDetector
				.setOnScaleRoateGestureListener(onScaleRoateGestureListener);
	}
	
	/**
	 * 根据屏幕大小常量 图片放大系数
	 * @param densitypDpi
	 */
	public void setDisplayMetrics(int densitypDpi){
		// Sets the placeholder box size (noneW × noneH), its border and text size, the starting
		// scale, and defaultTextSize, which setTextSize uses to derive oldScale. Must run before
		// the first surfaceChanged to affect the first frame. Example: DENSITY_XHIGH gives a
		// 450×150 box drawn at 0.6, so 270×90 px on screen; unlisted densities get the same values
		// as DENSITY_HIGH.
		switch (densitypDpi) {
		case DisplayMetrics.DENSITY_MEDIUM:
			noneH = 100;
			noneW = 300;
			noneLineW = 5;
			noneTextSize = 50;
			oldScale = 0.5F;
			defaultTextSize=20;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			noneH = 100;
			noneW = 300;
			noneLineW = 5;
			noneTextSize = 50;
			oldScale = 0.5F;
			defaultTextSize=30;
			break;
		case DisplayMetrics.DENSITY_XHIGH:
			noneH = 150;
			noneW = 450;
			noneLineW = 7;
			noneTextSize = 70;
			oldScale = 0.6F;
			defaultTextSize=45;
			break;
		case DisplayMetrics.DENSITY_LOW:
			noneH = 100;
			noneW = 300;
			noneLineW = 5;
			noneTextSize = 50;
			oldScale = 0.5F;
			defaultTextSize=10;
			break;
		case DisplayMetrics.DENSITY_XXHIGH:
			noneH = 250;
			noneW = 750;
			noneLineW = 10;
			noneTextSize = 90;
			oldScale = 0.75F;
			defaultTextSize=85;
			break;
		default:
			noneH = 100;
			noneW = 300;
			noneLineW = 5;
			noneTextSize = 50;
			oldScale = 0.5F;
			defaultTextSize=30;
			break;
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		this.width = width;
		this.height = height;
		
		// width and height are stored on every change because each redraw sizes saveBitmap from
		// them. The frame is built, centred and drawn while nothing has been drawn over it (no
		// saveBitmap yet); after that a new surface (the old one went with the app to the
		// background) is given the current picture again.
		if (!isFirstShow || saveBitmap == null) {
			nonePopBg(false);
			isFirstShow = true;

			// Centres the unscaled frame on the surface; a 1080×1920 surface and a 300×100 box
			// give x0 = 390, y0 = 910.
			x0 = (this.width - bg.getWidth()) / 2;
			y0 = (this.height - bg.getHeight()) / 2;
			float cx = x0 + bg.getWidth() / 2;
			float cy = y0 + bg.getHeight() / 2;

			// This first paint goes only to the surface; saveBitmap stays null, so getBitmap
			// returns null until a gesture or a text change redraws.
			Canvas canvasHolder = surfaceHolder.lockCanvas();

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			canvasHolder.drawPaint(paint);// 先把画布擦干净
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			canvasHolder.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

			canvasHolder.save();
			canvasHolder.rotate(oldDregess);
			canvasHolder.scale(oldScale, oldScale, cx, cy);
			canvasHolder.drawBitmap(bg, x0, y0, paint);
			paint.setColor(Color.RED);
			canvasHolder.restore();

			surfaceHolder.unlockCanvasAndPost(canvasHolder);
		} else {
			refactorView();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * Full-surface (width × height) picture rebuilt by every drawing method except the first
	 * surfaceChanged paint; what it holds depends on isHavePop.
	 */
	private Bitmap saveBitmap;
	private final int TRANSLATE = 0;// 平移
	private final int SCALE_ROATE = 1;// 缩放，旋转
	private final int NO_THING = 2;// 没有事务
	
	private boolean isFirstShow=false;
	private int currentSate = NO_THING;
	private MyPopTextTools textObject = null;
	/**
	 * True when setBitmap supplied a pop image, in which case bg is that image with the text
	 * painted in. False means bg is the drawn bordered box and the typed text lives separately in
	 * textBg.
	 */
	private boolean isHavePop=false;
	
	private String noneText="添加文字";
	private int noneW=300;
	private int noneH=100;
	private int noneTextSize=50;
	private int noneLineW=3;
	/**
	 * Transparent noneW × noneH bitmap holding only the typed text in no-pop mode; set to null in
	 * pop mode.
	 */
	private Bitmap textBg=null;
	/**
	 * On-screen text size target: setTextSize sets oldScale so that the fitted font size times
	 * oldScale equals this value.
	 */
	public float defaultTextSize;

	Bitmap bg, scale_roate,popBg;
	ScaleRoateGestureDetector scaleRoateGestureDetector;
	/**
	 * Bounds for every scale computed from a gesture or from setTextSize.
	 */
	float maxScale = 3;
	float minScale = 0.2F;
	float buttonX = 0, buttonY=0;// 按钮的位置
	/**
	 * 背景图距离屏幕的位置
	 */
	float x0 = 100, y0 = 200;
	int width = 0, height = 0;

	/**
	 * Replaces bg with a new noneW × noneH bitmap with a white embossed line along each edge; half
	 * of each stroke falls outside the bitmap and is clipped. When isNoneText is false the
	 * placeholder noneText is also drawn, centred horizontally with its baseline at (noneH + 50) /
	 * 2, for example 75 for a 100 px high box.
	 */
	public void nonePopBg(boolean isNoneText) {
		bg = Bitmap.createBitmap(noneW, noneH, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bg);
		Paint paint = new Paint();
		paint.setMaskFilter(new EmbossMaskFilter(new float[] { 1, 1, 1 },
				0.4f, 6, 3.5f));
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(noneLineW);
		canvas.drawLine(0, 0, noneW, 0, paint);
		canvas.drawLine(noneW, 0, noneW, noneH, paint);
		canvas.drawLine(noneW, noneH, 0, noneH, paint);
		canvas.drawLine(0, noneH, 0, 0, paint);
		if (!isNoneText) {
			paint.setColor(textObject.colos);
			paint.setTextAlign(Align.CENTER);
			paint.setTextSize(noneTextSize);
			canvas.drawText(noneText, noneW / 2, (noneH + 50) / 2, paint);
		}

	}

	/*
	 * 旋转比例
	 */
	public float oldX = 0, oldY = 0, oldDregess = 0, oldScale = 0.75F;
	private boolean isMultiTouch=true;
 
	/**
	 * Ignores touches until bg exists and always reports the event as consumed. With isMultiTouch
	 * set, every event goes to the gesture detector, and its listener does all the drawing.
	 */
	public boolean doTouchEvent(MotionEvent event) {
		if (bg == null) {
			return true;
		}
		/**
		 * 对双指操作进行支持
		 */
		if(isMultiTouch){
			  return scaleRoateGestureDetector.OnTouchEvent(event);
		}
		
		if (event.getAction() == MotionEvent.ACTION_DOWN) {// 按下
			Log.e("", "****ACTION_DOWN****" + currentSate);
			oldX = event.getX();
			oldY = event.getY();
			boolean f = isRoateButtn(event.getX(), event.getY());
			Log.e("", "****isRoateButtn****" + f);
			if (f) {
				currentSate = SCALE_ROATE;
				Log.e("", "当前为旋转缩放");
			} else {
				f = isClickImage(oldX, oldY);
				if (f) {
					currentSate = TRANSLATE;
					clickTime=System.currentTimeMillis();
					Log.e("", "当前为平移");
				} else {
					Log.e("", "当前不做事");
				}
			}
			Log.e("", "当前状态:" + currentSate);
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {// 手指离开
			Log.e("", "****UP****");
			if((System.currentTimeMillis()-clickTime)<=200){
				if(onMyClickListener!=null){
					onMyClickListener.onClick();
					clickTime=0;
				}
				return true;
			}
			
			float x1 = event.getX();
			float y1 = event.getY();
			if (currentSate == TRANSLATE) {// 平移
				doMoveDraw(x1, y1, oldX, oldY, true);
				currentSate = NO_THING;
			} else if (currentSate == SCALE_ROATE) {// 缩放，旋转
				doDraw(x1, y1, oldX, oldY, true);
				currentSate = NO_THING;
			} else {// 没有事务
				currentSate = NO_THING;
			}
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {// 移动
			Log.e("", "****MOVE****" + currentSate);
			float x1 = event.getX();
			float y1 = event.getY();
			if (currentSate == TRANSLATE) {// 平移
				doMoveDraw(x1, y1, oldX, oldY, false);
			} else if (currentSate == SCALE_ROATE) {// 缩放，旋转
				doDraw(x1, y1, oldX, oldY, false);
			} else {// 没有事务
				currentSate = NO_THING;
			}
		}
		return true;
	}

	/**
	 * 按双指手势的缩放系数和旋转角度绘制
	 * 
	 * @param scaleValue
	 * @param dregreesValue
	 * @param isRegiste
	 *            是否需要注册我的旋转和放大的系数
	 */
	public void doDrawMulti(float scaleValue, float dregreesValue,
			boolean isRegiste) {
		// Scale and angle are taken relative to the committed oldScale/oldDregess, so previews
		// never compound. For example, oldScale 0.5 and a pinch factor of 8 give 4, which is
		// clamped to maxScale 3 before anything is drawn. Rotation and scale both pivot on the
		// frame centre.
		float cx = x0 + bg.getWidth() / 2;
		float cy = y0 + bg.getHeight() / 2;
		float s = scaleValue * oldScale;
		float d = dregreesValue + oldDregess;

		Canvas canvasHolder = surfaceHolder.lockCanvas();
		// A fresh bitmap on each call, so saveBitmap only ever holds the latest frame; width and
		// height come from surfaceChanged.
		saveBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(saveBitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		canvasHolder.drawPaint(paint);// 先把画布擦干净

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		// 设置抗锯齿
		canvasHolder.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// Pop mode: the pop with its text is drawn into saveBitmap, which is then copied to the
		// screen. The placeholder text from doDrawDefault goes on the screen only, so the saved
		// picture never contains it.
		if (isHavePop) {
			canvas.save();
			canvas.rotate(d, cx, cy);
			if (s < minScale) {
				s = minScale;
			} else {
				if (s > maxScale) {
					s = maxScale;
				}
			}
			canvas.scale(s, s, cx, cy);
			canvas.drawBitmap(bg, x0, y0, paint);
			paint.setColor(Color.RED);
			canvas.restore();
			canvasHolder.drawBitmap(saveBitmap, 0, 0, paint);

			canvasHolder.save();
			canvasHolder.rotate(d, cx, cy);
			if (s < minScale) {
				s = minScale;
			} else {
				if (s > maxScale) {
					s = maxScale;
				}
			}
			canvasHolder.scale(s, s, cx, cy);
			doDrawDefault(canvasHolder);
			canvasHolder.restore();
		} else {
			// No-pop mode: the bordered box goes to the screen only, while saveBitmap receives
			// just textBg, so the saved picture holds the text without the box.
			canvasHolder.save();
			canvasHolder.rotate(d, cx, cy);
			if (s < minScale) {
				s = minScale;
			} else {
				if (s > maxScale) {
					s = maxScale;
				}
			}
			canvasHolder.scale(s, s, cx, cy);
			canvasHolder.drawBitmap(bg, x0, y0, paint);
			canvasHolder.restore();

			canvas.save();
			canvas.rotate(d, cx, cy);
			if (s < minScale) {
				s = minScale;
			} else {
				if (s > maxScale) {
					s = maxScale;
				}
			}
			canvas.scale(s, s, cx, cy);
			if (textBg != null) {
				canvas.drawBitmap(textBg, x0, y0, paint);
			}
			canvas.restore();
			canvasHolder.drawBitmap(saveBitmap, 0, 0, paint);
		}
		// Only the last call of a gesture stores the clamped values, making them the base for the
		// next gesture.
		if (isRegiste) {
			this.oldDregess = d;
			this.oldScale = s;
		}
		surfaceHolder.unlockCanvasAndPost(canvasHolder);

		postInvalidate();
	}

	/**
	 * 需要对双指操作的结果进行监听
	 */
	private ScaleRoateGestureDetector.OnScaleRoateGestureListener onScaleRoateGestureListener = new ScaleRoateGestureDetector.OnScaleRoateGestureListener() {

		// The detector's isRegiste flag picks what to commit: true commits scale and rotation,
		// false commits the drag from (oldx, oldy) to (x, y) into x0/y0.
		@Override
		public void onUp(float x, float y, float oldx, float oldy,
				float scaleValue, float dregreesValue, boolean isRegiste) {
			if(isRegiste){
				doDrawMulti(scaleValue, dregreesValue, isRegiste);
			}else{
				doMoveDraw(x, y, oldx, oldy, true);
			}
		}

		// Drag preview; x0/y0 stay unchanged until onUp.
		@Override
		public void onTrantion(float x, float y, float oldx, float oldy) {
			doMoveDraw(x, y, oldx, oldy, false);

		}

		// Pinch/rotate preview relative to the committed values.
		@Override
		public void onScaleRoate(float scaleValue, float dregreesValue) {
			doDrawMulti(scaleValue, dregreesValue, false);
		}

		@Override
		public void onClick() {
			if (onMyClickListener != null) {
				onMyClickListener.onClick();
			}
		}

	};

	/**
	 * 存在回调情况，给与界面展示
	 */
	private OnMyClickListener onMyClickListener=null;
	public OnMyClickListener getOnMyClickListener() {
		return onMyClickListener;
	}

	public void setOnMyClickListener(OnMyClickListener onMyClickListener) {
		this.onMyClickListener = onMyClickListener;
	}

	/**
	 * Receives taps forwarded from the gesture detector.
	 */
	public interface OnMyClickListener{
		public void onClick();
	}
	/*
	 * 旋转，缩放 x,y:当前手势的终点坐标 oldx，oldy:当前手势的起点坐标 isRegiste:是否需要注册我的旋转和放大的系数
	 */
	public void doDraw(float x, float y, float oldx, float oldy,
			boolean isRegiste) {
		// Rotation is the change in angle of the touch point around the frame centre, and scale is
		// the ratio of its distances from the centre. For example, a move from 100 px to 150 px
		// away with oldScale 0.5 gives 1.5 × 0.5 = 0.75. Unlike doDrawMulti, only bg is drawn into
		// saveBitmap, without textBg or the placeholder text.
		if (bg != null) {// 1:获取图片的中心点
			float cx = x0 + bg.getWidth() / 2;
			float cy = y0 + bg.getHeight() / 2;
			// 2:获取到角度
			float d = getDegrees(cx, cy, x, y) - getDegrees(cx, cy, oldx, oldy)
					+ oldDregess;
			float s = getScaleValue(getDistance(cx, cy, oldx, oldy),
					getDistance(cx, cy, x, y)) * oldScale;
			Log.e("", "放大值：" + s);
			Canvas canvasHolder = surfaceHolder.lockCanvas();
			saveBitmap = Bitmap
					.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(saveBitmap);

			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

			canvasHolder.drawPaint(paint);// 先把画布擦干净

			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
			// 设置抗锯齿
			canvasHolder.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.save();
			canvas.rotate(d, cx, cy);
			if (s < minScale) {
				s = minScale;
			} else {
				if (s > maxScale) {
					s = maxScale;
				}
			}
			canvas.scale(s, s, cx, cy);
			canvas.drawBitmap(bg, x0, y0, paint);
			paint.setColor(Color.RED);
			canvas.restore();

			canvasHolder.drawBitmap(saveBitmap, 0, 0, paint);

			if (isRegiste) {
				this.oldDregess = d;
				this.oldScale = s;
			}
			surfaceHolder.unlockCanvasAndPost(canvasHolder);

			postInvalidate();
		}

	}

	/**
	 * 平移绘制，isRegiste为true时记录平移后的位置
	 */
	public void doMoveDraw(float x, float y, float oldX, float oldY,
			boolean isRegiste) {
		// 1:获取图片的中心点
		float cx = x0 + bg.getWidth() / 2;
		// The translation is applied before rotate and scale, so the frame moves by exactly the
		// finger's screen offset whatever its angle or size. The pivot moves with it because the
		// translate shifts the centre too. bg must be non-null; no check is made here.
		float cy = y0 + bg.getHeight() / 2;
		// 2:获取到平移量
		float dx = x - oldX;
		float dy = y - oldY;

		Canvas canvasHolder = surfaceHolder.lockCanvas();
		saveBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(saveBitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		canvasHolder.drawPaint(paint);// 先把画布擦干净

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
		// 设置抗锯齿
		canvasHolder.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// Same layering as doDrawMulti: in pop mode the pop goes into saveBitmap and the
		// placeholder goes on the screen only; otherwise the box goes on the screen only and
		// saveBitmap gets textBg.
		if (isHavePop) {
			canvas.save();
			canvas.translate(dx, dy);
			canvas.rotate(oldDregess, cx, cy);
			canvas.scale(oldScale, oldScale, cx, cy);
			canvas.drawBitmap(bg, x0, y0, paint);
			canvas.restore();
			canvasHolder.drawBitmap(saveBitmap, 0, 0, paint);

			canvasHolder.save();
			canvasHolder.translate(dx, dy);
			canvasHolder.rotate(oldDregess, cx, cy);
			canvasHolder.scale(oldScale, oldScale, cx, cy);
			doDrawDefault(canvasHolder);
			canvasHolder.restore();
		} else {
			canvasHolder.save();
			canvasHolder.translate(dx, dy);
			canvasHolder.rotate(oldDregess, cx, cy);
			canvasHolder.scale(oldScale, oldScale, cx, cy);
			canvasHolder.drawBitmap(bg, x0, y0, paint);
			canvasHolder.restore();

			canvas.save();
			canvas.translate(dx, dy);
			canvas.rotate(oldDregess, cx, cy);
			canvas.scale(oldScale, oldScale, cx, cy);
			if (textBg != null) {
				canvas.drawBitmap(textBg, x0, y0, paint);
			}
			canvas.restore();
			canvasHolder.drawBitmap(saveBitmap, 0, 0, paint);
		}

		// Committing shifts the frame's top-left; a drag from (100,100) to (130,90) adds 30 to x0
		// and -10 to y0.
		if (isRegiste) {
			x0 += dx;
			y0 += dy;
		}

		surfaceHolder.unlockCanvasAndPost(canvasHolder);

		postInvalidate();
	}

	/****
	 * 判断点击的是否为缩放旋转按钮 true:为缩放，旋转
	 * 
	 * @param x
	 * @param y
	 */
	public boolean isRoateButtn(float x, float y) {
		// 当前的旋转缩放强度，获取到其按钮的坐标位置
		getButtonXY();
		// 判断点击点的范围
		float bx = buttonX - scale_roate.getWidth() / 2;
		// The hit box is the 60×60 handle centred on the point getButtonXY just computed from the
		// committed transform, and touches on its edge count as misses. For example, a button at
		// (325,275) accepts x in (295,355) and y in (245,305).
		float by = buttonY - scale_roate.getHeight() / 2;
		float bw = scale_roate.getWidth();
		float bh = scale_roate.getHeight();
		Log.e("", "bx="+bx+",by="+by+",bw="+bw+",bh="+bh+",x="+x+",y="+y);
		if (x > bx && x < bx+bw && y > by && y < by+bh) {
			return true;
		}
		return false;
	}

	/**
	 * 判断点击的是背景图区域还是空白处
	 * 
	 * @param x
	 * @param y
	 * @return
	 */
	public boolean isClickImage(float x, float y) {
		// Takes two corners of the frame, each pushed outward by half the bg width times oldScale,
		// and rotates both by oldDregess around the centre. It then tests whether the touch lies
		// strictly inside the axis-aligned box those two points span. Only the committed transform
		// is used.
		float tx0= x0 - bg.getWidth() / 2 * oldScale;
		float ty0=y0 - bg.getWidth() / 2 * oldScale;
		
		float tx1= x0 + bg.getWidth() + bg.getWidth() / 2 * oldScale;
		float ty1=y0 + bg.getWidth() + bg.getWidth() / 2 * oldScale;
		
		float sx0=getRoateToXY(tx0, ty0, oldDregess, true);
		float sy0=getRoateToXY(tx0, ty0, oldDregess, false);

		float sx1=getRoateToXY(tx1, ty1, oldDregess, true);
		float sy1=getRoateToXY(tx1, ty1, oldDregess, false);
		
		
		float maxX=Math.max(sx0, sx1);
		float minX=Math.min(sx0, sx1);
		float maxY=Math.max(sy0, sy1);
		float minY=Math.min(sy0, sy1);
		
		return x > minX && x < maxX && y > minY && y < maxY;
	}

	/**
	 * 按钮的centerXY坐标信息
	 */
	public void getButtonXY() {
		// Offsets the frame centre by half its size times oldScale, giving the bottom-right corner
		// of the scaled frame, then rotates that point about the centre by oldDregess. For
		// example, x0 100, y0 200, a 300×100 bg and oldScale 0.5 give centre (250,250) and corner
		// (325,275), which stays there at 0°.
		float tx = getScaleToXY(x0 + bg.getWidth() / 2, true);
		float ty = getScaleToXY(y0 + bg.getHeight() / 2, false);
		// 再根据旋转角度获取最终位置
		buttonX = getRoateToXY(tx, ty, oldDregess, true);
		buttonY = getRoateToXY(tx, ty, oldDregess, false);
	}

	/**
	 * 
	 * @param oldXY
	 * @param isX
	 *            x的offect值还是y的offect值
	 * @return
	 */
	public float getScaleToXY(float oldXY, boolean isX) {
		// Half the bitmap size is integer-divided before scaling, so an odd width such as 301
		// counts as 150.
		return isX ? (bg.getWidth() / 2 * oldScale + oldXY)
				: (bg.getHeight() / 2 * oldScale + oldXY);
	}

	/**
	 * 获取旋转后的坐标位置
	 * 
	 * @param oldX
	 *            缩放后的相对位置
	 * @param oldY
	 *            缩放后的相对位置
	 * @param dregees
	 *            旋转的角度
	 * @param isX
	 *            x的offect值还是y的offect值
	 * @return
	 */
	public float getRoateToXY(float oldX, float oldY, float dregees,
			boolean isX) {
		// Rotates (oldX, oldY) about the frame centre after turning degrees into radians. Because
		// y points down, positive angles turn clockwise on screen, as Canvas.rotate does. For
		// example, 90° moves a point 10 px right of the centre to 10 px below it.
		float cx = x0 + bg.getWidth() / 2;
		float cy = y0 + bg.getHeight() / 2;
		float xy;

		if (isX) {
			xy = (float) (Math.cos(dregees * Math.PI / 180) * (oldX - cx) - Math
					.sin(dregees * Math.PI / 180) * (oldY - cy))
					+ cx;
		} else {
			xy = (float) (Math.cos(dregees * Math.PI / 180) * (oldY - cy) + Math
					.sin(dregees * Math.PI / 180) * (oldX - cx))
					+ cy;
		}
		return xy;
	}

	/**
	 * 根据坐标(x,y)转换为角度
	 */
	public float getDegrees(float x0, float y0, float x1, float y1) {
		// Uses only the slope dy/dx, so points in opposite directions from (x0, y0) give the same
		// value. A vertical offset (dx 0) gives an infinite slope and a result of ±180, and
		// identical points give NaN.
		float dy = y1 - y0;
		float dx = x1 - x0;

		float a = dy / dx;
		return (float) (Math.atan(a) / Math.PI * 360);
	}

	/**
	 * 获取两点间的距离
	 * 
	 * @param x0原始起点
	 * @param y0原始起点
	 * @param x1终点
	 * @param y1终点
	 * @return
	 */
	public float getDistance(float x0, float y0, float x1, float y1) {
		float tx = Math.abs(x0 - x1);
		float ty = Math.abs(y0 - y1);
		return (float) Math.sqrt(tx * tx + ty * ty);
	}

	public float getScaleValue(float oldScale, float newScale) {
		// Ratio of the new distance to the old one: 150 over 100 gives 1.5. An old distance of 0
		// with a non-zero new one gives infinity, which doDraw clamps to maxScale.
		return (newScale / oldScale);
	}

	public Bitmap getBitmap() {
		// Returns the last composed picture, or null before the first redraw.
		return saveBitmap;
	}
	/**
	 * 蒙板的位置大小信息
	 *
	 */
	public class LocationSize{
		public float x=0,y=0,w=0,h=0;
	}
	
	public void setBitmap(Bitmap b, MyPopTextTools textObject,boolean isHavePop) {
		// Requires bg to be built already, because the old centre is read first; the new frame is
		// then placed so its centre stays where the old one was. For example, an old centre of
		// (250,250) and a 400×200 pop give x0 50, y0 150.
		this.isHavePop=isHavePop;
		float cx = x0 + bg.getWidth() / 2;
		float cy = y0 + bg.getHeight() / 2;
		if (this.isHavePop) {
			this.popBg = b;
			bg = popBg;
			this.textObject = textObject;
			if (bg == null) {
				x0 = (width - bg.getWidth()) / 2;
				y0 = (height - bg.getHeight()) / 2;
			} else {
				x0 = cx - bg.getWidth() / 2;
				y0 = cy - bg.getHeight() / 2;
			}
			// Sets the handle point to the unscaled bottom-right corner; isRoateButtn recomputes
			// it from the transform in any case.
			buttonX = x0 + bg.getWidth() - scale_roate.getWidth() / 2;
			buttonY = y0 + bg.getHeight() - scale_roate.getHeight() / 2;

		}else{
			// The no-pop box is noneW × noneH, as set by setDisplayMetrics, centred on the old
			// centre in the same way.
			if (bg == null) {
				x0 = (width - noneW) / 2;
				y0 = (height - noneH) / 2;
			} else {
				x0 = cx - noneW / 2;
				y0 = cy - noneH / 2;
			}
		}
		// Builds the text bitmaps, which may reset oldScale, then repaints with the stored
		// transform.
		addTextToPop(textObject);
		refactorView();
	}

	public MyPopTextTools getTextString() {
		return textObject;
	}

	public void setTextString(MyPopTextTools textObject) {
		// Keeps the caller's object, whose box fields addTextToPop overwrites in no-pop mode.
		this.textObject = textObject;
		addTextToPop(textObject);
		refactorView();
	}
	/**
	 * 绘制默认文字
	 */
	public void doDrawDefault(Canvas canvas){
		// Offsets the text box by the frame's top-left so it lines up with bg drawn at (x0, y0)
		// under the same transform.
		doDrawDefault(canvas,x0,y0);
	}

	/**
	 * 绘制默认文字
	 */
	public void doDrawDefault(Canvas canvas,float moveX,float moveY) {
		// Draws only while the user text is empty: the placeholder noneText is fitted into the
		// text box shifted by (moveX, moveY). isAuto is false so oldScale is left alone. Callers
		// draw this on the surface canvas only.
		if (textObject.textString.equals("")) {
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(textObject.colos);
			if (textObject.typeface != null) {
				paint.setTypeface(textObject.typeface);
			}
			MyPopTextTools myText=new MyPopTextTools();
			myText.x=textObject.x+moveX;
			myText.y=textObject.y+moveY;
			myText.w=textObject.w;
			myText.h=textObject.h;
			myText.textString=noneText;
			setTextSize(paint, canvas,myText,false);
		}
	}

	/**
	 * 对文字用带有效果的蒙板进行设置
	 * 
	 * @param textObject
	 */
	public void addTextToPop(MyPopTextTools textObject) {
		// Pop mode starts each time from a copy of the untouched popBg, so earlier text never
		// accumulates, and the result replaces bg. textBg is cleared because the text now lives
		// inside bg. popBg must be set, so this path needs an earlier setBitmap with isHavePop
		// true.
		if(isHavePop){
			textBg = null;
			Bitmap tempBitmap = Bitmap.createBitmap(popBg.getWidth(),
					popBg.getHeight(), Bitmap.Config.ARGB_8888); // 建立一个空的Bitmap
			Canvas canvas = new Canvas(tempBitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			canvas.drawBitmap(popBg, 0, 0, paint);
			paint.setColor(textObject.colos);
			if (textObject.typeface != null) {
				paint.setTypeface(textObject.typeface);
			}
			// Only non-empty text is fitted, and that is also the only case in which oldScale is
			// recomputed.
			if (!textObject.textString.equals("")) {
				setTextSize(paint, canvas,textObject,true);
			}

			bg = tempBitmap;
		}else{
			// No-pop mode: empty text shows the placeholder inside the box; otherwise the box is
			// bare and the text goes into textBg.
			if (textObject.textString.equals("")) {
				nonePopBg(false);
			}else{
				nonePopBg(true);
			}
			textBg = Bitmap.createBitmap(noneW, noneH,
					Bitmap.Config.ARGB_8888); // 建立一个空的Bitmap
			Canvas canvas = new Canvas(textBg);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setColor(textObject.colos);
			if (textObject.typeface != null) {
				paint.setTypeface(textObject.typeface);
			}
			// The text box becomes the whole textBg, overwriting any position or size the caller
			// set.
			textObject.w=noneW;
			textObject.h=noneH;
			textObject.x=0;
			textObject.y=0;
			if (!textObject.textString.equals("")) {
				setTextSize(paint, canvas,textObject,true);
			}
			
		}
	}

	public void setTextSize(Paint paint, Canvas canvas,
			MyPopTextTools textObject,boolean isAuto) {
		// Tries font sizes from 100 down to 5 and keeps the first size whose wrapped lines fit the
		// box height. A line is closed once the check r_w + t_w reaches w, and every line counts
		// the height of the whole string's bounds. If no size fits, the loop ends with s at 4 and
		// the lines from the size-5 attempt.
		int maxSize = 100;
		float w = textObject.w;// 可用宽度
		float h = textObject.h;// 可用高度
		char arry[] = textObject.textString.toCharArray();// 取出字符串并用字符数组保存
		Log.e("自适应文字", "strings=" + arry);

		List<String> textList = new ArrayList<String>();
		int s;
		for (s = maxSize; s >= 5; s--) {// 字号从大到小遍历，直到找到合适的字号
			paint.setTextSize(s);// 依次设置大小
			Rect bounds = new Rect();
			paint.getTextBounds(textObject.textString, 0,
					textObject.textString.length(), bounds);// 得到用当前大小绘制时字符串的边框
			float t_h = bounds.height();// 得到当前高（因为多行，所以和取宽无意义）
			textObject.textString.trim();
			float r_h = 0;// 当前行的高度
			float r_w = 0;// 当前行的宽度
			textList = new ArrayList<String>();
			String tempString = "";
			for (int k = 0; k < arry.length; k++) {// 逐个字符“测量”
				tempString += arry[k];
				float t_w = paint.measureText(String.valueOf(arry[k]));// 计算当前字符的宽
				r_w += t_w;
				if (r_w + t_w >= w) {// 加上当前字符后将超过宽度，则另起一行
					r_h += t_h;
					r_w = 0;
					textList.add(tempString);
					tempString = "";
				}
			}
			if (!tempString.equals("")) {
				textList.add(tempString);
			}
			if (r_h + t_h <= h) {// 总高度不超过可用高度，则当前字号合适，跳出循环
				break;
			}
		}
		
		// Derives the frame scale so the chosen size appears near defaultTextSize on screen.
		// Default 30 and size 60 give 0.5, while size 5 gives 6, which is clamped to 3.
		if(isAuto){
			//自适应获取缩放系数
			oldScale=defaultTextSize*1F/s;
			if(oldScale>=maxScale){
				oldScale=maxScale;
			}
			else if (oldScale<=minScale) {
				oldScale=minScale;
			}
		}
		
		paint.setTextSize(s);// 设置绘制的大小
		paint.setTextAlign(Align.CENTER);
		// Lines are centred on the middle of the box, with line i's baseline at y + (i + 1) × line
		// height.
		float cx = textObject.x + w / 2;
		float y = textObject.y;
		Rect bounds = new Rect();
		if (textList.size() > 0) {
			paint.getTextBounds(textObject.textString, 0,
					textObject.textString.length(), bounds);// 取得绘制到“text”时的边框
			float t_h = bounds.height();// 每行的高度
			for (int i = 0; i < textList.size(); i++) {
				canvas.drawText(textList.get(i), cx, y + t_h + (i * t_h), paint);// 文字坐标
			}
		}
	}

	public void refactorView() {
		// Repaints from the committed x0, y0, oldDregess and oldScale only, with no gesture delta,
		// using the same layering as the gesture methods; bg must be non-null.
		float cx = x0 + bg.getWidth() / 2;
		float cy = y0 + bg.getHeight() / 2;

		Canvas canvasHolder = surfaceHolder.lockCanvas();

		saveBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(saveBitmap);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

		canvasHolder.drawPaint(paint);// 先把画布擦干净

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

		if(isHavePop){
			canvas.save();
			canvas.rotate(oldDregess, cx, cy);
			canvas.scale(oldScale, oldScale, cx, cy);
			canvas.drawBitmap(bg, x0, y0, paint);
			canvas.restore();

			canvasHolder.drawBitmap(saveBitmap, 0, 0, paint);
			
			canvasHolder.save();
			canvasHolder.rotate(oldDregess, cx, cy);
			canvasHolder.scale(oldScale, oldScale, cx, cy);
			doDrawDefault(canvasHolder);
			canvasHolder.restore();
		}else{
			canvasHolder.save();
			canvasHolder.rotate(oldDregess, cx, cy);
			canvasHolder.scale(oldScale, oldScale, cx, cy);
			canvasHolder.drawBitmap(bg, x0, y0, paint);
			canvasHolder.restore();

			canvas.save();
			canvas.rotate(oldDregess, cx, cy);
			canvas.scale(oldScale, oldScale, cx, cy);
			if(textBg!=null){
				canvas.drawBitmap(textBg, x0, y0, paint);
			}
			canvas.restore();
			canvasHolder.drawBitmap(saveBitmap, 0, 0, paint);
		}

		surfaceHolder.unlockCanvasAndPost(canvasHolder);

		postInvalidate();
	}

	long clickTime=0;
}
