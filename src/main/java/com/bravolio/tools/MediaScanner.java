package com.bravolio.tools;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Hands a saved file to the media scanner so the media store lists it.
 */
public class MediaScanner {

	private Context context;

	public MediaScanner(Context context) {
		this.context = context;
	}

	public void scanFile(String path, String mimeType) {
		MediaScannerConnection.scanFile(context, new String[] { path },
				new String[] { mimeType }, null);
	}
}
