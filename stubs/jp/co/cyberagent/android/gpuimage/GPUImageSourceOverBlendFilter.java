// Stand-in for the GPUImage library's SourceOverBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSourceOverBlendFilter extends GPUImageFilter {
}
