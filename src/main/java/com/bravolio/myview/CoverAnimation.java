/*
 * Plays the cover animation on a transparent SurfaceView by driving a DrawThread task. The surface
 * callbacks start and stop the task, and each time the thread reports that an animation sequence
 * has ended, a random picture and its slot position are handed back to it, so pictures keep
 * cycling. Slot positions are scaled per density to match the Cover100 collage, and changeState,
 * shrink and isStop read the thread's current animation state.
 */
package com.bravolio.myview;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bravolio.tools.DettolConst;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 说明：主屏幕动画播放(带背景小图)
 * 
 * 
 */
public class CoverAnimation extends SurfaceView implements
		SurfaceHolder.Callback, DrawThread.CoverAnimationListener {

	private SurfaceHolder holder;
	private DrawThread myThread;

	private DisplayMetrics dm = getResources().getDisplayMetrics();
	private List<Map<String, Object>> dataLists = new ArrayList<Map<String, Object>>();

	public CoverAnimation(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CoverAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoverAnimation(Context context, DisplayMetrics dm,
			List<Map<String, Object>> dataLists) {
		super(context);
		this.dm = dm;
		this.dataLists = dataLists;
		init();
	}

	public void init() {
		holder = getHolder();
		holder.addCallback(this);
		holder.setFormat(PixelFormat.TRANSPARENT);
		// The thread is built once here. With the XML constructors, dm is the resources' metrics
		// and dataLists is empty, so only the default pictures are shown.
		myThread = new DrawThread(getContext(), holder, this, dataLists, dm);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		onStart();
		Log.e("", "....ConverAnimation surfaceCreated....");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		onStop();
		Log.e("", "....ConverAnimation surfaceDestroyed....");
	}

	public boolean IsRun() {
		return myThread.isRun();
	}

	/**
	 * Stops the task and unregisters the surface callbacks, so a surface created later no longer
	 * calls onStart on this view.
	 */
	public void onStop() {
		myThread.setRun(false);
		myThread.cancel(true);
		holder.removeCallback(this);
	}

	/**
	 * The sequence is set on every call, but the task is only started while it is not already
	 * running.
	 */
	public void onStart() {
		myThread.setAnimationSequence(DrawThread.AnimationSequence5);
		if (!myThread.isRun()) {
			myThread.setRun(true);
			myThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
		}
	}

	/**
	 * Picks a slot x from 0 to newDefaultbgID.length minus one; masking the sign bit keeps the
	 * remainder non-negative. A slot below the list size uses that entry's url, any other its
	 * default resource, so with three entries x 1 loads the second url and x 5 the default picture
	 * 5.
	 */
	private void randomImage() {
		int x = (new Random(System.currentTimeMillis()).nextInt() & 0x7fffffff)
				% DettolConst.newDefaultbgID.length;	// 生成随机图片
		if (x >= dataLists.size()) {
			myThread.processImage(dm.widthPixels, dm.heightPixels,
					BitmapFactory.decodeResource(getResources(),
							DettolConst.newDefaultbgID[x]));
		} else {
			myThread.processImage(dm.widthPixels, dm.heightPixels,
					(String) dataLists.get(x).get("url"));
		}
		// Positions are in XHIGH units, scaled like the Cover100 collage: pointX 100 becomes 150
		// on XXHIGH and 65 on HIGH; other densities do not set a position.
		if (dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			myThread.setImagePosition(DettolConst.pointX[x],
					DettolConst.pointY[x]);
		} else if (dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
			myThread.setImagePosition((int) (DettolConst.pointX[x] * 1.5f),
					(int) (DettolConst.pointY[x] * 1.5f));
		} else if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			myThread.setImagePosition((int) (DettolConst.pointX[x] * 0.65f),
					(int) (DettolConst.pointY[x] * 0.65f));
		}
	}
	
	/**
	 * Shows the given slot as randomImage does and then switches to AnimationSequence1; x must be
	 * a valid index into newDefaultbgID, pointX and pointY.
	 */
	public void randomImage(int x) {	// 生成指定图片
		if (x >= dataLists.size()) {
			myThread.processImage(dm.widthPixels, dm.heightPixels,
					BitmapFactory.decodeResource(getResources(),
							DettolConst.newDefaultbgID[x]));
		} else {
			myThread.processImage(dm.widthPixels, dm.heightPixels,
					(String) dataLists.get(x).get("url"));
		}
		if (dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			myThread.setImagePosition(DettolConst.pointX[x],
					DettolConst.pointY[x]);
		} else if (dm.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
			myThread.setImagePosition((int) (DettolConst.pointX[x] * 1.5f),
					(int) (DettolConst.pointY[x] * 1.5f));
		} else if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			myThread.setImagePosition((int) (DettolConst.pointX[x] * 0.65f),
					(int) (DettolConst.pointY[x] * 0.65f));
		}
		myThread.setAnimationSequence(DrawThread.AnimationSequence1);
	}

	@Override
	public void animationStart(DrawThread.AnimationType animation) {

	}

	@Override
	public void animationEnd(DrawThread.AnimationType animation) {

	}

	@Override
	public void animationSequenceStart(DrawThread.AnimationType[] animation) {
	}

	@Override
	public void animationSequenceEnd(DrawThread.AnimationType[] animation) {
		randomImage();
	}

	/**
	 * Applies the full-screen flag only while the thread is moving, enlarging or shrinking, and
	 * returns whether it was applied.
	 */
	public boolean changeState(boolean isFull) {
		if (myThread.getState() == DrawThread.AnimationType.MOVE
				|| myThread.getState() == DrawThread.AnimationType.ENLARGE
				|| myThread.getState() == DrawThread.AnimationType.SHRINK) {
			myThread.setFullScreen(isFull);
			return true;
		}
		return false;
	}

	/**
	 * Only a MOVE state can switch to AnimationSequence4.
	 */
	public boolean shrink() {
		if (myThread.getState() == DrawThread.AnimationType.MOVE) {
			myThread.setAnimationSequence(DrawThread.AnimationSequence4);
			return true;
		} else {
			return false;
		}
	}

	public boolean isStop() {
		return myThread.getState() == DrawThread.AnimationType.STOP;
	}

}
