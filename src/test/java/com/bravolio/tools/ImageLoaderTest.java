/*
 * Checks that ImageLoader shows a decoded file in an ImageView while running, and that after
 * setRunning(false) its late result does not replace a bitmap the caller set in the meantime. The
 * loader's thread posts its result to the main looper, so runPosted first waits for posted work
 * and then runs it.
 */
package com.bravolio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

	/** Waits for the loader's thread to post its result, then runs it. */
	private void runPosted() throws InterruptedException {
		// Sleeps while the looper has nothing queued, at most 500 x 10 ms = 5 s, then idles
		// whatever has arrived.
		for (int i = 0; i < 500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Bitmap shown(ImageView iv) {
		Drawable d = iv.getDrawable();
		// Gives null when the view shows something other than a BitmapDrawable.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void stoppedLoaderLeavesWhatTheCallerSetSince() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File f = new File(activity.getCacheDir(), "avatar.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)
					.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bitmap mine = Bitmap.createBitmap(5, 5, Bitmap.Config.ARGB_8888);

		ImageView running = new ImageView(activity);
		new ImageLoader(activity).DisplayImage(f.getPath(), running, android.R.drawable.star_on);
		runPosted();
		// A width of 20 matches the 20 x 20 PNG, so the decoded file replaced the placeholder.
		assertEquals(20, shown(running).getWidth());

		ImageView stopped = new ImageView(activity);
		ImageLoader loader = new ImageLoader(activity);
		loader.DisplayImage(f.getPath(), stopped, android.R.drawable.star_on);
		// Stopped before its posted result runs; the 5 x 5 bitmap set next must still be shown
		// after runPosted.
		loader.setRunning(false);
		stopped.setImageBitmap(mine);
		runPosted();
		assertSame(mine, shown(stopped));
	}
}
