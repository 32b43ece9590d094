// Stand-in for the GPUImage library's OverlayBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageOverlayBlendFilter extends GPUImageFilter {
}
