// Stand-in for the GPUImage library's LinearBurnBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageLinearBurnBlendFilter extends GPUImageFilter {
}
