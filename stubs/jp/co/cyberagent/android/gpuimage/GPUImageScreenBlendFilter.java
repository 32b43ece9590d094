// Stand-in for the GPUImage library's ScreenBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageScreenBlendFilter extends GPUImageFilter {
}
