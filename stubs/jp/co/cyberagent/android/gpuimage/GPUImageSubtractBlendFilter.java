// Stand-in for the GPUImage library's SubtractBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSubtractBlendFilter extends GPUImageFilter {
}
