// Stand-in for the GPUImage library's Emboss filter; it keeps its intensity.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageEmbossFilter extends GPUImageFilter {

	private float intensity;

	public GPUImageEmbossFilter(float intensity) {
		this.intensity = intensity;
	}

	public void setIntensity(float intensity) {
		this.intensity = intensity;
	}
}
