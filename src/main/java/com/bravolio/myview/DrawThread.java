/*
 * Animates one photo on a SurfaceHolder from a background AsyncTask, stepping through a list of
 * phases (grow, pan, shrink, fade) that each last a fixed number of milliseconds. processImage
 * builds a square photo bitmap, setImagePosition and randomEndPosition pick the start point and
 * the pan path, and setAnimationSequence chooses the phase list and its durations. doInBackground
 * then redraws each frame while run is true and reports phase and sequence changes to a
 * CoverAnimationListener. During STOP, ENLARGE and SHRINK it also draws a composite bitmap, built
 * once by doDraw and cached in a static field of MainVerticalActivity. processImage must run
 * before setImagePosition, and setAnimationSequence must run before the task starts.
 */
package com.bravolio.myview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.bravolio.MainVerticalActivity;
import com.bravolio.R;
import com.bravolio.tools.DettolConst;
import com.bravolio.tools.DettolConstFunction;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class DrawThread extends AsyncTask{
	/**
	 * Pixel offsets for each density: index 0 is DENSITY_HIGH, 1 is DENSITY_XHIGH and 2 is
	 * DENSITY_XXHIGH. V_ arrays apply when width is less than height (portrait), and H_ arrays
	 * apply otherwise.
	 */
	public static final int[] V_WINDOW_TOP  	= {245,370,480};
	public static final int[] V_WINDOW_HEIGHT  	= {400,530,690};

	public static final int[] H_WINDOW_TOP  	= {110,150,270};
	public static final int[] H_WINDOW_LEFT  	= {250,400,600};
	public static final int[] H_WINDOW_WIDTH  	= {500,760,1140};
	public static final int[] H_WINDOW_HEIGHT  	= {200,420,580};

	/**
	 * Top-left position at which the cached composite is drawn, using the same index and
	 * orientation scheme.
	 */
	public static final int[] V_B100_TOP  		= {245,370,550};
	public static final int[] H_B100_TOP  		= {110,150,260};
	public static final int[] H_B100_LEFT  		= {250,400,630};

	/**
	 * MAXSC is the photo's scale while panning and fading, and MINSC is its scale at the start of
	 * ENLARGE and the end of SHRINK. MUXSC is read in only one branch of randomEndPosition.
	 */
	private static final float MAXSC = 1.3f;
	private static final float MINSC = 0.05f;
	private	static final float MUXSC = 0.75f;

	private Context context;
	private SurfaceHolder holder;
	private volatile boolean run;
	private Bitmap printResult;
	private DisplayMetrics dm;


	/**
	 * ex/ey and mex/mey are the start and end of the full-screen pan path that drawing uses. The
	 * s-prefixed values are bounds for the photo window, set in the same cases of
	 * randomEndPosition.
	 */
	private int ex,mex,sex,smex;
	private int ey,mey,sey,smey;

	private int screenW,screenH;

	/**
	 * sx/sy is the on-canvas thumbnail point where ENLARGE starts and SHRINK ends. cx/cy is the
	 * last top-left drawn by resize, and scx/scy is a copy of it taken when the SHRINK sequence is
	 * set.
	 */
	private int cx,sx,scx;
	private int cy,sy,scy;

	private float scaleRate;

	/**
	 * setAnimationSequence matches these arrays by reference and pairs each one with the
	 * AnimationDurtion array that has the same number.
	 */
	public static AnimationType[] AnimationSequence5 =
		{AnimationType.STOP};

	public static AnimationType[] AnimationSequence4 =
		{AnimationType.SHRINK};

	public static AnimationType[] AnimationSequence2 =
		{AnimationType.FADEIN,AnimationType.MOVE,AnimationType.FADEOUNT};

	public static AnimationType[] AnimationSequence1 =
		{AnimationType.ENLARGE,AnimationType.MOVE,AnimationType.FADEOUNT};	


	/**
	 * Each entry is the length of one phase in milliseconds. With a negative length, progress is
	 * timepassed divided by -65535, which stays at or below 0 (for example -0.015 after 1000 ms),
	 * so STOP never ends by itself.
	 */
	private static long[] AnimationDurtion5 =
	{-65535};

	private static long[] AnimationDurtion4 =
	{2000};

	private static long[] AnimationDurtion3 =
	{3000,8000,500};

	private static long[] AnimationDurtion2 =
	{500,8000,500};

	private static long[] AnimationDurtion1 =
	{2000,8000,500};

	/**
	 * Parallel to currentSequence: the phase at index i lasts animationDurtion[i] ms.
	 */
	private long[] animationDurtion;


	private AnimationType[] currentSequence;

	private AnimationType state;
	/**
	 * When non-null at the end of a phase, this replaces the normal successor once and is then
	 * cleared.
	 */
	private AnimationType next;

	/**
	 * timepassed is the number of milliseconds spent in the current phase, and lastTimeFlashed is
	 * the wall time of the previous frame.
	 */
	private long  timepassed;
	private long  lastTimeFlashed;

	private CoverAnimationListener listener;

	private List<Map<String,Object>> dataLists;

	public enum AnimationType{
		ENLARGE,MOVE,SHRINK,FADEIN,FADEOUNT,ENLARGE2,STOP
	}

	public DrawThread(Context context,SurfaceHolder sh, CoverAnimationListener lis,List<Map<String,Object>> dataList,DisplayMetrics dm) {
		this.context = context;
		this.holder = sh;
		this.listener = lis;
		this.dm = dm;
		this.dataLists = dataList;
	}

	public boolean isRun() {
		return run;
	}


	public void setRun(boolean run) {
		this.run = run;
	}


	/**
	 * Runs the frame loop until run is false or a canvas cannot be locked. Each frame builds the
	 * composite if needed, clears the surface, draws the current phase, advances to the next phase
	 * when progress reaches 1, then adds the elapsed time.
	 */
	@Override
	protected Object doInBackground(Object... params) {

		Canvas canvas = null;

		// Seeds the timer so the first frame's elapsed time is measured from the start of the
		// task, not from zero.
		lastTimeFlashed = System.currentTimeMillis();

		while(run) {

			try {

				canvas = holder.lockCanvas();
				
				// Builds the composite only once for all instances. XHIGH keeps its natural size,
				// XXHIGH is scaled by 1.5 and HIGH by 0.65, with the unscaled copy recycled. Any
				// other density leaves the field null.
				if(MainVerticalActivity.b100 == null){
					if(dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH){
						Bitmap drawn = doDraw();
						MainVerticalActivity.b100 = big(drawn);
						drawn.recycle();
					}else if(dm.densityDpi == DisplayMetrics.DENSITY_XHIGH){
						MainVerticalActivity.b100 = doDraw();
					}else if(dm.densityDpi == DisplayMetrics.DENSITY_HIGH){
						Bitmap drawn = doDraw();
						MainVerticalActivity.b100 = small(drawn);
						drawn.recycle();
					}
				}

				// In these states the surface is cleared to transparent and the composite is drawn
				// underneath; other states paint white. A missing canvas ends the task.
				if(this.state == AnimationType.STOP||this.state == AnimationType.ENLARGE||this.state == AnimationType.SHRINK){
					if(canvas==null){
						return null;
					}
					canvas.drawColor(Color.TRANSPARENT, Mode.CLEAR);
					// In portrait the composite sits at the left edge. On HIGH-density landscape
					// screens exactly 854 px wide it shifts right by 54 px, matching the same
					// shift in setImagePosition.
					if(dm.widthPixels < dm.heightPixels){
						if(dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH){
							canvas.drawBitmap(MainVerticalActivity.b100, 0,V_B100_TOP[2], null);
						}else if(dm.densityDpi == DisplayMetrics.DENSITY_XHIGH){
							canvas.drawBitmap(MainVerticalActivity.b100, 0,V_B100_TOP[1], null);
						}else if(dm.densityDpi == DisplayMetrics.DENSITY_HIGH){
							canvas.drawBitmap(MainVerticalActivity.b100, 0,V_B100_TOP[0], null);
						}
					}else{
						if(dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH){
							canvas.drawBitmap(MainVerticalActivity.b100, H_B100_LEFT[2],H_B100_TOP[2], null);
						}else if(dm.densityDpi == DisplayMetrics.DENSITY_XHIGH){
							canvas.drawBitmap(MainVerticalActivity.b100, H_B100_LEFT[1],H_B100_TOP[1], null);
						}else if(dm.densityDpi == DisplayMetrics.DENSITY_HIGH){
							if(dm.widthPixels == 854){
								canvas.drawBitmap(MainVerticalActivity.b100, H_B100_LEFT[0]+54,H_B100_TOP[0], null);
							}else{
								canvas.drawBitmap(MainVerticalActivity.b100, H_B100_LEFT[0],H_B100_TOP[0], null);
							}

						}
					}
				}else{
					if(canvas==null){
						return null;
					}
					canvas.drawColor(Color.WHITE);
				}

				// Example: ENLARGE in AnimationSequence1 lasts 2000 ms, so after 500 ms anId is 0
				// and progress is 0.25.
				int anId = getCurrentAnimationId();
				float progress = getCurrentProgress(anId);
				// The pan runs between the points one third and two thirds of the way from (ex,ey)
				// to (mex,mey), using integer division. With ex=0 and mex=-300, ENLARGE ends and
				// MOVE starts at x=-100, and MOVE ends and FADEOUNT stays at x=-200.
				if(state == AnimationType.ENLARGE){
					resize(canvas,printResult, MINSC, MAXSC,sx,  sy,  ex+(mex-ex)/3, ey+(mey-ey)/3, progress);
				}else if(state == AnimationType.MOVE){
					resize(canvas,printResult, MAXSC, MAXSC, ex+(mex-ex)/3, ey+(mey-ey)/3,  mex-(mex-ex)/3, mey-(mey-ey)/3,  progress);
				}
				else if(state == AnimationType.SHRINK){
					// Shrinks from where the photo was last drawn (scx,scy) back to the thumbnail
					// point (sx,sy).
					resize(canvas,printResult, MAXSC, MINSC,scx,  scy,  sx,sy, progress);
				}
				else if(state == AnimationType.FADEOUNT){
					fade(canvas,printResult, MAXSC,  1, 0,mex-(mex-ex)/3,  mey-(mey-ey)/3, progress);
				}
				else if(state == AnimationType.FADEIN){
					fade(canvas,printResult, MAXSC, 0, 1,ex+(mex-ex)/3,  ey+(mey-ey)/3, progress);
				}

				// A phase is done. The successor is next if set, otherwise the following index.
				// After the last phase, sequenceEnd may swap currentSequence, so index 0 is taken
				// from the sequence it leaves in place.
				if(progress>=1){

					timepassed=0;
					if(listener !=null){
						listener.animationEnd(state);
					}

					if(next!=null){
						state = next;
						next = null;
					}else if(anId+1<currentSequence.length){
						state = currentSequence[anId+1];
					}else{
						sequenceEnd();
						state = currentSequence[0];
					}
				}

				// A zero counter marks the first frame of a phase, including right after
				// setAnimationSequence. If a frame measures 0 ms the counter stays 0 and
				// animationStart fires again.
				if(timepassed==0){
					if(listener!=null){
						listener.animationStart(state);
					}
				}

				timepassed += System.currentTimeMillis()-lastTimeFlashed;
				lastTimeFlashed = System.currentTimeMillis();

				Thread.sleep(5);

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}

		return null;
	}

	/**
	 * Composes the bg100 background with one thumbnail per slot of DettolConst.newminidefaultbgID.
	 * Each thumbnail is center-cropped by extractThumbnail to that slot's width and height and
	 * placed at pointX/pointY. Slot i uses the "thumbs" path of dataLists entry i if one exists,
	 * otherwise the slot's default resource. For example, 3 entries and 5 slots give 3 user
	 * thumbnails and 2 defaults.
	 */
	private Bitmap doDraw(){
		Bitmap b = null;
		Bitmap resizeBmp = null;
		Bitmap bg = BitmapFactory.decodeResource(context.getResources(), R.drawable.bg100);
		Bitmap resultBitmap = Bitmap.createBitmap(bg.getWidth(),bg.getHeight(), Config.ARGB_8888);

		Canvas resultBitmapDrawable = new Canvas(resultBitmap);
		Paint paint = new Paint();
		resultBitmapDrawable.drawBitmap(bg, 0, 0, paint);
		if(dataLists.size()>0){
			for (int i = 0; i < DettolConst.newminidefaultbgID.length; i++) {
				if(i<dataLists.size()){
					String path = (String) dataLists.get(i).get("thumbs");
					b = DettolConstFunction.getBitmap(path, context, 100);
					resizeBmp = ThumbnailUtils.extractThumbnail(b, DettolConst.width[i],
							DettolConst.height[i]);
					resultBitmapDrawable.drawBitmap(resizeBmp, DettolConst.pointX[i],
							DettolConst.pointY[i], paint);
				}else{
					b = BitmapFactory.decodeResource(context.getResources(),
							DettolConst.newminidefaultbgID[i]);
					resizeBmp = ThumbnailUtils.extractThumbnail(b, DettolConst.width[i], DettolConst.height[i]);
					resultBitmapDrawable.drawBitmap(resizeBmp, DettolConst.pointX[i], DettolConst.pointY[i], paint);
				}
			}
		}else{
			for (int i = 0; i < DettolConst.newminidefaultbgID.length; i++) {
				b = BitmapFactory.decodeResource(context.getResources(),
						DettolConst.newminidefaultbgID[i]);
				resizeBmp = ThumbnailUtils.extractThumbnail(b, DettolConst.width[i], DettolConst.height[i]);
				resultBitmapDrawable.drawBitmap(resizeBmp, DettolConst.pointX[i], DettolConst.pointY[i], paint);
			}
		}

		b.recycle();
		resizeBmp.recycle();
		System.gc();
		return resultBitmap;

	}

	/**
	 * Converts a point relative to the photo window into canvas coordinates by adding the window
	 * offset for the current orientation and density, then picks a new random pan path. That step
	 * reads printResult, so processImage must have run first.
	 */
	public void setImagePosition(int x,int y){
		this.sx=x;
		this.sy=y;
		if(dm.widthPixels < dm.heightPixels){
			if(dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH){
				this.sy+=V_WINDOW_TOP[2];
			}else if(dm.densityDpi == DisplayMetrics.DENSITY_XHIGH){
				this.sy+=V_WINDOW_TOP[1];
			}else if(dm.densityDpi == DisplayMetrics.DENSITY_HIGH){
				this.sy+=V_WINDOW_TOP[0];
			}
		}else{
			if(dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH){
				this.sx+=H_WINDOW_LEFT[2];
				this.sy+=H_WINDOW_TOP[2];
			}else if(dm.densityDpi == DisplayMetrics.DENSITY_XHIGH){
				this.sx+=H_WINDOW_LEFT[1];
				this.sy+=H_WINDOW_TOP[1];
			}else if(dm.densityDpi == DisplayMetrics.DENSITY_HIGH){
				if(dm.widthPixels == 854){
					this.sx+=54;
					this.sy+=H_WINDOW_TOP[0];
				}else{
					this.sy+=H_WINDOW_TOP[0];
				}
				this.sx+=H_WINDOW_LEFT[0];
			}
		}
		this.randomEndPosition();
	}

	/**
	 * Choosing AnimationSequence4 copies the current cx/cy so SHRINK starts from the last drawn
	 * position. Any array other than the four listed keeps the previous durations. Resetting state
	 * and timepassed makes the next frame start the first phase.
	 */
	public void setAnimationSequence(AnimationType[] sequence){
		this.currentSequence = sequence;
		if(currentSequence==AnimationSequence1){
			this.animationDurtion = AnimationDurtion1;
		}else if(currentSequence==AnimationSequence2){
			this.animationDurtion = AnimationDurtion2;
		}else if(currentSequence==AnimationSequence4){
			this.scx = cx;
			this.scy = cy;
			this.animationDurtion = AnimationDurtion4;
		}else if(currentSequence==AnimationSequence5){
			this.animationDurtion = AnimationDurtion5;
		}
		this.state = currentSequence[0];
		this.timepassed = 0;

	}

	/**
	 * Passes half the longer screen side to getBitmap, then crops the result into the square
	 * photo.
	 */
	public void processImage(int screenw,int screenh,String path){
		Bitmap image = DettolConstFunction.getBitmap(path, context,DettolConstFunction.MAX(screenw, screenh)/2);
		processImage(screenw,screenh,image);
	}

	/**
	 * Fills a square with side equal to the longer screen side, scaling the image so its shorter
	 * side fills the square and centering it, which crops the overflow. Example: a 1080x1920
	 * screen and an 800x600 image give a rate of 3.2, a 2560x1920 draw and an x offset of -320.
	 * The input bitmap is recycled.
	 */
	public void processImage(int screenw,int screenh,Bitmap image){
		screenW = screenw;
		screenH = screenh;
		int rd = DettolConstFunction.MAX(screenw, screenh);
		printResult = Bitmap.createBitmap(rd,rd,Config.RGB_565);

		float rate = (float)rd/DettolConstFunction.MIN(image.getWidth(), image.getHeight());
		Canvas c = new Canvas(printResult);
		Matrix matrix = new Matrix();
		matrix.setScale(rate, rate);
		matrix.postTranslate((printResult.getWidth()-image.getWidth()*rate)/2,(printResult.getHeight()-image.getHeight()*rate)/2);
		c.drawBitmap(image, matrix, null);
		image.recycle();
	}

	/**
	 * nextInt()&0x3 picks one of four corner-to-corner pan paths, numbered 0 to 3. Limits are
	 * screen size minus the photo scaled by MAXSC, which is negative when the photo is larger than
	 * the screen. For example, a screen width of 1080 and a side of 1920 give 1080-2496 = -1416.
	 * Case 0 pans from the top-left extreme to the bottom-right extreme, and case 3 reverses that.
	 */
	public void randomEndPosition(){
		long time = System.currentTimeMillis();

		Random r = new Random(time);

		int id = r.nextInt()&0x3;

		switch (id){
			case 0:
				sex = 0;
				sey = 0;
				if(dm.widthPixels < dm.heightPixels){
					smex = (int)(screenW-printResult.getWidth()*MAXSC);
					if(dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH){
						smey = (int)(V_WINDOW_HEIGHT[2]-printResult.getHeight()*MAXSC);
					}else if(dm.densityDpi == DisplayMetrics.DENSITY_XHIGH){
						smey = (int)(V_WINDOW_HEIGHT[1]-printResult.getHeight()*MAXSC);
					}else if(dm.densityDpi == DisplayMetrics.DENSITY_HIGH){
						smey = (int)(V_WINDOW_HEIGHT[0]-printResult.getHeight()*MAXSC);
					}
				}else{
					if(dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH){
						smex = (int)(H_WINDOW_WIDTH[2]-printResult.getWidth()*MAXSC);
						smey = (int)(H_WINDOW_HEIGHT[2]-printResult.getHeight()*MAXSC);
					}else if(dm.densityDpi == DisplayMetrics.DENSITY_XHIGH){
						smex = (int)(H_WINDOW_WIDTH[1]-printResult.getWidth()*MAXSC);
						smey = (int)(H_WINDOW_HEIGHT[1]-printResult.getHeight()*MAXSC);
					}else if(dm.densityDpi == DisplayMetrics.DENSITY_HIGH){
						smex = (int)(H_WINDOW_WIDTH[0]-printResult.getWidth()*MAXSC);
						smey = (int)(H_WINDOW_HEIGHT[0]-printResult.getHeight()*MAXSC);
					}
				}
				ex = 0;
				ey = 0;
				mex = (int)(screenW-printResult.getWidth()*MAXSC);
				mey = (int)(screenH-printResult.getHeight()*MAXSC);
				break;
			// Starts with the photo's bottom aligned to the screen bottom and its left edge at 0,
			// then ends with its top at 0 and its right edge aligned to the screen.
			case 1:
				sex = 0;
				if(dm.widthPixels < dm.heightPixels){
					if(dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH){
						sey = (int)(V_WINDOW_HEIGHT[2]-printResult.getHeight()*MAXSC);
					}else if(dm.densityDpi == DisplayMetrics.DENSITY_XHIGH){
						sey = (int)(V_WINDOW_HEIGHT[1]-printResult.getHeight()*MAXSC);
					}else if(dm.densityDpi == DisplayMetrics.DENSITY_HIGH){
						sey = (int)(V_WINDOW_HEIGHT[0]-printResult.getHeight()*MAXSC);
					}
					smex = (int)(screenW-printResult.getWidth()*MAXSC);
				}else{
					if(dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH){
						sey = (int)(H_WINDOW_HEIGHT[2]-printResult.getHeight()*MAXSC);
						smex = (int)(H_WINDOW_WIDTH[2]-printResult.getWidth()*MAXSC);
					}else if(dm.densityDpi == DisplayMetrics.DENSITY_XHIGH){
						sey = (int)(H_WINDOW_HEIGHT[1]-printResult.getHeight()*MAXSC);
						smex = (int)(H_WINDOW_WIDTH[1]-printResult.getWidth()*MAXSC);
					}else if(dm.densityDpi == DisplayMetrics.DENSITY_HIGH){
						sey = (int)(H_WINDOW_HEIGHT[0]-printResult.getHeight()*MAXSC);
						smex = (int)(H_WINDOW_WIDTH[0]-printResult.getWidth()*MAXSC);
					}
				}
				smey = 0;
				ex = 0;
				ey = (int)(screenH-printResult.getHeight()*MAXSC);
				mex = (int)(screenW-printResult.getWidth()*MAXSC);
				mey = 0;
				break;
			// The mirror of case 1: starts right-aligned at the top and ends left-aligned at the
			// bottom.
			case 2:
				if(dm.widthPixels < dm.heightPixels){
					sex = (int)(screenW-printResult.getWidth()*MUXSC);
					if(dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH){
						smey = (int)(V_WINDOW_HEIGHT[2]-printResult.getHeight()*MAXSC);
					}else if(dm.densityDpi == DisplayMetrics.DENSITY_XHIGH){
						smey = (int)(V_WINDOW_HEIGHT[1]-printResult.getHeight()*MAXSC);
					}else if(dm.densityDpi == dm.densityDpi){
						smey = (int)(V_WINDOW_HEIGHT[0]-printResult.getHeight()*MAXSC);
					}
				}else{
					if(dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH){
						sex = (int)(H_WINDOW_WIDTH[2]-printResult.getWidth()*MAXSC);
						smey = (int)(H_WINDOW_HEIGHT[2]-printResult.getHeight()*MAXSC);
					}else if(dm.densityDpi == DisplayMetrics.DENSITY_XHIGH){
						sex = (int)(H_WINDOW_WIDTH[1]-printResult.getWidth()*MAXSC);
						smey = (int)(H_WINDOW_HEIGHT[1]-printResult.getHeight()*MAXSC);
					}else if(dm.densityDpi == dm.densityDpi){
						sex = (int)(H_WINDOW_WIDTH[0]-printResult.getWidth()*MAXSC);
						smey = (int)(H_WINDOW_HEIGHT[0]-printResult.getHeight()*MAXSC);
					}
				}
				sey = 0;
				smex = 0;
				ex = (int)(screenW-printResult.getWidth()*MAXSC);
				ey = 0;
				mex = 0;
				mey = (int)(screenH-printResult.getHeight()*MAXSC);
				break;
			case 3:
				if(dm.widthPixels < dm.heightPixels){
					sex = (int)(screenW-printResult.getWidth()*MAXSC);
					if(dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH){
						sey = (int)(V_WINDOW_HEIGHT[2]-printResult.getHeight()*MAXSC);
					}else if(dm.densityDpi == DisplayMetrics.DENSITY_XHIGH){
						sey = (int)(V_WINDOW_HEIGHT[1]-printResult.getHeight()*MAXSC);
					}else if(dm.densityDpi == DisplayMetrics.DENSITY_HIGH){
						sey = (int)(V_WINDOW_HEIGHT[0]-printResult.getHeight()*MAXSC);
					}
				}else{
					if(dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH){
						sex = (int)(H_WINDOW_WIDTH[2]-printResult.getWidth()*MAXSC);
						sey = (int)(H_WINDOW_HEIGHT[2]-printResult.getHeight()*MAXSC);
					}else if(dm.densityDpi == DisplayMetrics.DENSITY_XHIGH){
						sex = (int)(H_WINDOW_WIDTH[1]-printResult.getWidth()*MAXSC);
						sey = (int)(H_WINDOW_HEIGHT[1]-printResult.getHeight()*MAXSC);
					}else if(dm.densityDpi == DisplayMetrics.DENSITY_HIGH){
						sex = (int)(H_WINDOW_WIDTH[0]-printResult.getWidth()*MAXSC);
						sey = (int)(H_WINDOW_HEIGHT[0]-printResult.getHeight()*MAXSC);
					}
				}
				smex = 0;
				smey = 0;
				ex = (int)(screenW-printResult.getWidth()*MAXSC);
				ey = (int)(screenH-printResult.getHeight()*MAXSC);
				mex= 0;
				mey = 0;
				break;
		}
	}

	/**
	 * Interpolates scale and top-left linearly with progress. The translation is applied after
	 * scaling, so positions are in canvas pixels. The interpolated top-left is stored in cx/cy,
	 * which setAnimationSequence reads.
	 */
	private void resize(Canvas canvas,Bitmap im,float startScale,float endScale, int startx, int starty,int endx,int endy,float progress){

		Matrix matrix = new Matrix();

		float scale = startScale;

		if(startScale!= endScale){
			scale = startScale+ (endScale-startScale)*progress;
		}
		matrix.setScale(scale,scale);

		cx = (int) (startx+(endx-startx)*progress);
		cy = (int) (starty+(endy-starty)*progress);

		matrix.postTranslate(cx, cy);
		canvas.drawBitmap(im, matrix, null);
	}




	/**
	 * Keeps scale and position fixed and interpolates alpha, clamps it to 0..1 and maps it to
	 * 0..255. Example: fading from 1 to 0 at progress 0.5 gives an alpha of 127.
	 */
	private void fade(Canvas canvas,Bitmap im,float scale,float startA, float endA,int x,int y,float progress){

		Paint paint = new Paint();
		Matrix matrix = new Matrix();

		matrix.setScale(scale,scale);

		matrix.postTranslate(x, y);

		float a = startA+(endA-startA)*progress;

		if(a>1){
			a=1;
		}else if(a<0){
			a=0;
		}

		paint.setAlpha((int)(a*255));
		canvas.drawBitmap(im, matrix, paint);
	}

	/**
	 * Returns the first index that matches state, so a phase listed twice always resolves to its
	 * first slot. -1 makes the progress lookup throw, and the frame loop catches that.
	 */
	private int getCurrentAnimationId(){

		for(int i = 0;i<currentSequence.length;i++){
			if(currentSequence[i]==state){
				return i;
			}
		}

		return -1;
	}

	/**
	 * Progress is capped at 1 only, so a negative duration keeps it at or below 0.
	 */
	private float getCurrentProgress(int i){

		float s = (float)timepassed/animationDurtion[i];
		if(s>1){
			s = 1;
		}
		return s;
	}

	/**
	 * Reports the end and then the start of the same sequence array. Only when a listener is set
	 * does AnimationSequence1 chain to AnimationSequence2 and AnimationSequence4 chain to
	 * AnimationSequence5. A new pan path is chosen in every case.
	 */
	private void sequenceEnd(){
		if(listener!=null){
			listener.animationSequenceEnd(currentSequence);
			listener.animationSequenceStart(currentSequence);

			if(currentSequence == AnimationSequence1){
				this.setAnimationSequence(AnimationSequence2);
			}else if(currentSequence == AnimationSequence4){
				this.setAnimationSequence(AnimationSequence5);
			}
		}
		randomEndPosition();
	}


	/**
	 * Returns a new filtered copy scaled by 1.5 and leaves the input untouched. small does the
	 * same with 0.65.
	 */
	private static Bitmap big(Bitmap bitmap) {

		Matrix matrix = new Matrix();

		matrix.postScale(1.5f, 1.5f);
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);

	}

	private static Bitmap small(Bitmap bitmap) {

		Matrix matrix = new Matrix();

		matrix.postScale(0.65f, 0.65f);
		return Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);

	}

	/**
	 * Each callback is invoked from doInBackground, so on the task's background thread.
	 */
	public static interface CoverAnimationListener{
		public void animationStart(AnimationType animationId);
		public void animationEnd(AnimationType animationId);
		public void animationSequenceStart(AnimationType[] sequence);
		public void animationSequenceEnd(AnimationType[] sequence);
	}

	public AnimationType getState() {
		return state;
	}

	/**
	 * Full screen fades the photo in, pans it and fades it out. Otherwise it grows from the
	 * thumbnail first, and sequenceEnd then switches to the full-screen sequence.
	 */
	public void setFullScreen(boolean isfull){
		if(isfull){
			this.setAnimationSequence(AnimationSequence2);
		}else{
			this.setAnimationSequence(AnimationSequence1);
		}
	}


}
