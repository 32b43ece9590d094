package com.bravolio;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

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

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		@Override
		public Canvas lockCanvas() {
			return new Canvas(frame);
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
