// Stand-in for the GPUImage library's ColorInvert filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorInvertFilter extends GPUImageFilter {
}
