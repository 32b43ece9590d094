// Stand-in for the GPUImage library's Brightness filter; it keeps its brightness.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {

	private float brightness;

	public GPUImageBrightnessFilter(float brightness) {
		this.brightness = brightness;
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
	}
}
