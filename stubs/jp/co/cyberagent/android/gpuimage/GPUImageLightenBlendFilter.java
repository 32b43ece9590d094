// Stand-in for the GPUImage library's LightenBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageLightenBlendFilter extends GPUImageFilter {
}
