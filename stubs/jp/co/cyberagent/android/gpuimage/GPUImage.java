// Stand-in for the GPUImage library's entry class: only the scale type and the save listener.
package jp.co.cyberagent.android.gpuimage;

import android.net.Uri;

public class GPUImage {

	public enum ScaleType {
		CENTER_CROP
	}

	public interface OnPictureSavedListener {
		void onPictureSaved(Uri uri);
	}
}
