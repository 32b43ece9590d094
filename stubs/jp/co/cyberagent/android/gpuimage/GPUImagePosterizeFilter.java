// Stand-in for the GPUImage library's posterize filter; it keeps its colour levels.
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePosterizeFilter extends GPUImageFilter {

	private int colorLevels;

	public void setColorLevels(int colorLevels) {
		this.colorLevels = colorLevels;
	}
}
