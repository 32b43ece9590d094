/*
 * Turns one slider-style percentage into a value for one setting of a GPUImage filter and writes
 * it into the filter. The single entry point, adjust, tests the filter against a chain of
 * instanceof checks and stops at the first class that matches. Inside that branch, typeOfparameter
 * picks which setting changes, and range maps progress linearly from 0..100 onto minimum..maximum.
 * Several filter kinds have empty branches and are left untouched, and a null or unlisted filter
 * matches nothing, so the call does nothing. There is no state: every call reads the filter's
 * current values, changes one of them and writes the result back.
 */
package com.bravolio.tools;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImage3x3TextureSamplingFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageChromaKeyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDivideBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSourceOverBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

/**
 * Holds only static members and keeps no fields, so calls do not depend on each other except
 * through the filter objects they change. Branches that set a single value, such as brightness,
 * contrast, exposure, gamma, hue, opacity, pixel, saturation, sharpness and emboss intensity,
 * ignore typeOfparameter altogether.
 */
public class GPUImageFilterTools1 {

	/**
	 * @param filter
	 *            The effect (filter) of the picture you want to adjust.
	 * @param typeOfparameter
	 *            The index of the adjusting parameter in each effect.
	 * @param progress
	 *            The parameter value in percentage.
	 * @param minimum
	 *            The minimum adjustment range.
	 * @param maximum
	 *            The maximum adjustment range.
	 */
	public static void adjust(GPUImageFilter filter, final int typeOfparameter,
			final int progress, final float minimum,
			final float maximum) {
		// The chain is tested from top to bottom and the first true instanceof wins. A filter that
		// is an instance of more than one listed class therefore only ever gets the earliest
		// matching branch. Reordering these checks can change which setting a given filter
		// receives.
		if (filter instanceof GPUImage3x3ConvolutionFilter) {
			// Reads the current kernel so that the eight entries not being adjusted keep their
			// values. The array is handed back through setConvolutionKernel after the switch, so
			// the change reaches the filter whether or not the getter returned the filter's own
			// array.
			float[] convolutionKernel = ((GPUImage3x3ConvolutionFilter) filter)
					.getConvolutionKernel();
			// typeOfparameter 0..8 selects one kernel cell, in the same order as the kernel array.
			// Any other value matches no case, yet the unchanged kernel is still set again below.
			switch (typeOfparameter) {
			case 0:
				convolutionKernel[0] = range(progress, minimum,
						maximum);
				break;
			case 1:
				convolutionKernel[1] = range(progress, minimum,
						maximum);
				break;
			case 2:
				convolutionKernel[2] = range(progress, minimum,
						maximum);
				break;
			case 3:
				convolutionKernel[3] = range(progress, minimum,
						maximum);
				break;
			case 4:
				convolutionKernel[4] = range(progress, minimum,
						maximum);
				break;
			case 5:
				convolutionKernel[5] = range(progress, minimum,
						maximum);
				break;
			case 6:
				convolutionKernel[6] = range(progress, minimum,
						maximum);
				break;
			case 7:
				convolutionKernel[7] = range(progress, minimum,
						maximum);
				break;
			case 8:
				convolutionKernel[8] = range(progress, minimum,
						maximum);
				break;
			}
			((GPUImage3x3ConvolutionFilter) filter)
					.setConvolutionKernel(convolutionKernel);
		} else if (filter instanceof GPUImage3x3TextureSamplingFilter) {
			// 0 sets texel width, 1 sets texel height and 2 sets line size. Any other index leaves
			// the filter as it was.
			switch (typeOfparameter) {
			case 0:
				((GPUImage3x3TextureSamplingFilter) filter)
						.setTexelWidth(range(progress, minimum,
								maximum));
				break;
			case 1:
				((GPUImage3x3TextureSamplingFilter) filter)
						.setTexelHeight(range(progress, minimum,
								maximum));
				break;
			case 2:
				((GPUImage3x3TextureSamplingFilter) filter)
						.setLineSize(range(progress, minimum, maximum));
				break;
			}
		} else if (filter instanceof GPUImageAddBlendFilter) {
		} else if (filter instanceof GPUImageAlphaBlendFilter) {
		} else if (filter instanceof GPUImageBrightnessFilter) {
			((GPUImageBrightnessFilter) filter).setBrightness(range(progress,
					minimum, maximum));
		} else if (filter instanceof GPUImageChromaKeyBlendFilter) {
			// 0 sets smoothing and 1 sets threshold sensitivity. Cases 2, 3 and 4 each change one
			// component of the colour to replace: red, green and blue respectively.
			switch (typeOfparameter) {
			case 0:
				((GPUImageChromaKeyBlendFilter) filter)
						.setSmoothing(range(progress, minimum, maximum));
				break;
			case 1:
				((GPUImageChromaKeyBlendFilter) filter)
						.setThresholdSensitivity(range(progress, minimum,
								maximum));
				break;
			// setColorToReplace takes all three components at once. To change only red, the
			// current green and blue are read back from the filter and passed through unchanged.
			// Cases 3 and 4 follow the same pattern for green and blue.
			case 2:
				((GPUImageChromaKeyBlendFilter) filter).setColorToReplace(
						range(progress, minimum, maximum),
						((GPUImageChromaKeyBlendFilter) filter)
								.getGreenComponent(),
						((GPUImageChromaKeyBlendFilter) filter)
								.getBlueComponent());
				break;
			case 3:
				((GPUImageChromaKeyBlendFilter) filter).setColorToReplace(
						((GPUImageChromaKeyBlendFilter) filter)
								.getRedComponent(),
						range(progress, minimum, maximum),
						((GPUImageChromaKeyBlendFilter) filter)
								.getBlueComponent());
				break;
			case 4:
				((GPUImageChromaKeyBlendFilter) filter).setColorToReplace(
						((GPUImageChromaKeyBlendFilter) filter)
								.getRedComponent(),
						((GPUImageChromaKeyBlendFilter) filter)
								.getGreenComponent(),
						range(progress, minimum, maximum));
				break;

			}
		} else if (filter instanceof GPUImageColorBlendFilter) {
		} else if (filter instanceof GPUImageColorBurnBlendFilter) {
		} else if (filter instanceof GPUImageColorDodgeBlendFilter) {
		} else if (filter instanceof GPUImageColorInvertFilter) {
		} else if (filter instanceof GPUImageColorMatrixFilter) {
			// Index 0 is the intensity. Every other index addresses one element of the colour
			// matrix, shifted down by one.
			switch (typeOfparameter) {
			case 0:
				((GPUImageColorMatrixFilter) filter).setIntensity(range(
						progress, minimum, maximum));
				break;
			default:
				// Any typeOfparameter other than 0, including negative ones, lands here. For
				// example, typeOfparameter 1 writes colorMatrix[0] and 16 writes colorMatrix[15].
				// The computed index must fall inside the matrix array, or an
				// ArrayIndexOutOfBoundsException is thrown before anything is set.
				float[] colorMatrix = ((GPUImageColorMatrixFilter) filter)
						.getColorMatrix();
				// The whole matrix is written back after a single element changes, so the other
				// elements keep their current values.
				colorMatrix[typeOfparameter - 1] = range(progress, minimum,
						maximum);
				((GPUImageColorMatrixFilter) filter)
						.setColorMatrix(colorMatrix);
			}
		} else if (filter instanceof GPUImageContrastFilter) {
			((GPUImageContrastFilter) filter).setContrast(range(progress,
					minimum, maximum));
		} else if (filter instanceof GPUImageDarkenBlendFilter) {
		} else if (filter instanceof GPUImageDifferenceBlendFilter) {
		} else if (filter instanceof GPUImageDirectionalSobelEdgeDetectionFilter) {
		} else if (filter instanceof GPUImageDissolveBlendFilter) {
		} else if (filter instanceof GPUImageDivideBlendFilter) {
		} else if (filter instanceof GPUImageEmbossFilter) {
			((GPUImageEmbossFilter) filter).setIntensity(range(progress,
					minimum, maximum));
		} else if (filter instanceof GPUImageExclusionBlendFilter) {
		} else if (filter instanceof GPUImageExposureFilter) {
			((GPUImageExposureFilter) filter).setExposure(range(progress,
					minimum, maximum));
		} else if (filter instanceof GPUImageGammaFilter) {
			((GPUImageGammaFilter) filter).setGamma(range(progress, minimum,
					maximum));
		} else if (filter instanceof GPUImageGrayscaleFilter) {
		} else if (filter instanceof GPUImageHardLightBlendFilter) {
		} else if (filter instanceof GPUImageHighlightShadowFilter) {
			// 0 sets highlights and 1 sets shadows. Any other index changes nothing.
			switch (typeOfparameter) {
			case 0:
				((GPUImageHighlightShadowFilter) filter)
						.setHighlights(range(progress, minimum, maximum));
				break;
			case 1:
				((GPUImageHighlightShadowFilter) filter)
						.setShadows(range(progress, minimum, maximum));
				break;
			}
		} else if (filter instanceof GPUImageHueBlendFilter) {
		} else if (filter instanceof GPUImageHueFilter) {
			((GPUImageHueFilter) filter).setHue(range(progress, minimum,
					maximum));
		} else if (filter instanceof GPUImageLightenBlendFilter) {
		} else if (filter instanceof GPUImageLinearBurnBlendFilter) {
		} else if (filter instanceof GPUImageLookupFilter) {
		} else if (filter instanceof GPUImageLuminosityBlendFilter) {
		} else if (filter instanceof GPUImageMonochromeFilter) {
			// 0 sets intensity, and 1, 2 and 3 replace the red, green and blue entries of the
			// monochrome colour.
			switch (typeOfparameter) {
			case 0:
				((GPUImageMonochromeFilter) filter).setIntensity(range(
						progress, minimum, maximum));
				break;
			// A new three-element array is built from the new value for red plus the filter's
			// current entries 1 and 2 from getColor. Only red changes. Cases 2 and 3 do the same
			// for green and blue. getColor must return at least three entries.
			case 1:
				((GPUImageMonochromeFilter) filter)
						.setColor(new float[] {
								range(progress, minimum,
										maximum),
								((GPUImageMonochromeFilter) filter)
										.getColor()[1],
								((GPUImageMonochromeFilter) filter)
										.getColor()[2] });
				break;
			case 2:
				((GPUImageMonochromeFilter) filter)
						.setColor(new float[] {
								((GPUImageMonochromeFilter) filter)
										.getColor()[0],
								range(progress, minimum,
										maximum),
								((GPUImageMonochromeFilter) filter)
										.getColor()[2] });
				break;
			case 3:
				((GPUImageMonochromeFilter) filter)
						.setColor(new float[] {
								((GPUImageMonochromeFilter) filter)
										.getColor()[0],
								((GPUImageMonochromeFilter) filter)
										.getColor()[1],
								range(progress, minimum,
										maximum) });
				break;
			}
		} else if (filter instanceof GPUImageMultiplyBlendFilter) {
		} else if (filter instanceof GPUImageNormalBlendFilter) {
		} else if (filter instanceof GPUImageOpacityFilter) {
			((GPUImageOpacityFilter) filter).setOpacity(range(progress,
					minimum, maximum));
		} else if (filter instanceof GPUImageOverlayBlendFilter) {
		} else if (filter instanceof GPUImagePixelationFilter) {
			((GPUImagePixelationFilter) filter).setPixel(range(progress,
					minimum, maximum));
		} else if (filter instanceof GPUImagePosterizeFilter) {
			((GPUImagePosterizeFilter) filter).setColorLevels((int) range(
					progress, minimum, maximum));
		} else if (filter instanceof GPUImageRGBFilter) {
			// 0 sets red, 1 sets green and 2 sets blue. Any other value falls through every test
			// and leaves the filter unchanged.
			if (typeOfparameter == 0)
				((GPUImageRGBFilter) filter).setRed(range(progress, minimum,
						maximum));
			else if (typeOfparameter == 1)
				((GPUImageRGBFilter) filter).setGreen(range(progress, minimum,
						maximum));
			else if (typeOfparameter == 2)
				((GPUImageRGBFilter) filter).setBlue(range(progress, minimum,
						maximum));
		} else if (filter instanceof GPUImageSaturationBlendFilter) {
		} else if (filter instanceof GPUImageSaturationFilter) {
			((GPUImageSaturationFilter) filter).setSaturation(range(progress,
					minimum, maximum));
		} else if (filter instanceof GPUImageScreenBlendFilter) {
		} else if (filter instanceof GPUImageSepiaFilter) {
		} else if (filter instanceof GPUImageSharpenFilter) {
			((GPUImageSharpenFilter) filter).setSharpness(range(progress,
					minimum, maximum));
		} else if (filter instanceof GPUImageSoftLightBlendFilter) {
		} else if (filter instanceof GPUImageSourceOverBlendFilter) {
		} else if (filter instanceof GPUImageSubtractBlendFilter) {
		} else if (filter instanceof GPUImageToneCurveFilter) {
			// The 24 indices form four groups of six. 0..5 address the RGB composite curve, 6..11
			// red, 12..17 green and 18..23 blue. Within a group, the offset divided by two gives
			// the control point (0, 1 or 2), and an even offset sets x while an odd one sets y.
			// For example, 15 is green, with offset 3, which means point 1, y. Each curve must
			// therefore hold at least three control points.
			switch (typeOfparameter) {
			case 0:
				// The point in the array is changed in place, then the array is passed back
				// through the setter so the filter applies the new curve. Skipping the setter
				// would leave the filter unaware of the change.
				PointF[] rgbCompositeControlPoints = ((GPUImageToneCurveFilter) filter)
						.getmRgbCompositeControlPoints();
				rgbCompositeControlPoints[0].x = range(progress,
						minimum, maximum);
				((GPUImageToneCurveFilter) filter)
						.setRgbCompositeControlPoints(rgbCompositeControlPoints);
				break;
			case 1:
				// The variable declared under case 0 stays in scope for the whole switch block, so
				// later cases assign it instead of declaring it again. It must be assigned here
				// before use, because case 0's initializer does not run when the switch jumps
				// straight to case 1.
				rgbCompositeControlPoints = ((GPUImageToneCurveFilter) filter)
						.getmRgbCompositeControlPoints();
				rgbCompositeControlPoints[0].y = range(progress,
						minimum, maximum);
				((GPUImageToneCurveFilter) filter)
						.setRgbCompositeControlPoints(rgbCompositeControlPoints);
				break;
			case 2:
				rgbCompositeControlPoints = ((GPUImageToneCurveFilter) filter)
						.getmRgbCompositeControlPoints();
				rgbCompositeControlPoints[1].x = range(progress,
						minimum, maximum);
				((GPUImageToneCurveFilter) filter)
						.setRgbCompositeControlPoints(rgbCompositeControlPoints);
				break;
			case 3:
				rgbCompositeControlPoints = ((GPUImageToneCurveFilter) filter)
						.getmRgbCompositeControlPoints();
				rgbCompositeControlPoints[1].y = range(progress,
						minimum, maximum);
				((GPUImageToneCurveFilter) filter)
						.setRgbCompositeControlPoints(rgbCompositeControlPoints);
				break;
			case 4:
				rgbCompositeControlPoints = ((GPUImageToneCurveFilter) filter)
						.getmRgbCompositeControlPoints();
				rgbCompositeControlPoints[2].x = range(progress,
						minimum, maximum);
				((GPUImageToneCurveFilter) filter)
						.setRgbCompositeControlPoints(rgbCompositeControlPoints);
				break;
			case 5:
				rgbCompositeControlPoints = ((GPUImageToneCurveFilter) filter)
						.getmRgbCompositeControlPoints();
				rgbCompositeControlPoints[2].y = range(progress,
						minimum, maximum);
				((GPUImageToneCurveFilter) filter)
						.setRgbCompositeControlPoints(rgbCompositeControlPoints);
				break;
			case 6:
				// Same pattern as the composite curve, using the red curve. Indices 6..11 map to
				// point 0 x, point 0 y, point 1 x, point 1 y, point 2 x and point 2 y.
				PointF[] redCurveControlPoints = ((GPUImageToneCurveFilter) filter)
						.getRedControlPoints();
				redCurveControlPoints[0].x = range(progress, minimum,
						maximum);
				((GPUImageToneCurveFilter) filter)
						.setRedControlPoints(redCurveControlPoints);
				break;
			case 7:
				redCurveControlPoints = ((GPUImageToneCurveFilter) filter)
						.getRedControlPoints();
				redCurveControlPoints[0].y = range(progress, minimum,
						maximum);
				((GPUImageToneCurveFilter) filter)
						.setRedControlPoints(redCurveControlPoints);
				break;
			case 8:
				redCurveControlPoints = ((GPUImageToneCurveFilter) filter)
						.getRedControlPoints();
				redCurveControlPoints[1].x = range(progress, minimum,
						maximum);
				((GPUImageToneCurveFilter) filter)
						.setRedControlPoints(redCurveControlPoints);
				break;
			case 9:
				redCurveControlPoints = ((GPUImageToneCurveFilter) filter)
						.getRedControlPoints();
				redCurveControlPoints[1].y = range(progress, minimum,
						maximum);
				((GPUImageToneCurveFilter) filter)
						.setRedControlPoints(redCurveControlPoints);
				break;
			case 10:
				redCurveControlPoints = ((GPUImageToneCurveFilter) filter)
						.getRedControlPoints();
				redCurveControlPoints[2].x = range(progress, minimum,
						maximum);
				((GPUImageToneCurveFilter) filter)
						.setRedControlPoints(redCurveControlPoints);
				break;
			case 11:
				redCurveControlPoints = ((GPUImageToneCurveFilter) filter)
						.getRedControlPoints();
				redCurveControlPoints[2].y = range(progress, minimum,
						maximum);
				((GPUImageToneCurveFilter) filter)
						.setRedControlPoints(redCurveControlPoints);
				break;
			case 12:
				// Green curve, indices 12..17. The point is offset divided by two, and x or y
				// follows from whether the offset is even or odd, as for the red curve.
				PointF[] greenCurveControlPoints = ((GPUImageToneCurveFilter) filter)
						.getGreenControlPoints();
				greenCurveControlPoints[0].x = range(progress, minimum,
						maximum);
				((GPUImageToneCurveFilter) filter)
						.setGreenControlPoints(greenCurveControlPoints);
				break;
			case 13:
				greenCurveControlPoints = ((GPUImageToneCurveFilter) filter)
						.getGreenControlPoints();
				greenCurveControlPoints[0].y = range(progress, minimum,
						maximum);
				((GPUImageToneCurveFilter) filter)
						.setGreenControlPoints(greenCurveControlPoints);
				break;
			case 14:
				greenCurveControlPoints = ((GPUImageToneCurveFilter) filter)
						.getGreenControlPoints();
				greenCurveControlPoints[1].x = range(progress, minimum,
						maximum);
				((GPUImageToneCurveFilter) filter)
						.setGreenControlPoints(greenCurveControlPoints);
				break;
			case 15:
				greenCurveControlPoints = ((GPUImageToneCurveFilter) filter)
						.getGreenControlPoints();
				greenCurveControlPoints[1].y = range(progress, minimum,
						maximum);
				((GPUImageToneCurveFilter) filter)
						.setGreenControlPoints(greenCurveControlPoints);
				break;
			case 16:
				greenCurveControlPoints = ((GPUImageToneCurveFilter) filter)
						.getGreenControlPoints();
				greenCurveControlPoints[2].x = range(progress, minimum,
						maximum);
				((GPUImageToneCurveFilter) filter)
						.setGreenControlPoints(greenCurveControlPoints);
				break;
			case 17:
				greenCurveControlPoints = ((GPUImageToneCurveFilter) filter)
						.getGreenControlPoints();
				greenCurveControlPoints[2].y = range(progress, minimum,
						maximum);
				((GPUImageToneCurveFilter) filter)
						.setGreenControlPoints(greenCurveControlPoints);
				break;
			case 18:
				// Blue curve, indices 18..23, with the same layout as the other curves. Any index
				// above 23 or below 0 matches no case, and the filter's curves stay as they were.
				PointF[] blueCurveControlPoints = ((GPUImageToneCurveFilter) filter)
						.getBlueControlPoints();
				blueCurveControlPoints[0].x = range(progress, minimum,
						maximum);
				((GPUImageToneCurveFilter) filter)
						.setBlueControlPoints(blueCurveControlPoints);
				break;
			case 19:
				blueCurveControlPoints = ((GPUImageToneCurveFilter) filter)
						.getBlueControlPoints();
				blueCurveControlPoints[0].y = range(progress, minimum,
						maximum);
				((GPUImageToneCurveFilter) filter)
						.setBlueControlPoints(blueCurveControlPoints);
				break;
			case 20:
				blueCurveControlPoints = ((GPUImageToneCurveFilter) filter)
						.getBlueControlPoints();
				blueCurveControlPoints[1].x = range(progress, minimum,
						maximum);
				((GPUImageToneCurveFilter) filter)
						.setBlueControlPoints(blueCurveControlPoints);
				break;
			case 21:
				blueCurveControlPoints = ((GPUImageToneCurveFilter) filter)
						.getBlueControlPoints();
				blueCurveControlPoints[1].y = range(progress, minimum,
						maximum);
				((GPUImageToneCurveFilter) filter)
						.setBlueControlPoints(blueCurveControlPoints);
				break;
			case 22:
				blueCurveControlPoints = ((GPUImageToneCurveFilter) filter)
						.getBlueControlPoints();
				blueCurveControlPoints[2].x = range(progress, minimum,
						maximum);
				((GPUImageToneCurveFilter) filter)
						.setBlueControlPoints(blueCurveControlPoints);
				break;
			case 23:
				blueCurveControlPoints = ((GPUImageToneCurveFilter) filter)
						.getBlueControlPoints();
				blueCurveControlPoints[2].y = range(progress, minimum,
						maximum);
				((GPUImageToneCurveFilter) filter)
						.setBlueControlPoints(blueCurveControlPoints);
				break;
			}
		} else if (filter instanceof GPUImageVignetteFilter) {
			// 0 and 1 move the vignette centre on x and y, 2..4 set the red, green and blue of the
			// vignette colour, 5 sets start and 6 sets end.
			switch (typeOfparameter) {
			case 0:
				// The PointF from the getter has its x changed and is then passed back, so the
				// centre's y stays at its current value. Case 1 does the same for y.
				PointF vignetteCenter = ((GPUImageVignetteFilter) filter)
						.getVignetteCenter();
				vignetteCenter.x = range(progress, minimum, maximum);
				((GPUImageVignetteFilter) filter)
						.setVignetteCenter(vignetteCenter);
				break;
			case 1:
				vignetteCenter = ((GPUImageVignetteFilter) filter)
						.getVignetteCenter();
				vignetteCenter.y = range(progress, minimum, maximum);
				((GPUImageVignetteFilter) filter)
						.setVignetteCenter(vignetteCenter);
				break;
			case 2:
				// Only one colour entry is overwritten. The array is then set back so the filter
				// picks up the change whether or not the getter shares the filter's own array.
				float[] vignetteColor = ((GPUImageVignetteFilter) filter)
						.getVignetteColor();
				vignetteColor[0] = range(progress, minimum, maximum);
				((GPUImageVignetteFilter) filter)
						.setVignetteColor(vignetteColor);
				break;
			case 3:
				vignetteColor = ((GPUImageVignetteFilter) filter)
						.getVignetteColor();
				vignetteColor[1] = range(progress, minimum, maximum);
				((GPUImageVignetteFilter) filter)
						.setVignetteColor(vignetteColor);
				break;
			case 4:
				vignetteColor = ((GPUImageVignetteFilter) filter)
						.getVignetteColor();
				vignetteColor[2] = range(progress, minimum, maximum);
				((GPUImageVignetteFilter) filter)
						.setVignetteColor(vignetteColor);
				break;
			// setVignetteStart and setVignetteEnd take the mapped value directly. Nothing here
			// keeps start below end, so the order between them depends only on the values chosen
			// by callers.
			case 5:
				((GPUImageVignetteFilter) filter).setVignetteStart(range(
						progress, minimum, maximum));
				break;
			case 6:
				((GPUImageVignetteFilter) filter).setVignetteEnd(range(
						progress, minimum, maximum));
				break;
			}
		} else if (filter instanceof GPUImageWhiteBalanceFilter) {
			// 0 sets temperature and 1 sets tint. Any other index leaves the white balance
			// unchanged.
			switch (typeOfparameter) {
			case 0:
				((GPUImageWhiteBalanceFilter) filter).setTemperature(range(
						progress, minimum, maximum));
				break;
			case 1:
				((GPUImageWhiteBalanceFilter) filter).setTint(range(progress,
						minimum, maximum));
				break;
			}
		}
	}

	/**
	 * Maps a percentage onto the interval from start to end by linear interpolation. It is used
	 * for every value that adjust writes.
	 */
	protected static float range(final int percentage, final float start,
			final float end) {
		// 0 gives start and 100 gives end. For example, with start -1, end 1 and 50 percent: (1 -
		// -1) * 50 / 100 + -1 = 0. The percentage is not clamped, so 150 with the same bounds
		// gives 2. If start is greater than end, higher percentages move the value downward.
		// Dividing by 100.0f keeps the arithmetic in float, so results such as 0.5 are not
		// truncated. The posterize branch casts the result to int, which truncates toward zero:
		// start 1, end 256 and 50 percent give 128.5, then 128.
		return (end - start) * percentage / 100.0f + start;
	}
}
