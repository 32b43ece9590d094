// Stand-in for the GPUImage library's SaturationBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationBlendFilter extends GPUImageFilter {
}
