package com.bravolio.tools;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.fugu.http.HttpSession;

/**
 * Shows an image from a URL or a local path in an ImageView: the default at once, then the
 * image, loaded off the UI thread. Downloaded images are kept in memory by URL.
 */
public class ImageLoader {

	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean running = true;

	public ImageLoader(Context context) {
	}

	/** With false, results still loading no longer replace what the view shows. */
	public void setRunning(boolean running) {
		this.running = running;
	}

	public void DisplayImage(final String url, final ImageView imageView, int defaultResId) {
		imageView.setImageResource(defaultResId);
		DisplayImage(url, imageView);
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				if (bitmap == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (running) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}.start();
	}

	private static Bitmap load(String url) {
		if (!url.startsWith("http")) {
			return BitmapFactory.decodeFile(url);
		}
		synchronized (cache) {
			if (cache.containsKey(url)) {
				return cache.get(url);
			}
		}
		byte[] data = HttpSession.getByteArray(url);
		Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null) {
			synchronized (cache) {
				cache.put(url, bitmap);
			}
		}
		return bitmap;
	}
}
