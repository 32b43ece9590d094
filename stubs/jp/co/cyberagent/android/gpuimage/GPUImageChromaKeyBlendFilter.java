// Stand-in for the GPUImage library's chroma key blend filter; it keeps its parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageChromaKeyBlendFilter extends GPUImageFilter {

	private float smoothing;
	private float thresholdSensitivity;
	// The key colour starts as pure green.
	private float red = 0f;
	private float green = 1f;
	private float blue = 0f;

	public void setSmoothing(float smoothing) {
		this.smoothing = smoothing;
	}

	public void setThresholdSensitivity(float thresholdSensitivity) {
		this.thresholdSensitivity = thresholdSensitivity;
	}

	public void setColorToReplace(float red, float green, float blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}

	public float getRedComponent() {
		return red;
	}

	public float getGreenComponent() {
		return green;
	}

	public float getBlueComponent() {
		return blue;
	}
}
