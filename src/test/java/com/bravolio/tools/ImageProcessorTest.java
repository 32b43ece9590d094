/*
 * Tests two ImageProcessor helpers on 1000 x 600 images written to the cache dir. decodeUri must
 * keep both sides within the given maximum, and getCameraPhotoOrientation must turn an EXIF
 * orientation tag into degrees.
 */
package com.bravolio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcessorTest {

	private File write(Activity activity, String name, Bitmap.CompressFormat format)
			throws Exception {
		File f = new File(activity.getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// Quality 90 only matters for JPEG; PNG is lossless.
			Bitmap.createBitmap(1000, 600, Bitmap.Config.ARGB_8888).compress(format, 90, out);
		}
		return f;
	}

	@Test
	public void decodeUriSamplesDownToMaxSize() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File f = write(activity, "big.png", Bitmap.CompressFormat.PNG);

		// Both sides of the 1000 x 600 source exceed 300 at the long edge, so a result within 300
		// shows that it was reduced; the exact size is not checked.
		Bitmap b = ImageProcessor.decodeUri(activity, Uri.fromFile(f), 300);

		assertTrue(b.getWidth() + "x" + b.getHeight(), b.getWidth() <= 300 && b.getHeight() <= 300);
		assertTrue(b.getWidth() > 0 && b.getHeight() > 0);
	}

	@Test
	public void cameraPhotoOrientationReadsExifRotation() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File f = write(activity, "photo.jpg", Bitmap.CompressFormat.JPEG);
		ExifInterface exif = new ExifInterface(f.getPath());
		// In EXIF, orientation value 6 means rotate 90 degrees clockwise, hence the expected 90.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		// Writes the tag into the file itself, so the helper sees it when it reads by URI or path.
		exif.saveAttributes();

		assertEquals(90, ImageProcessor.getCameraPhotoOrientation(activity, Uri.fromFile(f),
				f.getPath()));
	}
}
