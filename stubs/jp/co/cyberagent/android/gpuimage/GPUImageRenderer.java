// Stand-in for the GPUImage library's renderer (no GPU here).
// It keeps the bitmap it is given and draws nothing; rotation and scale type change nothing.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageRenderer {

	private boolean flipHorizontal;
	private boolean flipVertical;
	Bitmap bitmap;

	public GPUImageRenderer(GPUImageFilter filter) {
	}

	public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
		this.flipHorizontal = flipHorizontal;
		this.flipVertical = flipVertical;
	}

	public boolean isFlippedHorizontally() {
		return flipHorizontal;
	}

	public boolean isFlippedVertically() {
		return flipVertical;
	}

	public void setScaleType(GPUImage.ScaleType scaleType) {
	}

	// Nothing is uploaded, so the bitmap is kept as given, whatever recycle says.
	public void setImageBitmap(Bitmap bitmap, boolean recycle) {
		this.bitmap = bitmap;
	}

	// Lets the image go (the library frees its texture).
	public void deleteImage() {
		bitmap = null;
	}
}
