// Stand-in for the GPUImage library's ExclusionBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExclusionBlendFilter extends GPUImageFilter {
}
