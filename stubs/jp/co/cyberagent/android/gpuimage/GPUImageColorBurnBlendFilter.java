// Stand-in for the GPUImage library's ColorBurnBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorBurnBlendFilter extends GPUImageFilter {
}
