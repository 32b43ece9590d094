// Stand-in for the GPUImage library's DivideBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageDivideBlendFilter extends GPUImageFilter {
}
