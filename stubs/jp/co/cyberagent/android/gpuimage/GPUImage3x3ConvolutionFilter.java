// Stand-in for the GPUImage library's 3x3 convolution filter; it keeps its kernel.
package jp.co.cyberagent.android.gpuimage;

public class GPUImage3x3ConvolutionFilter extends GPUImageFilter {

	private float[] convolutionKernel;

	public GPUImage3x3ConvolutionFilter(float[] convolutionKernel) {
		this.convolutionKernel = convolutionKernel;
	}

	public float[] getConvolutionKernel() {
		return convolutionKernel;
	}

	public void setConvolutionKernel(float[] convolutionKernel) {
		this.convolutionKernel = convolutionKernel;
	}
}
