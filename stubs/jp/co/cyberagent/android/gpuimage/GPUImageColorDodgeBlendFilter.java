// Stand-in for the GPUImage library's ColorDodgeBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorDodgeBlendFilter extends GPUImageFilter {
}
