// Stand-in for the GPUImage library's AlphaBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageAlphaBlendFilter extends GPUImageFilter {
}
