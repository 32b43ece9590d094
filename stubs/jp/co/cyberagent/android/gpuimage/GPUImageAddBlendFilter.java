// Stand-in for the GPUImage library's AddBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageAddBlendFilter extends GPUImageFilter {
}
