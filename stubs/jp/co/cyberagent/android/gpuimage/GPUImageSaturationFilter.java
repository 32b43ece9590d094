// Stand-in for the GPUImage library's Saturation filter; it keeps its saturation.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {

	private float saturation;

	public GPUImageSaturationFilter(float saturation) {
		this.saturation = saturation;
	}

	public void setSaturation(float saturation) {
		this.saturation = saturation;
	}
}
