// Stand-in for the GPUImage library's DirectionalSobelEdgeDetection filter; it has no parameters.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageDirectionalSobelEdgeDetectionFilter extends GPUImageFilter {
}
