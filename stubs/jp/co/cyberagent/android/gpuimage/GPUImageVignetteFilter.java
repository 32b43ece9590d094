// Stand-in for the GPUImage library's vignette filter; it keeps its parameters.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

/**
 * Only stores the vignette values; unlike the library, whose setters also feed its shader, nothing
 * here uses them.
 */
public class GPUImageVignetteFilter extends GPUImageFilter {

	private PointF vignetteCenter;
	private float[] vignetteColor;
	private float vignetteStart;
	private float vignetteEnd;

	public GPUImageVignetteFilter(PointF vignetteCenter, float[] vignetteColor,
			float vignetteStart, float vignetteEnd) {
		this.vignetteCenter = vignetteCenter;
		this.vignetteColor = vignetteColor;
		this.vignetteStart = vignetteStart;
		this.vignetteEnd = vignetteEnd;
	}

	public PointF getVignetteCenter() {
		return vignetteCenter;
	}

	public void setVignetteCenter(PointF vignetteCenter) {
		this.vignetteCenter = vignetteCenter;
	}

	public float[] getVignetteColor() {
		return vignetteColor;
	}

	public void setVignetteColor(float[] vignetteColor) {
		this.vignetteColor = vignetteColor;
	}

	public void setVignetteStart(float vignetteStart) {
		this.vignetteStart = vignetteStart;
	}

	public void setVignetteEnd(float vignetteEnd) {
		this.vignetteEnd = vignetteEnd;
	}
}
