// Stand-in for the GPUImage library's Grayscale filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {
}
