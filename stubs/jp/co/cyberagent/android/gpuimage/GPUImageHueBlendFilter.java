// Stand-in for the GPUImage library's HueBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueBlendFilter extends GPUImageFilter {
}
