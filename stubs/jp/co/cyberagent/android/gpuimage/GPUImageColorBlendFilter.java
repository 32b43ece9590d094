// Stand-in for the GPUImage library's ColorBlend filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorBlendFilter extends GPUImageFilter {
}
