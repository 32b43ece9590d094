// Stand-in for the GPUImage library's MultiplyBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageMultiplyBlendFilter extends GPUImageFilter {
}
