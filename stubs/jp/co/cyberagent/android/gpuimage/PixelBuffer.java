// Stand-in for the GPUImage library's off-screen buffer (no GPU here).
// getBitmap hands back a copy of the bitmap its renderer was given, unfiltered.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class PixelBuffer {

	private GPUImageRenderer renderer;

	public PixelBuffer(int width, int height) {
	}

	public void setRenderer(GPUImageRenderer renderer) {
		this.renderer = renderer;
	}

	public Bitmap getBitmap() {
		return renderer.bitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	// No GL surface or context to free here.
	public void destroy() {
	}
}
