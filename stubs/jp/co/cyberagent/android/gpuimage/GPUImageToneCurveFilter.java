// Stand-in for the GPUImage library's tone curve filter; it keeps its control points.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

public class GPUImageToneCurveFilter extends GPUImageFilter {

	// Each curve starts as the straight line through (0,0), (0.5,0.5) and (1,1).
	private PointF[] rgbComposite = line();
	private PointF[] red = line();
	private PointF[] green = line();
	private PointF[] blue = line();

	private static PointF[] line() {
		return new PointF[] { new PointF(0f, 0f), new PointF(0.5f, 0.5f), new PointF(1f, 1f) };
	}

	public PointF[] getmRgbCompositeControlPoints() {
		return rgbComposite;
	}

	public void setRgbCompositeControlPoints(PointF[] points) {
		rgbComposite = points;
	}

	public PointF[] getRedControlPoints() {
		return red;
	}

	public void setRedControlPoints(PointF[] points) {
		red = points;
	}

	public PointF[] getGreenControlPoints() {
		return green;
	}

	public void setGreenControlPoints(PointF[] points) {
		green = points;
	}

	public PointF[] getBlueControlPoints() {
		return blue;
	}

	public void setBlueControlPoints(PointF[] points) {
		blue = points;
	}
}
