package com.bravolio.tools;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;

/**
 * Decodes images sampled down to a size, and reads their EXIF rotation.
 */
public class ImageProcessor {

	/**
	 * Decodes the image at uri, sampled down by powers of two until neither side exceeds
	 * maxSize.
	 */
	public static Bitmap decodeUri(Context context, Uri uri, int maxSize)
			throws FileNotFoundException {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		decode(context, uri, bounds);
		int sample = 1;
		while (bounds.outWidth / sample > maxSize || bounds.outHeight / sample > maxSize) {
			sample *= 2;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return decode(context, uri, options);
	}

	private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options)
			throws FileNotFoundException {
		InputStream in = context.getContentResolver().openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/** The rotation in degrees that the photo's EXIF orientation asks for. */
	public static int getCameraPhotoOrientation(Context context, Uri uri, String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}
}
