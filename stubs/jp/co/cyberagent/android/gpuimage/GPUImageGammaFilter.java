// Stand-in for the GPUImage library's Gamma filter; it keeps its gamma.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGammaFilter extends GPUImageFilter {

	private float gamma;

	public void setGamma(float gamma) {
		this.gamma = gamma;
	}
}
