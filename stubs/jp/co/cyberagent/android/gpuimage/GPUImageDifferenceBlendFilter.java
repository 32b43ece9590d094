// Stand-in for the GPUImage library's DifferenceBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageDifferenceBlendFilter extends GPUImageFilter {
}
