// Stand-in for the GPUImage library's Contrast filter; it keeps its contrast.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {

	private float contrast;

	public GPUImageContrastFilter(float contrast) {
		this.contrast = contrast;
	}

	public void setContrast(float contrast) {
		this.contrast = contrast;
	}
}
