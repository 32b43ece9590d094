// Stand-in for the GPUImage library's Exposure filter; it keeps its exposure.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {

	private float exposure;

	public GPUImageExposureFilter(float exposure) {
		this.exposure = exposure;
	}

	public void setExposure(float exposure) {
		this.exposure = exposure;
	}
}
