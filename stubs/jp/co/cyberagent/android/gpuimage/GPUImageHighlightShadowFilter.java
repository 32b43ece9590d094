// Stand-in for the GPUImage library's highlight and shadow filter; it keeps its parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHighlightShadowFilter extends GPUImageFilter {

	private float highlights;
	private float shadows;

	public void setHighlights(float highlights) {
		this.highlights = highlights;
	}

	public void setShadows(float shadows) {
		this.shadows = shadows;
	}
}
