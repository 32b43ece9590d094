// Stand-in for the GPUImage library's colour matrix filter; it keeps its parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorMatrixFilter extends GPUImageFilter {

	private float intensity;
	private float[] colorMatrix;

	public GPUImageColorMatrixFilter(float intensity, float[] colorMatrix) {
		this.intensity = intensity;
		this.colorMatrix = colorMatrix;
	}

	public void setIntensity(float intensity) {
		this.intensity = intensity;
	}

	public float[] getColorMatrix() {
		return colorMatrix;
	}

	public void setColorMatrix(float[] colorMatrix) {
		this.colorMatrix = colorMatrix;
	}
}
