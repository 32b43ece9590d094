// Stand-in for the GPUImage library's filter base (no GPU here: filters only keep their parameters).
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {

	// No GPU program to free here.
	public final void destroy() {
	}
}
