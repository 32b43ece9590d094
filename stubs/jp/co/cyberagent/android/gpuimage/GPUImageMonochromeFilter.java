// Stand-in for the GPUImage library's monochrome filter; it keeps its parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageMonochromeFilter extends GPUImageFilter {

	private float intensity;
	// Red, green, blue; starts white.
	private float[] color = { 1f, 1f, 1f };

	public void setIntensity(float intensity) {
		this.intensity = intensity;
	}

	public float[] getColor() {
		return color;
	}

	public void setColor(float[] color) {
		this.color = color;
	}
}
