// Stand-in for the GPUImage library's Hue filter; it keeps its hue.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {

	private float hue;

	public GPUImageHueFilter(float hue) {
		this.hue = hue;
	}

	public void setHue(float hue) {
		this.hue = hue;
	}
}
