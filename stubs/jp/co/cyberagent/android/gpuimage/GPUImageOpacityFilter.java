// Stand-in for the GPUImage library's Opacity filter; it keeps its opacity.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageOpacityFilter extends GPUImageFilter {

	private float opacity;

	public void setOpacity(float opacity) {
		this.opacity = opacity;
	}
}
