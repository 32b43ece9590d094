// Stand-in for the GPUImage library's 3x3 texture sampling filter; it keeps its parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImage3x3TextureSamplingFilter extends GPUImageFilter {

	private float texelWidth;
	private float texelHeight;
	private float lineSize;

	public void setTexelWidth(float texelWidth) {
		this.texelWidth = texelWidth;
	}

	public void setTexelHeight(float texelHeight) {
		this.texelHeight = texelHeight;
	}

	public void setLineSize(float lineSize) {
		this.lineSize = lineSize;
	}
}
