// Stand-in for the GPUImage library's Lookup filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageLookupFilter extends GPUImageFilter {
}
