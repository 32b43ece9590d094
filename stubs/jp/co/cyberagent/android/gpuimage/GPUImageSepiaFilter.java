// Stand-in for the GPUImage library's Sepia filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {
}
