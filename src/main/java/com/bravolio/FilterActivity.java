/*
 * Loads one photo and previews it through a set of GPU filters. It also saves the chosen look for
 * the next editing screen and keeps a local photo table in sync with a server. On start, init
 * picks the source path from the intent. The showImg task decodes a preview and a thumbnail
 * bitmap, then starts setBitmapList, which builds the 19 filter chains and renders one thumbnail
 * per chain. Taps are ignored until that task hands its list over. The index held in imageType
 * then selects the same slot in filterList, imageList, ivArrList and filterBitmapList. Saving or
 * going back starts another activity and finishes this one.
 */
package com.bravolio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolio.database.Saved_photo_DB;
import com.bravolio.tools.DettolConst;
import com.bravolio.tools.DettolConstFunction;
import com.bravolio.tools.GPUImageFilterTools1;
import com.bravolio.tools.MyGPUImageFilterGroup;
import com.bravolio.tools.ThumbsTools;
import com.bravolio.tools.VerticalSeekBar;
import com.flurry.android.FlurryAgent;
import com.fugu.http.HttpSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.Rotation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every thumbnail tap and both buttons share the single onClick below. The GPUImage save callback
 * is handled by onPictureSaved, which records the saved file in the database.
 */
public class FilterActivity extends BaseActivity implements View.OnClickListener,
		GPUImage.OnPictureSavedListener {

	private ImageView myGPUImageView;
	private ImageView gpuimage_original_image;
	private ImageView gpuimage_PIXELATION;
	private ImageView gpuimage_HUE_30;
	private ImageView gpuimage_CONTRAST;
	private ImageView gpuimage_Sepia;
	private ImageView gpuimage_Grayscale;
	private ImageView gpuimage_japan;
	private ImageView gpuimage_gete;
	private ImageView gpuimage_fugu;
	private ImageView gpuimage_pink;
	private ImageView gpuimage_Emboss;
	private ImageView gpuimage_Invert;
	private ImageView gpuimage_Pixelation;
	private ImageView gpuimage_manhua;
	private ImageView gpuimage_LOMO;
	private ImageView gpuimage_liunian;
	private ImageView gpuimage_danya;
	private ImageView gpuimage_yunduan;
	private ImageView gpuimage_houniao;

	private TextView tv_title;
	private TextView tv_original_image;
	private TextView tv_PIXELATION;
	private TextView tv_HUE30;
	private TextView tv_CONTRAST;
	private TextView tv_Grayscale;
	private TextView tv_Sepia;
	private TextView tv_japan;
	private TextView tv_gete;
	private TextView tv_fugu;
	private TextView tv_pink;
	private TextView tv_Emboss;
	private TextView tv_Invert;
	private TextView tv_manhua;
	private TextView tv_LOMO;
	private TextView tv_liunian;
	private TextView tv_danya;
	private TextView tv_yunduan;
	private TextView tv_houniao;
	private TextView tv_Pixelation;
	private ImageView iv_gpuimage_CONTRAST_arr;
	private ImageView iv_gpuimage_HUE_30_arr;
	private ImageView iv_gpuimage_Grayscale_arr;
	private ImageView iv_gpuimage_original_image_arr;
	private ImageView iv_gpuimage_PIXELATION_arr;
	private ImageView iv_gpuimage_Sepia_arr;
	private ImageView iv_gpuimage_japan_arr;
	private ImageView iv_gpuimage_gete_arr;
	private ImageView iv_gpuimage_fugu_arr;
	private ImageView iv_gpuimage_pink_arr;
	private ImageView iv_gpuimage_Emboss_arr;
	private ImageView iv_gpuimage_Invert_arr;
	private ImageView iv_gpuimage_Pixelation_arr;
	private ImageView iv_gpuimage_manhua_arr;
	private ImageView iv_gpuimage_LOMO_arr;
	private ImageView iv_gpuimage_liunian_arr;
	private ImageView iv_gpuimage_danya_arr;
	private ImageView iv_gpuimage_yunduan_arr;
	private ImageView iv_gpuimage_houniao_arr;
	private VerticalSeekBar seekBar;

	private Button bt_save;
	private Button bt_back;

	private GPUImageFilter mFilter;
	/**
	 * Forwarded to EditImageActivity on save. It is true when the intent names the camera,
	 * otherwise it comes from the intent's "isCamera" flag.
	 */
	private boolean isCamera;

	private Uri imageUri;

	/**
	 * Source file for every decode: the preview and thumbnails at load, a fresh 800 decode on
	 * save, and the check in back() for a removable copy.
	 */
	private String imgPath;

	/**
	 * Arrow markers, one per thumbnail, in the same order as imageList. onClick hides them all,
	 * then shows only the one at imageType.
	 */
	private List<ImageView> ivArrList;
	/**
	 * Thumbnail views in slot order. setBitmapList fills them by index from filterBitmapList, so
	 * the order here must match the order in which the filters are built there.
	 */
	private List<ImageView> imageList;
	/**
	 * Stays empty until setBitmapList.onPostExecute adds all its filters, and onClick uses that
	 * emptiness to ignore taps.
	 */
	private List<GPUImageFilter> filterList;
	/**
	 * Written from setBitmapList's background thread and read on the UI thread only in its
	 * onPostExecute, after that work has finished.
	 */
	private List<Bitmap> filterBitmapList;
	private Context context;

	/**
	 * Preview bitmap, decoded with size argument 500, that a tap renders through the chosen filter
	 * into the main view.
	 */
	private Bitmap userBitmap;
	/**
	 * Smaller bitmap, decoded with size argument 150, used only to render the thumbnail strip.
	 */
	private Bitmap tempUserPic;
	private Saved_photo_DB saved_photo_DB;
	private final String path = "/Dettol/filterImage";
	/**
	 * These paths join DettolConst.SDCarePath and a folder name with no separator, so they are
	 * subfolders only if that constant ends with one.
	 */
	private final String pathFilter = DettolConst.SDCarePath + "filterImage";
	private final String tempPathFilter = DettolConst.SDCarePath + "tempImage";
	private final String smallPath = DettolConst.SDCarePath + "small";
	private final String bigPath = DettolConst.SDCarePath + "big";

	/**
	 * Records where the photo came from. back() uses it to choose the screen to return to.
	 */
	private final int CAMARE_STATE = 0;
	private final int PHOTO_STATE = 1;
	private int state = CAMARE_STATE;

	private String mCurrentPhotoPath = "";
	private int TAKE_PHOTO_CODE = 100;
	String pathCamareName = "";
	String picturesName = "";
	/**
	 * Applied to each offscreen renderer in getBitmapWithFilterApplied.
	 */
	private GPUImage.ScaleType mScaleType = GPUImage.ScaleType.CENTER_CROP;
	private Handler mHandler = null;
	private Handler myGPUImageViewHandler = null;
	/**
	 * Selected slot, 0 (the plain filter) until a thumbnail is tapped. Save, the seek bar and the
	 * arrow markers all index their lists with it.
	 */
	private int imageType;
	/**
	 * Holds only the most recent dialog from showDialog, and every dismiss in this class goes
	 * through this field.
	 */
	AlertDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);
		// Runs after the layout is set, because every view lookup in init depends on it.
		init();
	}

	/**
	 * Wires views and listeners, then starts the load chain. It ends right away; the bitmaps and
	 * filters arrive later through showImg and setBitmapList.
	 */
	private void init() {
		this.context = this;
		ivArrList = new ArrayList<ImageView>();
		imageList = new ArrayList<ImageView>();
		filterList = new ArrayList<GPUImageFilter>();
		filterBitmapList = new ArrayList<Bitmap>();

		tv_title = (TextView) findViewById(R.id.tv_title);
		DettolConstFunction.setTextTypeface(this, tv_title);

		tv_original_image = (TextView) findViewById(R.id.tv_original_image);
		DettolConstFunction.setTextTypeface(this, tv_original_image);
		tv_CONTRAST = (TextView) findViewById(R.id.tv_CONTRAST);
		DettolConstFunction.setTextTypeface(this, tv_CONTRAST);
		tv_Sepia = (TextView) findViewById(R.id.tv_Sepia);
		DettolConstFunction.setTextTypeface(this, tv_Sepia);
		tv_PIXELATION = (TextView) findViewById(R.id.tv_PIXELATION);
		DettolConstFunction.setTextTypeface(this, tv_PIXELATION);
		tv_HUE30 = (TextView) findViewById(R.id.tv_HUE30);
		DettolConstFunction.setTextTypeface(this, tv_HUE30);
		tv_Grayscale = (TextView) findViewById(R.id.tv_Grayscale);
		DettolConstFunction.setTextTypeface(this, tv_Grayscale);
		tv_japan = (TextView) findViewById(R.id.tv_japan);
		DettolConstFunction.setTextTypeface(this, tv_japan);
		tv_gete = (TextView) findViewById(R.id.tv_gete);
		DettolConstFunction.setTextTypeface(this, tv_gete);
		tv_fugu = (TextView) findViewById(R.id.tv_fugu);
		DettolConstFunction.setTextTypeface(this, tv_fugu);
		tv_pink = (TextView) findViewById(R.id.tv_pink);
		DettolConstFunction.setTextTypeface(this, tv_pink);
		tv_Emboss = (TextView) findViewById(R.id.tv_Emboss);
		DettolConstFunction.setTextTypeface(this, tv_Emboss);
		tv_Invert = (TextView) findViewById(R.id.tv_Invert);
		DettolConstFunction.setTextTypeface(this, tv_Invert);
		tv_Pixelation = (TextView) findViewById(R.id.tv_Pixelation);
		DettolConstFunction.setTextTypeface(this, tv_Pixelation);
		tv_manhua = (TextView) findViewById(R.id.tv_manhua);
		DettolConstFunction.setTextTypeface(this, tv_manhua);
		tv_LOMO = (TextView) findViewById(R.id.tv_LOMO);
		DettolConstFunction.setTextTypeface(this, tv_LOMO);
		tv_liunian = (TextView) findViewById(R.id.tv_liunian);
		DettolConstFunction.setTextTypeface(this, tv_liunian);
		tv_danya = (TextView) findViewById(R.id.tv_danya);
		DettolConstFunction.setTextTypeface(this, tv_danya);
		tv_yunduan = (TextView) findViewById(R.id.tv_yunduan);
		DettolConstFunction.setTextTypeface(this, tv_yunduan);
		tv_houniao = (TextView) findViewById(R.id.tv_houniao);
		DettolConstFunction.setTextTypeface(this, tv_houniao);

		myGPUImageView = (ImageView) findViewById(R.id.gpuimage);
		gpuimage_original_image = (ImageView) findViewById(R.id.gpuimage_original_image);
		gpuimage_Sepia = (ImageView) findViewById(R.id.gpuimage_Sepia);
		gpuimage_PIXELATION = (ImageView) findViewById(R.id.gpuimage_PIXELATION);
		gpuimage_CONTRAST = (ImageView) findViewById(R.id.gpuimage_CONTRAST);
		gpuimage_HUE_30 = (ImageView) findViewById(R.id.gpuimage_HUE_30);
		gpuimage_Grayscale = (ImageView) findViewById(R.id.gpuimage_Grayscale);
		gpuimage_japan = (ImageView) findViewById(R.id.gpuimage_japan);
		gpuimage_gete = (ImageView) findViewById(R.id.gpuimage_gete);
		gpuimage_fugu = (ImageView) findViewById(R.id.gpuimage_fugu);
		gpuimage_pink = (ImageView) findViewById(R.id.gpuimage_pink);
		gpuimage_Emboss = (ImageView) findViewById(R.id.gpuimage_Emboss);
		gpuimage_Invert = (ImageView) findViewById(R.id.gpuimage_Invert);
		gpuimage_Pixelation = (ImageView) findViewById(R.id.gpuimage_Pixelation);
		gpuimage_manhua = (ImageView) findViewById(R.id.gpuimage_manhua);
		gpuimage_LOMO = (ImageView) findViewById(R.id.gpuimage_LOMO);
		gpuimage_liunian = (ImageView) findViewById(R.id.gpuimage_liunian);
		gpuimage_danya = (ImageView) findViewById(R.id.gpuimage_danya);
		gpuimage_yunduan = (ImageView) findViewById(R.id.gpuimage_yunduan);
		gpuimage_houniao = (ImageView) findViewById(R.id.gpuimage_houniao);

		// Slot order: 0 original, 1 CONTRAST, 2 Sepia, 3 PIXELATION, 4 HUE_30, 5 Grayscale, 6
		// japan, 7 gete, 8 fugu, 9 pink, 10 Emboss, 11 Invert, 12 Pixelation, 13 manhua, 14 LOMO,
		// 15 liunian, 16 danya, 17 yunduan, 18 houniao.
		imageList.add(gpuimage_original_image);
		imageList.add(gpuimage_CONTRAST);
		imageList.add(gpuimage_Sepia);
		imageList.add(gpuimage_PIXELATION);
		imageList.add(gpuimage_HUE_30);
		imageList.add(gpuimage_Grayscale);
		imageList.add(gpuimage_japan);
		imageList.add(gpuimage_gete);
		imageList.add(gpuimage_fugu);
		imageList.add(gpuimage_pink);
		imageList.add(gpuimage_Emboss);
		imageList.add(gpuimage_Invert);
		imageList.add(gpuimage_Pixelation);
		imageList.add(gpuimage_manhua);
		imageList.add(gpuimage_LOMO);
		imageList.add(gpuimage_liunian);
		imageList.add(gpuimage_danya);
		imageList.add(gpuimage_yunduan);
		imageList.add(gpuimage_houniao);

		gpuimage_original_image.setOnClickListener(this);
		gpuimage_PIXELATION.setOnClickListener(this);
		gpuimage_HUE_30.setOnClickListener(this);
		gpuimage_CONTRAST.setOnClickListener(this);
		gpuimage_Sepia.setOnClickListener(this);
		gpuimage_Grayscale.setOnClickListener(this);
		gpuimage_japan.setOnClickListener(this);
		gpuimage_gete.setOnClickListener(this);
		gpuimage_fugu.setOnClickListener(this);
		gpuimage_pink.setOnClickListener(this);
		gpuimage_Emboss.setOnClickListener(this);
		gpuimage_Invert.setOnClickListener(this);
		gpuimage_Pixelation.setOnClickListener(this);
		gpuimage_manhua.setOnClickListener(this);
		gpuimage_LOMO.setOnClickListener(this);
		gpuimage_liunian.setOnClickListener(this);
		gpuimage_danya.setOnClickListener(this);
		gpuimage_yunduan.setOnClickListener(this);
		gpuimage_houniao.setOnClickListener(this);

		iv_gpuimage_original_image_arr = (ImageView) findViewById(R.id.iv_gpuimage_original_image_arr);
		iv_gpuimage_CONTRAST_arr = (ImageView) findViewById(R.id.iv_gpuimage_CONTRAST_arr);
		iv_gpuimage_PIXELATION_arr = (ImageView) findViewById(R.id.iv_gpuimage_PIXELATION_arr);
		iv_gpuimage_HUE_30_arr = (ImageView) findViewById(R.id.iv_gpuimage_HUE_30_arr);
		iv_gpuimage_Sepia_arr = (ImageView) findViewById(R.id.iv_gpuimage_Sepia_arr);
		iv_gpuimage_Grayscale_arr = (ImageView) findViewById(R.id.iv_gpuimage_Grayscale_arr);
		iv_gpuimage_japan_arr = (ImageView) findViewById(R.id.iv_gpuimage_japan_arr);
		iv_gpuimage_gete_arr = (ImageView) findViewById(R.id.iv_gpuimage_gete_arr);
		iv_gpuimage_fugu_arr = (ImageView) findViewById(R.id.iv_gpuimage_fugu_arr);
		iv_gpuimage_pink_arr = (ImageView) findViewById(R.id.iv_gpuimage_pink_arr);
		iv_gpuimage_Emboss_arr = (ImageView) findViewById(R.id.iv_gpuimage_Emboss_arr);
		iv_gpuimage_Invert_arr = (ImageView) findViewById(R.id.iv_gpuimage_Invert_arr);
		iv_gpuimage_Pixelation_arr = (ImageView) findViewById(R.id.iv_gpuimage_Pixelation_arr);
		iv_gpuimage_manhua_arr = (ImageView) findViewById(R.id.iv_gpuimage_manhua_arr);
		iv_gpuimage_LOMO_arr = (ImageView) findViewById(R.id.iv_gpuimage_LOMO_arr);
		iv_gpuimage_liunian_arr = (ImageView) findViewById(R.id.iv_gpuimage_liunian_arr);
		iv_gpuimage_danya_arr = (ImageView) findViewById(R.id.iv_gpuimage_danya_arr);
		iv_gpuimage_yunduan_arr = (ImageView) findViewById(R.id.iv_gpuimage_yunduan_arr);
		iv_gpuimage_houniao_arr = (ImageView) findViewById(R.id.iv_gpuimage_houniao_arr);

		// Added in the same slot order as imageList, so index i marks thumbnail i.
		ivArrList.add(iv_gpuimage_original_image_arr);
		ivArrList.add(iv_gpuimage_CONTRAST_arr);
		ivArrList.add(iv_gpuimage_Sepia_arr);
		ivArrList.add(iv_gpuimage_PIXELATION_arr);
		ivArrList.add(iv_gpuimage_HUE_30_arr);
		ivArrList.add(iv_gpuimage_Grayscale_arr);
		ivArrList.add(iv_gpuimage_japan_arr);
		ivArrList.add(iv_gpuimage_gete_arr);
		ivArrList.add(iv_gpuimage_fugu_arr);
		ivArrList.add(iv_gpuimage_pink_arr);
		ivArrList.add(iv_gpuimage_Emboss_arr);
		ivArrList.add(iv_gpuimage_Invert_arr);
		ivArrList.add(iv_gpuimage_Pixelation_arr);
		ivArrList.add(iv_gpuimage_manhua_arr);
		ivArrList.add(iv_gpuimage_LOMO_arr);
		ivArrList.add(iv_gpuimage_liunian_arr);
		ivArrList.add(iv_gpuimage_danya_arr);
		ivArrList.add(iv_gpuimage_yunduan_arr);
		ivArrList.add(iv_gpuimage_houniao_arr);

		seekBar = (VerticalSeekBar) findViewById(R.id.seekBar);
		// Starts hidden; the listener below acts only while imageType is 7, 8 or 9.
		seekBar.setVisibility(View.GONE);
		seekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(VerticalSeekBar vBar) {
			}

			@Override
			public void onStartTrackingTouch(VerticalSeekBar vBar) {
			}

			@Override
			public void onProgressChanged(VerticalSeekBar vBar, int progress,
					boolean fromUser) {
				// Slot 7 holds a single RGB filter and slot 8 a filter group. Each is passed to
				// GPUImageFilterTools1.adjust with indices 0, 1 and 2, and a 1.3 on a different
				// index for each slot. Any other slot ignores the bar.
				switch (imageType) {
				case 7:
					GPUImageFilterTools1.adjust(filterList.get(imageType), 0,
							progress, 1, 1);
					GPUImageFilterTools1.adjust(filterList.get(imageType), 1,
							progress, 1, 1.3f);
					GPUImageFilterTools1.adjust(filterList.get(imageType), 2,
							progress, 1, 1);
					break;
				case 8:
					GPUImageFilterTools1.adjust(filterList.get(imageType), 0,
							progress, 1, 1);
					GPUImageFilterTools1.adjust(filterList.get(imageType), 1,
							progress, 1, 1);
					GPUImageFilterTools1.adjust(filterList.get(imageType), 2,
							progress, 1, 1.3f);
					break;
				case 9:
					// Slot 9 is a group, so its members are scanned and only its RGB filters get
					// the three adjust calls, with the values 1.48, 1.14 and 1.
					for (int i = 0; i < ((MyGPUImageFilterGroup) filterList
							.get(imageType)).getFilters().size(); i++) {
						if (((MyGPUImageFilterGroup) filterList.get(imageType))
								.getFilters().get(i) instanceof GPUImageRGBFilter) {
							GPUImageFilterTools1.adjust(
									((MyGPUImageFilterGroup) filterList
											.get(imageType)).getFilters()
											.get(i), 0, progress, 1, 1.48f);
							GPUImageFilterTools1.adjust(
									((MyGPUImageFilterGroup) filterList
											.get(imageType)).getFilters()
											.get(i), 1, progress, 1, 1.14f);
							GPUImageFilterTools1.adjust(
									((MyGPUImageFilterGroup) filterList
											.get(imageType)).getFilters()
											.get(i), 2, progress, 1, 1);
						}
					}
					break;
				}
			}
		});

		bt_save = (Button) findViewById(R.id.bt_save);
		bt_back = (Button) findViewById(R.id.bt_back);

		bt_back.setOnClickListener(this);
		bt_save.setOnClickListener(this);

		// The "img" extra is either the literal "camera", meaning the path comes from the
		// "mCurrentPhotoPath" extra, or the path of an existing file to load.
		String type = getIntent().getStringExtra("img");
		// Shown before loading starts. setBitmapList.onPostExecute closes it once the thumbnails
		// are in place.
		showDialog("请稍等", "正在导入图片...");
		if (type.equals("camera")) {
			state = CAMARE_STATE;
			pathCamareName = getIntent().getStringExtra("pathCamareName");
			mCurrentPhotoPath = getIntent().getStringExtra("mCurrentPhotoPath");
			imgPath = mCurrentPhotoPath;
			isCamera = true;
			// Starts the chain: showImg decodes, then its onPostExecute launches setBitmapList.
			new showImg().execute(mCurrentPhotoPath);
		} else {
			state = PHOTO_STATE;
			File f = new File(type);
			imgPath = type;
			// For a picked file the camera flag comes from the caller, so it can still be true
			// when that file was first taken with the camera.
			isCamera = getIntent().getBooleanExtra("isCamera", false);
			if (f.exists()) {
				new showImg().execute(type);
			} else {
				// A missing file leaves nothing loaded and filterList empty, so from here only the
				// back button responds.
				dialog.dismiss();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// One analytics session is opened per start and closed in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Creates and shows a fresh dialog each call and replaces the field, so an earlier dialog can
	 * no longer be closed through the field.
	 */
	public void showDialog(String title, String msg) {
		dialog = new AlertDialog.Builder(this).create();
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.show();
	}

	/**
	 * Decodes the file at full size with no scaling, then renders it through the filter.
	 */
	public Bitmap getFilterPic(String filePath, GPUImageFilter mFilter) {
		Bitmap tempBit = BitmapFactory.decodeFile(filePath);
		tempBit = getBitmapWithFilterApplied(tempBit, mFilter);
		return tempBit;
	}

	public Bitmap getFilterPic(Bitmap b, GPUImageFilter mFilter) {
		return getBitmapWithFilterApplied(b, mFilter);
	}

	/**
	 * Renders the filtered bitmap into the given view. The bitmap is returned only when isGetBit
	 * is true, otherwise null.
	 */
	public Bitmap getFilterPic(ImageView iv, Bitmap b,
			GPUImageFilter mFilter, boolean isGetBit) {
		Bitmap tempBit = getBitmapWithFilterApplied(b, mFilter);
		iv.setImageBitmap(tempBit);
		if (!isGetBit) {
			tempBit = null;
		}
		return tempBit;
	}

	/**
	 * Same as the ImageView overload but for a GPUImageView, which receives the already filtered
	 * bitmap through setImage.
	 */
	public Bitmap getFilterPic(GPUImageView iv, Bitmap b,
			GPUImageFilter mFilter, int num, boolean isGetBit) {
		Bitmap tempBit = getBitmapWithFilterApplied(b, mFilter);
		iv.setImage(tempBit);
		if (!isGetBit) {
			tempBit = null;
		}
		return tempBit;
	}

	@Override
	public void onClick(View view) {
		// Until the looks are loaded only back does anything.
		if (filterList.isEmpty() && view.getId() != R.id.bt_back) {
			return;
		}
		// Every tap except save hides all arrow markers and shows a wait dialog, which the dismiss
		// at the end of this method closes again.
		if (view.getId() != R.id.bt_save) {
			for (int i = 0; i < ivArrList.size(); i++) {
				if (ivArrList.get(i) != null) {
					ivArrList.get(i).setVisibility(View.INVISIBLE);
				} else {
					Log.d("aa", "null");
				}
			}
			showDialog("请稍等", "图片处理中...");
		}
		switch (view.getId()) {
		case R.id.bt_back:
			back();
			break;
		case R.id.bt_save:
			// Re-decodes the source with size argument 800, larger than the 500 preview. It
			// renders that through the selected slot, or the plain filter in slot 0 if no
			// thumbnail was tapped.
			Bitmap bitmap = getFilterPic(
					DettolConstFunction.getBitmap(imgPath, context, 800),
					filterList.get(imageType));
			// Always writes the same temp.jpg, so each save overwrites the previous one.
			saveTempImage(bitmap);
			Intent intent = new Intent(FilterActivity.this,
					EditImageActivity.class);
			// These extras are copied from this screen's intent unchanged, so the next screen
			// receives whatever the caller supplied here.
			intent.putExtra("path", getIntent().getStringExtra("path"));
			intent.putExtra("time", getIntent().getLongExtra("time", 0));
			intent.putExtra("uiqID", getIntent().getStringExtra("uiqID"));
			intent.putExtra("pid", getIntent().getStringExtra("pid"));
			intent.putExtra("purl", getIntent().getStringExtra("purl"));
			intent.putExtra("imgPath", imgPath);
			intent.putExtra("isCamera", isCamera);
			startActivity(intent);
			finish();
			System.gc();
			break;
		case R.id.gpuimage_original_image:
			imageType = 0;
			mFilter = new GPUImageFilter();
			getFilterPic(myGPUImageView, userBitmap, filterList.get(imageType),
					false);
			ivArrList.get(imageType).setVisibility(View.VISIBLE);
			break;
		case R.id.gpuimage_CONTRAST:
			imageType = 1;

			getFilterPic(myGPUImageView, userBitmap, filterList.get(imageType),
					false);
			@SuppressWarnings("rawtypes")
			List<GPUImageFilter> filters = new LinkedList();
			filters.add(new GPUImageSaturationFilter(0.25f));
			filters.add(new GPUImageHueFilter(46.0f));
			mFilter = new MyGPUImageFilterGroup(filters);
			getFilterPic(myGPUImageView, userBitmap, filterList.get(imageType),
					false);
			ivArrList.get(imageType).setVisibility(View.VISIBLE);

			break;
		case R.id.gpuimage_Sepia:
			imageType = 2;
			mFilter = new GPUImageRGBFilter(1f, 0.85f, 0.8f);
			getFilterPic(myGPUImageView, userBitmap, filterList.get(imageType),
					false);
			ivArrList.get(imageType).setVisibility(View.VISIBLE);

			break;
		case R.id.gpuimage_PIXELATION:
			imageType = 3;
			mFilter = new GPUImageRGBFilter(0.9f, 0.9f, 1f);
			getFilterPic(myGPUImageView, userBitmap, filterList.get(imageType),
					false);
			ivArrList.get(imageType).setVisibility(View.VISIBLE);
			break;
		case R.id.gpuimage_HUE_30:
			imageType = 4;
			getFilterPic(myGPUImageView, userBitmap, filterList.get(imageType),
					false);
			ivArrList.get(imageType).setVisibility(View.VISIBLE);
			break;
		case R.id.gpuimage_Grayscale:
			imageType = 5;
			mFilter = new GPUImageGrayscaleFilter();
			getFilterPic(myGPUImageView, userBitmap, filterList.get(imageType),
					false);
			ivArrList.get(imageType).setVisibility(View.VISIBLE);
			break;
		case R.id.gpuimage_japan:

			imageType = 6;
			filters = new LinkedList();
			filters.add(new GPUImageSaturationFilter(0.5f));
			filters.add(new GPUImageBrightnessFilter(0.25f));
			mFilter = new MyGPUImageFilterGroup(filters);
			getFilterPic(myGPUImageView, userBitmap, filterList.get(imageType),
					false);
			ivArrList.get(imageType).setVisibility(View.VISIBLE);
			break;
		case R.id.gpuimage_gete:
			imageType = 7;
			getFilterPic(myGPUImageView, userBitmap, filterList.get(imageType),
					false);
			ivArrList.get(imageType).setVisibility(View.VISIBLE);
			break;
		case R.id.gpuimage_fugu:
			imageType = 8;
			getFilterPic(myGPUImageView, userBitmap, filterList.get(imageType),
					false);
			ivArrList.get(imageType).setVisibility(View.VISIBLE);
			break;
		case R.id.gpuimage_pink:
			imageType = 9;
			filters = new LinkedList();
			filters.add(new GPUImageRGBFilter(1.28f, 1.06f, 1.12f));
			filters.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.43f),
					new float[] { 0.34f, 0.1f, 0.22f }, 0.3f, 1.04f));
			filters.add(new GPUImageExposureFilter(0.3f));
			new MyGPUImageFilterGroup(filters);
			getFilterPic(myGPUImageView, userBitmap, filterList.get(imageType),
					false);
			ivArrList.get(imageType).setVisibility(View.VISIBLE);
			break;
		case R.id.gpuimage_Emboss:
			imageType = 10;
			getFilterPic(myGPUImageView, userBitmap, filterList.get(imageType),
					false);
			ivArrList.get(imageType).setVisibility(View.VISIBLE);
			break;
		case R.id.gpuimage_Invert:
			imageType = 11;
			getFilterPic(myGPUImageView, userBitmap, filterList.get(imageType),
					false);
			ivArrList.get(imageType).setVisibility(View.VISIBLE);
			break;
		case R.id.gpuimage_Pixelation:
			imageType = 12;
			getFilterPic(myGPUImageView, userBitmap, filterList.get(imageType),
					false);
			ivArrList.get(imageType).setVisibility(View.VISIBLE);
			break;
		case R.id.gpuimage_manhua:
			imageType = 13;
			filters = new LinkedList();
			filters.add(new GPUImage3x3ConvolutionFilter(new float[] { -0.88f,
					0.0f, 1.2f, -0.96f, 0.0f, 1.2f, -1.04f, 0.0f, 1.2f }));
			filters.add(new GPUImageContrastFilter(2.0f));
			filters.add(new GPUImageColorMatrixFilter(2000.0f, new float[] {
					1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
					1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f }));
			filters.add(new GPUImageGrayscaleFilter());
			new MyGPUImageFilterGroup(filters);
			getFilterPic(myGPUImageView, userBitmap, filterList.get(imageType),
					false);
			ivArrList.get(imageType).setVisibility(View.VISIBLE);
			break;
		case R.id.gpuimage_LOMO:
			imageType = 14;
			filters = new LinkedList();
			filters.add(new GPUImageExposureFilter(0.6f));
			filters.add(new GPUImageContrastFilter(1.5f));
			filters.add(new GPUImageVignetteFilter(new PointF(0.52f, 0.14f),
					new float[] { 0.0f, 0.0f, 0.0f }, 0.36f, 1.12f));
			new MyGPUImageFilterGroup(filters);
			getFilterPic(myGPUImageView, userBitmap, filterList.get(imageType),
					false);
			ivArrList.get(imageType).setVisibility(View.VISIBLE);
			break;
		case R.id.gpuimage_liunian:
			imageType = 15;
			filters = new LinkedList();
			filters.add(new GPUImageRGBFilter(1.5f, 1.38f, 1.44f));
			filters.add(new GPUImageBrightnessFilter(0.04f));
			filters.add(new GPUImageSaturationFilter(1.06f));
			filters.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.41f),
					new float[] { 0.36f, 0.22f, 0.4f }, 0.48f, 1.0f));
			new MyGPUImageFilterGroup(filters);
			getFilterPic(myGPUImageView, userBitmap, filterList.get(imageType),
					false);
			ivArrList.get(imageType).setVisibility(View.VISIBLE);
			break;
		case R.id.gpuimage_danya:
			imageType = 16;
			filters = new LinkedList();
			filters.add(new GPUImageRGBFilter(1.3f, 1.24f, 1.08f));
			filters.add(new GPUImageSaturationFilter(0.5f));
			filters.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f),
					new float[] { 0.0f, 0.0f, 0.0f }, 0.32f, 1.4f));
			new MyGPUImageFilterGroup(filters);
			getFilterPic(myGPUImageView, userBitmap, filterList.get(imageType),
					false);
			ivArrList.get(imageType).setVisibility(View.VISIBLE);
			break;
		case R.id.gpuimage_yunduan:
			imageType = 17;
			filters = new LinkedList();
			filters.add(new GPUImageRGBFilter(0.94f, 0.92f, 0.78f));
			filters.add(new GPUImageSaturationFilter(0.5f));
			filters.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.14f),
					new float[] { 0.0f, 0.0f, 0.0f }, 0.32f, 1.68f));
			new MyGPUImageFilterGroup(filters);
			getFilterPic(myGPUImageView, userBitmap, filterList.get(imageType),
					false);
			ivArrList.get(imageType).setVisibility(View.VISIBLE);
			break;

		case R.id.gpuimage_houniao:
			imageType = 18;
			filters = new LinkedList();
			filters.add(new GPUImageRGBFilter(0.94f, 0.92f, 0.78f));
			filters.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f),
					new float[] { 0.48f, 0.26f, 0.0f }, 0.04f, 1.16f));
			filterList.add(new MyGPUImageFilterGroup(filters));
			new MyGPUImageFilterGroup(filters);
			getFilterPic(myGPUImageView, userBitmap, filterList.get(imageType),
					false);
			ivArrList.get(imageType).setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		// For save, no dialog was opened in this call, so this dismisses the last stored one.
		// Dismissing an already closed dialog does nothing.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Renders one bitmap through a filter offscreen: it builds a GL pixel buffer the size of the
	 * bitmap, attaches a renderer, and reads the pixels back. All steps happen inside this call on
	 * the calling thread, so it works both from setBitmapList's background thread and from UI
	 * taps.
	 */
	public Bitmap getBitmapWithFilterApplied(Bitmap bitmap,
			GPUImageFilter mFilter) {
		GPUImageRenderer mRenderer = new GPUImageRenderer(mFilter);
		// Only this renderer draws. The first one serves solely to supply default flip flags for
		// the NORMAL rotation.
		GPUImageRenderer renderer = new GPUImageRenderer(mFilter);
		renderer.setRotation(Rotation.NORMAL, mRenderer.isFlippedHorizontally(),
				mRenderer.isFlippedVertically());
		renderer.setScaleType(mScaleType);
		// The output has the input's exact pixel size. For example, a 500 by 375 bitmap gives a
		// 500 by 375 result.
		PixelBuffer buffer = new PixelBuffer(bitmap.getWidth(),
				bitmap.getHeight());
		buffer.setRenderer(renderer);
		renderer.setImageBitmap(bitmap, false);
		// Drawing happens here. The result must be read before the teardown below releases the
		// filter and the buffer.
		Bitmap result = buffer.getBitmap();
		// The same filter objects from filterList are rendered again on later taps and saves, so
		// each call releases the GL resources they gained during this render.
		mFilter.destroy();
		renderer.deleteImage();
		buffer.destroy();
		return result;
	}

	/**
	 * Writes the filtered bitmap to temp.jpg in the temp folder, creating the folder first if
	 * needed.
	 */
	private void saveTempImage(Bitmap b) {
		String fileName = "temp.jpg";
		// With no mounted external storage nothing is written and only a toast is shown.
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(tempPathFilter);
			if (!file.exists()) {
				file.mkdirs();
			}
			String photosPath = tempPathFilter + "/" + fileName;
			saveBitmap(photosPath, b);

		} else {
			Toast.makeText(this, "没有SD卡", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Writes a bitmap as JPEG at quality 100 to the given path.
	 */
	public void saveBitmap(String path, Bitmap bm) {
		// 保存文件
		File f = new File(path);
		try {
			// A failure here is ignored; opening the stream below fails on its own if the file
			// cannot be written.
			f.createNewFile();
		} catch (IOException e) {

		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {

			e.printStackTrace();
			// If the stream cannot be opened the method returns without writing, and the caller
			// gets no signal.
			return;
		}

		bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);

		try {
			fOut.flush();
		} catch (IOException e) {

			e.printStackTrace();
		}
		// Close is in its own try, so it still runs when flush throws.
		try {
			fOut.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Records a saved photo. It makes a thumbnail of the decoded file, inserts a table row, and,
	 * if uploading is enabled, starts a sync. The saved_photo_DB field must be assigned here
	 * before synOp, which uses it on its background thread.
	 */
	public void saveDataBase(String photosPath, String photosSmall,
			String fileName) {
		Bitmap b = BitmapFactory.decodeFile(photosPath);
		Log.e("", "----bitmap:" + (b == null));
		/* 生成缩略图 */
		new ThumbsTools().saveBitmap(b, smallPath, fileName);

		saved_photo_DB = new Saved_photo_DB();
		saved_photo_DB.openDB(this);
		long time = new Date().getTime();
		// The new row starts with op "op_add" and pid 0. synOp uploads any "op_add" row it gets
		// from the sync query and stores the non-zero id the upload returns.
		saved_photo_DB.insertData(photosPath, photosSmall, time, false,
				"op_add", 0, "");
		saved_photo_DB.closeCursor();
		saved_photo_DB.closeDB();
		if (DettolConstFunction.getIsUpload(this)) {
			synOp();
		}

	}

	@Override
	public void onPictureSaved(Uri uri) {
		Toast.makeText(this, "Saved: " + uri.toString(), Toast.LENGTH_SHORT)
				.show();

		// Both paths are built only from picturesName and folder constants; the uri reported by
		// the callback is only shown in the toast.
		String photosPath = pathFilter + "/" + picturesName;
		String photosSmall = smallPath + "/t_" + picturesName;

		saveDataBase(photosPath, photosSmall, picturesName);

	}

	/**
	 * Writes a JPEG at quality 80 directly to SDCarePath plus picName, with no separator added
	 * between them.
	 */
	public void saveBitmap(Bitmap b, String picName) {
		File f = new File(DettolConst.SDCarePath + picName);
		try {
			f.createNewFile();
		} catch (IOException e) {

		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {

			e.printStackTrace();
			return;
		}

		b.compress(Bitmap.CompressFormat.JPEG, 80, fOut);

		try {
			fOut.flush();
		} catch (IOException e) {

			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Copies one file byte by byte. Any exception is printed and swallowed, so a failed copy can
	 * leave a partial target file.
	 */
	public void copy(String fromFile, String toFile) {

		try {
			int bytesum = 0;
			int byteread = 0;
			File oldfile = new File(fromFile);
			// When the source is missing no target is created.
			if (oldfile.exists()) { // 文件存在时
				InputStream inStream = new FileInputStream(fromFile); // 读入原文件
				FileOutputStream fs = new FileOutputStream(toFile);
				byte[] buffer = new byte[1444];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Deletes a file, or a folder after its contents. It returns true when the path does not
	 * exist; otherwise it returns the result of the final delete on the path itself.
	 */
	public boolean deleteFoder(String file) {
		File f = new File(file);
		if (f.exists()) { // 判断是否存在
			if (f.isFile()) {
				f.delete(); // 删除文件
			} else if (f.isDirectory()) {
				// File.delete removes only empty folders, so children are deleted first. listFiles
				// returns null on an I/O error, in which case only the final delete is tried.
				File[] files = f.listFiles(); // 如果是文件夹，获得文件夹包含的文件列表
				if (files != null) {
					for (int i = 0; i < files.length; i++) { // 遍历文件列表
						deleteFoder(files[i].toString()); // 递归遍历
					}
				}
			}
			// The children's results are not checked; this delete fails if any child remained.
			boolean isSuccess = f.delete(); // 删除空文件夹
			if (!isSuccess) {
				return false;
			}
		}
		return true;

	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * Leaves the screen. It first removes a "c_" file in the big folder if that is the source,
	 * then chooses the next screen from state and the intent's camera flag.
	 */
	public void back() {

		System.gc();
		// Only source paths starting with the big folder's "c_" prefix are deleted. A picked
		// gallery file, or any other path, is left alone.
		if (imgPath.startsWith(bigPath + "/" + "c_")) {
			deleteFoder(imgPath);
		}
		if (state == PHOTO_STATE) {
			// A picked file flagged as camera-made goes to the main screen and clears activities
			// above it. Other picked files return to MyTimeActivity with the caller's extras.
			if (getIntent().getBooleanExtra("isCamera", false)) {
				Intent intent = new Intent(FilterActivity.this,
						MainVerticalActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(FilterActivity.this,
						MyTimeActivity.class);
				intent.putExtra("path", getIntent().getStringExtra("path"));
				intent.putExtra("time", getIntent().getLongExtra("time", 0));
				intent.putExtra("uiqID", getIntent().getStringExtra("uiqID"));
				intent.putExtra("pid", getIntent().getStringExtra("pid"));
				intent.putExtra("purl", getIntent().getStringExtra("purl"));
				startActivity(intent);
				finish();
			}
		} else {
			Intent intent = new Intent(FilterActivity.this,
					MainVerticalActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Posts one message per thumbnail to mHandler, 10 ms apart, with what equal to the index. It
	 * then posts size+1 as an end marker. With 19 thumbnails the values are 0 through 18, then 20.
	 */
	public class filterMyThread extends Thread {
		int i;

		@Override
		public void run() {
			while (i < imageList.size()) {
				Message msg = new Message();
				msg.what = i;
				mHandler.sendMessage(msg);
				i++;
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The end marker lies outside the index range 0 to size-1, so a receiver can tell it
			// apart from any thumbnail index.
			Message msg = new Message();
			msg.what = imageList.size() + 1;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Posts exactly one message with what 1 to myGPUImageViewHandler, since the loop runs once.
	 */
	public class myGPUImageViewfilterMyThread extends Thread {
		int i;

		@Override
		public void run() {
			while (i < 1) {
				Message msg = new Message();
				msg.what = 1;
				myGPUImageViewHandler.sendMessage(msg);
				i++;
			}
		}
	}

	/**
	 * Runs the upload and delete queue and then the server pull on a background thread, because
	 * both involve network calls.
	 */
	private void synOp() {
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				long startTime = System.currentTimeMillis();
				saved_photo_DB.openDB(FilterActivity.this);
				// The query result is exposed through the helper's cursor field rather than
				// returned. A null or empty cursor ends the task before any network call.
				saved_photo_DB.queryForSyn();
				Cursor cursor = saved_photo_DB.cursor;
				// Column indices used below: 0 row id, 2 image path, 4 date in ms, 6 op, 7 server
				// pid.
				if (cursor != null) {
					if (cursor.getCount() == 0) {
						return null;
					}
				} else {
					return null;
				}
				while (cursor.moveToNext()) {
					String imagePath = cursor.getString(2);
					String op = cursor.getString(6);
					int pid = cursor.getInt(7);
					int id = cursor.getInt(0);
					long date = cursor.getLong(4);
					// A row whose op is not "op_add" is treated as a delete. The local row is
					// updated only when the server delete succeeds, so a failed delete stays
					// queued for the next sync.
					if (!op.equals("op_add")) {
						boolean deleted = DettolConstFunction
								.deleteImageRequset(pid, FilterActivity.this);
						if (deleted) {
							saved_photo_DB.update(id, pid);
						}
					} else {
						int result = DettolConstFunction.uploadImage(imagePath,
								new Date(date), pid, FilterActivity.this,
								startTime);
						// An upload result of 0 means no update. Any other value is written to the
						// row as its new pid.
						if (result != 0) {
							saved_photo_DB.update(id, result);
						}
					}
				}
				cursor.close();
				// Runs after the queue is drained, so the pull below sees this device's uploads
				// and deletes.
				synDB();
				saved_photo_DB.closeDB();

				return null;
			}

		}.execute((Object[]) null);

	}

	@SuppressWarnings("deprecation")
	private void synDB() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		// The last sync time defaults to 0. On a device in the UTC zone, 0 formats as 1970-01-01
		// 00:00:00, so the first pull asks for everything since then.
		Date date = new Date(PreferenceManager
				.getDefaultSharedPreferences(FilterActivity.this).getLong(
						"syn_time", 0));

		// The date is URL-encoded with the platform default charset. For example, 1970-01-01
		// 00:00:00 is sent as 1970-01-01+00%3A00%3A00. The uid is the "saved_id" preference, or
		// empty if unset.
		byte[] data = HttpSession
				.getByteArray("http://photo-service.example/home/app/GetPhotoList.php?uid="
						+ PreferenceManager.getDefaultSharedPreferences(
								FilterActivity.this).getString("saved_id", "")
						+ "&date=" + URLEncoder.encode(df.format(date)));
		if (data != null) {
			JSONObject jss;
			try {
				jss = new JSONObject(new String(data, "utf8"));
				int code = jss.getInt("code");
				// Only a positive code is acted on. Any other code, or an unparsable body, leaves
				// both the stored time and the table unchanged.
				if (code > 0) {
					SharedPreferences.Editor edit = PreferenceManager
							.getDefaultSharedPreferences(FilterActivity.this)
							.edit();
					// The new sync time is committed before the list is applied. If parsing stops
					// partway, the next call still starts from this lasttime.
					edit.putLong("syn_time",
							df.parse(jss.getString("lasttime")).getTime());
					edit.commit();
					JSONArray jsa = jss.getJSONArray("photolist");
					saved_photo_DB.openDB(FilterActivity.this);
					for (int i = 0; i < jsa.length(); i++) {
						String url = jsa.getJSONObject(i).getString("photo");
						long time = df.parse(
								jsa.getJSONObject(i).getString("time"))
								.getTime();
						int pid = jsa.getJSONObject(i).getInt("pid");
						String purl = jsa.getJSONObject(i).getString("redir");
						// A flag of "0" means keep. The photo is inserted when its pid is not yet
						// stored, with no thumbnail and marked as coming from the server, and
						// updated otherwise. Any other flag deletes the local row with that pid.
						if (jsa.getJSONObject(i).getString("flag").equals("0")) {
							saved_photo_DB.queryByPid(pid);
							// The cursor is closed in both branches before the next write, since
							// each queryByPid replaces the helper's cursor.
							if (saved_photo_DB.cursor == null
									|| saved_photo_DB.cursor.getCount() == 0) {

								saved_photo_DB.closeCursor();
								saved_photo_DB.insertData(url, null, time,
										true, "op_add", pid, purl);
							} else {
								saved_photo_DB.cursor.moveToFirst();
								saved_photo_DB.cursor.getString(1);
								saved_photo_DB.cursor.close();
								saved_photo_DB.updateData(pid, url, "op_add",
										purl);
							}

						} else {
							saved_photo_DB.deletePid(pid);
						}
					}
					saved_photo_DB.closeDB();
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * First step of the load chain: decodes the two sizes off the UI thread. A null path leaves
	 * both bitmaps unset.
	 */
	class showImg extends AsyncTask<String, Void, Void> {
		String path;

		@Override
		protected Void doInBackground(String... params) {
			if (params[0] != null) {
				// Decoded twice from the same file: 500 for the large preview and 150 for the
				// thumbnail strip.
				userBitmap = DettolConstFunction.getBitmap(params[0], context,
						500);
				tempUserPic = DettolConstFunction.getBitmap(params[0], context,
						150);
			}
			path = params[0];
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			myGPUImageView.setImageBitmap(userBitmap);
			// Started only after decoding has finished, because setBitmapList renders its
			// thumbnails from tempUserPic.
			new setBitmapList().execute(path);
		}

	}

	/**
	 * Second step of the load chain: builds one filter or filter group per slot. The order must
	 * match imageList and ivArrList, because all of them are looked up by the same index.
	 */
	class setBitmapList extends AsyncTask<String, Void, Void> {
		@SuppressWarnings("rawtypes")
		List<GPUImageFilter> filters;
		// The looks are built here, off the UI thread, and handed to the screen's list in
		// onPostExecute, so a tap never reads a list still being filled.
		List<GPUImageFilter> filterList = new ArrayList<GPUImageFilter>();

		@Override
		protected Void doInBackground(String... params) {
			// Slot 0 is the plain filter, so the original thumbnail and an unchanged save both
			// pass through it.
			filterList.add(new GPUImageFilter());
			// CONTRAST
			filters = new LinkedList();
			filters.add(new GPUImageSaturationFilter(0.25f));
			filters.add(new GPUImageHueFilter(46.0f));
			filterList.add(new MyGPUImageFilterGroup(filters));
			// Sepia
			filterList.add(new GPUImageRGBFilter(1f, 0.85f, 0.8f));
			// PIXELATION
			filterList.add(new GPUImageRGBFilter(0.9f, 0.9f, 1f));
			// HUE
			filterList.add(new GPUImageSaturationFilter(4.0f));
			// Grayscale
			filterList.add(new GPUImageGrayscaleFilter());
			// 日系
			filters = new LinkedList();

			filters.add(new GPUImageSaturationFilter(0.5f));
			filters.add(new GPUImageBrightnessFilter(0.25f));
			filterList.add(new MyGPUImageFilterGroup(filters));
			// 格特
			filterList.add(new GPUImageRGBFilter(1.0f, 1.3f, 1f));

			// 复古
			filters = new LinkedList();
			filters.add(new GPUImageExposureFilter(-0.16f));
			filters.add(new GPUImageRGBFilter(1.22f, 1.0f, 1.46f));
			filters.add(new GPUImageSaturationFilter(0.62f));
			filters.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f),
					new float[] { 0.44f, 0.42f, 0.16f }, -0.32f, 2.0f));
			filterList.add(new MyGPUImageFilterGroup(filters));
			// 粉嫩
			filters = new LinkedList();
			filters.add(new GPUImageRGBFilter(1.28f, 1.06f, 1.12f));
			filters.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.43f),
					new float[] { 0.34f, 0.1f, 0.22f }, 0.3f, 1.04f));
			filters.add(new GPUImageExposureFilter(0.3f));
			filterList.add(new MyGPUImageFilterGroup(filters));
			// 浮雕Emboss
			filterList.add(new GPUImageEmbossFilter(10.0f));
			// 反色Invert
			filterList.add(new GPUImageColorInvertFilter());
			// Pixelation像素化
			GPUImagePixelationFilter pixelationFilter = new GPUImagePixelationFilter();
			pixelationFilter.setPixel(10.0f);
			filterList.add(pixelationFilter);
			// 漫画
			filters = new LinkedList();
			filters.add(new GPUImage3x3ConvolutionFilter(new float[] { -0.88f,
					0.0f, 1.2f, -0.96f, 0.0f, 1.2f, -1.04f, 0.0f, 1.2f }));
			filters.add(new GPUImageContrastFilter(2.0f));
			filters.add(new GPUImageColorMatrixFilter(2000.0f, new float[] {
					1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f,
					1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f }));
			filters.add(new GPUImageGrayscaleFilter());
			filterList.add(new MyGPUImageFilterGroup(filters));
			// LOMO
			filters = new LinkedList();
			filters.add(new GPUImageExposureFilter(0.6f));
			filters.add(new GPUImageContrastFilter(1.5f));
			filters.add(new GPUImageVignetteFilter(new PointF(0.52f, 0.14f),
					new float[] { 0.0f, 0.0f, 0.0f }, 0.36f, 1.12f));
			filterList.add(new MyGPUImageFilterGroup(filters));
			// 留年
			filters = new LinkedList();
			filters.add(new GPUImageRGBFilter(1.5f, 1.38f, 1.44f));
			filters.add(new GPUImageBrightnessFilter(0.04f));
			filters.add(new GPUImageSaturationFilter(1.06f));
			filters.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.41f),
					new float[] { 0.36f, 0.22f, 0.4f }, 0.48f, 1.0f));
			filterList.add(new MyGPUImageFilterGroup(filters));
			// danya
			filters = new LinkedList();
			filters.add(new GPUImageRGBFilter(1.3f, 1.24f, 1.08f));
			filters.add(new GPUImageSaturationFilter(0.5f));
			filters.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f),
					new float[] { 0.0f, 0.0f, 0.0f }, 0.32f, 1.4f));
			filterList.add(new MyGPUImageFilterGroup(filters));

			// 云端
			filters = new LinkedList();
			filters.add(new GPUImageRGBFilter(0.94f, 0.92f, 0.78f));
			filters.add(new GPUImageSaturationFilter(0.5f));
			filters.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.14f),
					new float[] { 0.0f, 0.0f, 0.0f }, 0.32f, 1.68f));
			filterList.add(new MyGPUImageFilterGroup(filters));
			// 候鸟
			filters = new LinkedList();
			filters.add(new GPUImageRGBFilter(0.94f, 0.92f, 0.78f));
			filters.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f),
					new float[] { 0.48f, 0.26f, 0.0f }, 0.04f, 1.16f));
			filterList.add(new MyGPUImageFilterGroup(filters));

			// Renders every slot through the small bitmap, so filterBitmapList ends with 19
			// entries in slot order.
			for (int i = 0; i < filterList.size(); i++) {
				filterBitmapList.add(getFilterPic(tempUserPic, filterList.get(i)));
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Publishing the list here, on the UI thread, is what turns on onClick. Before this,
			// taps other than back return early.
			FilterActivity.this.filterList.addAll(filterList);
			// Thumbnail i gets bitmap i, which relies on imageList and the list built above having
			// the same length and order.
			for (int i = 0; i < imageList.size(); i++) {
				imageList.get(i).setImageBitmap(filterBitmapList.get(i));
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

}
