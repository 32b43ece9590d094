// Stand-in for the GPUImage library's NormalBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageNormalBlendFilter extends GPUImageFilter {
}
