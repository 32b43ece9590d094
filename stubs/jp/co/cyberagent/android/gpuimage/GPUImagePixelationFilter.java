// Stand-in for the GPUImage library's Pixelation filter; it keeps its pixel.
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePixelationFilter extends GPUImageFilter {

	private float pixel;

	public void setPixel(float pixel) {
		this.pixel = pixel;
	}
}
