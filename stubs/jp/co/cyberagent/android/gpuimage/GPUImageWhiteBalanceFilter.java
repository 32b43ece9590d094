// Stand-in for the GPUImage library's white balance filter; it keeps its parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageWhiteBalanceFilter extends GPUImageFilter {

	private float temperature;
	private float tint;

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}

	public void setTint(float tint) {
		this.tint = tint;
	}
}
