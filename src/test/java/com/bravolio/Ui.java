package com.bravolio;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives screens the way the app joins them. */
public class Ui {

	/** Runs the main looper until done holds (background work posts back to it); fails after 20 s. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for a's "connection failed" message with its progress dialog gone; clears the toasts. */
	public static void failed(Activity a) {
		waitFor(() -> a.getString(R.string.connect_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ShadowToast.reset();
	}

	/** Waits for from to start an activity of type to, then starts it with that Intent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> to) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).peekNextStartedActivity()) != null);
		started[0] = shadowOf(from).getNextStartedActivity();
		if (!started[0].getComponent().getClassName().equals(to.getName())) {
			throw new AssertionError("started " + started[0].getComponent().getClassName());
		}
		return Robolectric.buildActivity(to, started[0]).setup().get();
	}
}
