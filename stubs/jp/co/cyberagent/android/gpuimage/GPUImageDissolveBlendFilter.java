// Stand-in for the GPUImage library's DissolveBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageDissolveBlendFilter extends GPUImageFilter {
}
