// Stand-in for the GPUImage library's DarkenBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageDarkenBlendFilter extends GPUImageFilter {
}
