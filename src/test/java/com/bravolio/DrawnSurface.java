package com.bravolio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * A SurfaceView whose surface exists while it is attached, as on a device (Robolectric's has
 * none): its frames are drawn into frame, which a test sets and reads.
 */
@Implements(SurfaceView.class)
public class DrawnSurface extends ShadowSurfaceView {

	public static Bitmap frame;
	/** When set, each frame waits for a permit from it; drawn gets one as each frame is posted. */
	public static volatile Semaphore gate;
	public static final Semaphore drawn = new Semaphore(0);

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			Semaphore g = gate;
			try {
				if (g != null) {
					g.acquire();
				}
			} catch (InterruptedException e) {
				return null;
			}
			return new Canvas(frame);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			drawn.release();
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Implementation
	@Override
	protected void onAttachedToWindow() {
		for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
			c.surfaceCreated(holder);
		}
	}

	@Implementation
	protected void onDetachedFromWindow() {
		for (SurfaceHolder.Callback c : new ArrayList<>(holder.getCallbacks())) {
			c.surfaceDestroyed(holder);
		}
	}
}
