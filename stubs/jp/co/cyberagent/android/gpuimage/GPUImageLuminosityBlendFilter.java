// Stand-in for the GPUImage library's LuminosityBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageLuminosityBlendFilter extends GPUImageFilter {
}
