// Stand-in for the GPUImage library's HardLightBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHardLightBlendFilter extends GPUImageFilter {
}
