// Stand-in for the GPUImage library's SoftLightBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSoftLightBlendFilter extends GPUImageFilter {
}
