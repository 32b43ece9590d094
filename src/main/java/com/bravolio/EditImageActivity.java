/*
 * Lets the user place a speech bubble with editable text over a photo, then flattens the two into
 * a PNG, records it in the local photo database and can sync with a server. onCreate wires the
 * controls and starts LoadImageThread, which shows the photo in imageView. A transparent
 * MySurfaceView drawn on top holds the bubble bitmap and a MyPopTextTools text state; picker
 * clicks read that state, change one field and hand it back. Three picker rows (bubble, font,
 * colour) sit in a ViewFlipper whose child order matches the three tab buttons. Saving runs in an
 * AsyncTask that composes the image, names it by its content digest and writes it with a
 * thumbnail. When uploading is enabled and a network is present, synOp pushes pending rows and
 * synDB pulls the server list before MyMomentsPhotoActivity opens.
 */
package com.bravolio;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bravolio.database.Saved_photo_DB;
import com.bravolio.myview.MySurfaceView;
import com.bravolio.myview.MySurfaceView.OnMyClickListener;
import com.bravolio.tools.DettolConst;
import com.bravolio.tools.DettolConstFunction;
import com.bravolio.tools.MyPopTextTools;
import com.bravolio.tools.SHA1;
import com.bravolio.tools.ThumbsTools;
import com.flurry.android.FlurryAgent;
import com.fugu.http.HttpSession;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditImageActivity extends BaseActivity implements OnClickListener {
	/**
	 * Keys for Intent extras: back() forwards PATH, TIME, UIQID and PID to FilterActivity, and
	 * save() uses UIQID and TIME to find the database row to update.
	 */
	public static final String TIME = "time";
	public static final String UIQID = "uiqID";
	public static final String PID = "pid";
	public static final String PATH = "path";

	private Button canelBtn;
	private Button okBtn;
	private ImageView imageView;
	private MySurfaceView mySurfaceView;

	private Button addPopBtn;
	private Button chineseBtn;
	private Button changeColorBtn;
	private ViewFlipper viewFlipper;
	ProgressDialog progressDialog;
	
	HorizontalScrollView scrollView1;
	HorizontalScrollView scrollView2;
	HorizontalScrollView scrollView3;
	
	
	private Button edit_canel_btn;
	private Button edit_ok_btn;
	private EditText editText;
	private ViewGroup edit_view_group;
	
	private Context context;
	
	/**
	 * Output folders for the full-size result and its thumbnail, and the temporary image that both
	 * loadImage and save decode; the photo being edited is read from tempPathFilter, not from
	 * imgPath.
	 */
	private final String bigPath = DettolConst.SDCarePath + "big";
	private final String smollPath = DettolConst.SDCarePath + "small";
	private final String tempPathFilter = DettolConst.SDCarePath
			+ "tempImage" + "/" + "temp" + ".jpg";
	private Saved_photo_DB saved_photo_DB = new Saved_photo_DB();
	private String path;
	private ProgressDialog saveDialog;
	/**
	 * Selections made in the three picker rows; currentSelectPop also picks the locationArray row
	 * (currentSelectPop - 1) in the bubble click handler.
	 */
	private int currentSelectPop = 0;// 选择的第几个泡泡
	private int currentSelectType = 0;// 选择的第个字体
	private int currentSelectColor = 0;// 选择第几个颜色

	private boolean isCamera;
	/**
	 * True while the text entry panel is visible; back(), and so onBackPressed, closes the panel
	 * instead of leaving the screen while it is set.
	 */
	private boolean isEditing = false; //是否改字中

	
	
	/**
	 * Taken from the "imgPath" extra; it is passed back to FilterActivity as "img" and deleted by
	 * save once the new image is written, unless it equals the new file path.
	 */
	private String imgPath;
	
	private String purl;

	/**
	 * Full-size bubble drawables, decoded when a bubble is picked; index 0 means no bubble.
	 * popArraySmall is the parallel list of previews shown in the picker, so both must keep the
	 * same length and order.
	 */
	private int[] popArray = { R.drawable.none, R.drawable.s1, R.drawable.s2,
			R.drawable.s3, R.drawable.s4, R.drawable.s5, R.drawable.s6,
			R.drawable.s7, R.drawable.s8, R.drawable.s9, R.drawable.s10 };

	private int[] popArraySmall = { R.drawable.none, R.drawable.s_s1,
			R.drawable.s_s2, R.drawable.s3, R.drawable.s4, R.drawable.s5,
			R.drawable.s6, R.drawable.s7, R.drawable.s8, R.drawable.s9,
			R.drawable.s10 };
	
	
	
	/**
	 * One row per bubble from popArray index 1 onward (row = index - 1), holding the values copied
	 * into the text state's x, y, w and h fields. Each table needs ten rows to cover the ten
	 * bubbles.
	 */
	private float loctionArray_480_720[][] = {
		    {61, 30,130, 53},
			{198, 63,144, 31},
			{28, 47,152, 85},
			{39, 95,155, 67},
			{90, 102,103, 48},
			{43, 63,109, 75},
			{57, 63,152, 58},
			{54, 72,168, 51},//8
			{72, 99,148, 76},
			{68, 65,154, 79}};
	
	private float loctionArray_720_1280[][] = {
		    {127, 54,246, 108},
			{391, 130,293, 50},
			{64, 97,290, 185},
			{88, 191,297, 158},
			{163, 202,244, 86},
			{72, 126,240, 149},
			{108, 108,316, 152},
			{108, 108,313, 170},//8
			{144, 180,288, 191},
			{115, 108,361, 189}};
	
	/**
	 * Replaced by initPopArray according to screen density; starts with the smaller table.
	 */
	private float[][] locationArray = loctionArray_480_720;
	/**
	 * Text colours as packed ARGB ints, indexed by the position of the swatch clicked in
	 * initTextColor, so their order must follow the swatch children in the colour row layout.
	 */
	private int colorValueArray[] = {
			-36752, -116843, -5437363,
			-7598337, -14740838, -16777216,
			-695551, -16740784, -16533556, -8570880, -12105913, -10321386,
			-1029121, -16754870, -8355712, -65536, -256,
			-5373829, -13744660, -16724737, -15283965, -5034748, -26368,
			-494667, -3902472 };
	
	/**
	 * Child index of the colour swatch shown as checked when the row is set up.
	 */
	int defaultColor = 5;

	private int[] colorArray = { R.drawable.c1, R.drawable.c2, R.drawable.c3,
			R.drawable.c4, R.drawable.c5, R.drawable.c6, R.drawable.c7,
			R.drawable.c8, R.drawable.c9, R.drawable.c10, R.drawable.c11,
			R.drawable.c12, R.drawable.c13, R.drawable.c14, R.drawable.c15,
			R.drawable.c16, R.drawable.c17, R.drawable.c18, R.drawable.c19,
			R.drawable.c20, R.drawable.c21, R.drawable.c22, R.drawable.c23,
			R.drawable.c24, R.drawable.c25, };

	/**
	 * Font preview images; the length sets how many font items are inflated, and clearFaceState
	 * loops over the same count. typefacePathArray runs parallel to it: an empty entry means the
	 * default font, which getTypeFaceByAssets returns as null.
	 */
	private int[] typefaceArray = { R.drawable.f1, R.drawable.f2,
			R.drawable.f3, R.drawable.f4, R.drawable.f5, R.drawable.f6 };

	private String[] typefacePathArray = { "typeface/simhei.ttf", "",
			"typeface/FZLTXHK.TTF", "typeface/fzphtjw.ttf",
			"typeface/fzcchjw.ttf", "typeface/Helvetica CE Regular.ttf", };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_image_layout);
		mySurfaceView = (MySurfaceView) findViewById(R.id.mySurfaceView1);
		// Placing the surface above the window and making its pixels transparent lets imageView
		// below show through, so only what the surface draws covers the photo.
		mySurfaceView.setZOrderOnTop(true);
		mySurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);
		// Touches on the overlay go straight to its own handler, which decides whether they were
		// consumed.
		mySurfaceView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mySurfaceView.doTouchEvent(event);
			}
		});

		context = this;
		canelBtn = (Button) findViewById(R.id.canel_btn);
		okBtn = (Button) findViewById(R.id.ok_btn);
		imageView = (ImageView) findViewById(R.id.imageView1);
		addPopBtn = (Button) findViewById(R.id.addPopBtn);
		chineseBtn = (Button) findViewById(R.id.chineseBtn);
		changeColorBtn = (Button) findViewById(R.id.changeColorBtn);
		
		edit_canel_btn = (Button) findViewById(R.id.edit_canel_btn);
		edit_ok_btn = (Button) findViewById(R.id.edit_ok_btn);
		editText = (EditText) findViewById(R.id.edit_text);
		edit_view_group = (ViewGroup) findViewById(R.id.input_text_layout);
		
		edit_canel_btn.setOnClickListener(this);
		edit_ok_btn.setOnClickListener(this);
		addPopBtn.setOnClickListener(this);
		chineseBtn.setOnClickListener(this);
		changeColorBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		canelBtn.setOnClickListener(this);

		viewFlipper = (ViewFlipper) findViewById(R.id.choose_item_layout);

		imgPath = getIntent().getStringExtra("imgPath");
		isCamera = getIntent().getBooleanExtra("isCamera", false);
		
		// Started before the pickers are built; the photo decodes in the background while the rest
		// of onCreate runs.
		loadImage();
		
		// A click recognised by the overlay opens the text panel preloaded with the current text.
		mySurfaceView.setOnMyClickListener(new OnMyClickListener() {

			@Override
			public void onClick() {
				showEditBox(true);
			}
		});
		
		initItemFuntion();
		
		initPopArray();
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop, pairing the calls over each
		// visible period.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	
	
	public void loadImage(){
		// The dialog is dismissed by LoadImageThread.onPostExecute whether or not a bitmap was
		// decoded.
		progressDialog = new ProgressDialog(this);
		progressDialog.show();
		
		new LoadImageThread(this).execute(tempPathFilter);
	}
	
	/**
	 * 初始泡泡数组
	 */
	public void initPopArray() {
		// Passes the raw density to the overlay and picks the bubble table. Only DENSITY_XXHIGH
		// uses loctionArray_720_1280; every other value, including densities not listed, uses
		// loctionArray_480_720.
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mySurfaceView.setDisplayMetrics(dm.densityDpi);
		switch (dm.densityDpi) {
		case DisplayMetrics.DENSITY_LOW:
			locationArray = loctionArray_480_720;
			break;

		case DisplayMetrics.DENSITY_MEDIUM:
			locationArray = loctionArray_480_720;
			break;
			
		case DisplayMetrics.DENSITY_HIGH:
			locationArray = loctionArray_480_720;
			break;
			
		case DisplayMetrics.DENSITY_XHIGH:
			locationArray = loctionArray_480_720;
			break;
			
		case DisplayMetrics.DENSITY_XXHIGH:
			locationArray = loctionArray_720_1280;
			break;

		default:
			locationArray = loctionArray_480_720;
			break;
		}
		
	}
	
	/**
	 * With true, shows the panel filled with the overlay's current text and sets isEditing. With
	 * false, hides the soft keyboard if a view has focus, hides the panel and clears the flag. The
	 * typed text is not copied back here; only the edit_ok_btn branch of onClick does that.
	 */
	public void showEditBox(boolean isShow){
		if(isShow){
		edit_view_group.setVisibility(View.VISIBLE);
		editText.setText( mySurfaceView.getTextString().textString );
		isEditing = true;
		}else{
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		    View view = getCurrentFocus();
		    if (view != null) {  
		         //强制隐藏键盘
		         imm.hideSoftInputFromWindow(view.getWindowToken(),
		         InputMethodManager.HIDE_NOT_ALWAYS);
		    }   
			edit_view_group.setVisibility(View.GONE);
			isEditing = false;
		}
	}
	
	
	

	/**
	 * 初始化泡泡、字体、颜色3个item
	 */
	public void initItemFuntion() {
		// Each of the three layouts must hold a HorizontalScrollView with id horizontalScrollView1
		// whose first child is a LinearLayout; the init methods fill or wire that LinearLayout.
		View view1 = getLayoutInflater().inflate(R.layout.edit_item_1, null);
		View view2 = getLayoutInflater().inflate(R.layout.edit_item_2, null);
		View view3 = getLayoutInflater().inflate(R.layout.edit_item_3, null);
		scrollView1 = (HorizontalScrollView) view1
				.findViewById(R.id.horizontalScrollView1);
		scrollView2 = (HorizontalScrollView) view2
				.findViewById(R.id.horizontalScrollView1);
		 scrollView3 = (HorizontalScrollView) view3
				.findViewById(R.id.horizontalScrollView1);
		 scrollView1.setHorizontalScrollBarEnabled(false);
		 scrollView2.setHorizontalScrollBarEnabled(false);
		 scrollView3.setHorizontalScrollBarEnabled(false);
		LinearLayout parentView1 = (LinearLayout) scrollView1.getChildAt(0);
		LinearLayout parentView2 = (LinearLayout) scrollView2.getChildAt(0);
		LinearLayout parentView3 = (LinearLayout) scrollView3.getChildAt(0);

		initPop(parentView1);
		initTextFace(parentView2);
		initTextColor(parentView3);

		// The order of adding fixes flipper indices 0 bubble, 1 font and 2 colour, which onClick
		// uses for the tab buttons.
		viewFlipper.addView(view1);
		viewFlipper.addView(view2);
		viewFlipper.addView(view3);
		viewFlipper.setDisplayedChild(0);
	}

	/**
	 * 初始化泡泡 在parentView1里面添加泡泡。
	 * 
	 * @param parentView1
	 */
	public void initPop(LinearLayout parentView1) {
		// One params object is shared by every item, with a 10 px right gap.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		lp.rightMargin = 10;

		for (int i = 0; i < popArray.length; i++) {
			View view = getLayoutInflater().inflate(R.layout.pop_item_layout,
					null);
			view.setLayoutParams(lp);
			ImageView imageView = (ImageView) view.findViewById(R.id.pop_image);
			imageView.setImageResource(popArraySmall[i]);
			// The tag carries the index into popArray and popArraySmall, and one more than the
			// locationArray row.
			imageView.setTag(i);

			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Picking a bubble also takes the text currently in editText. Index 0 removes
					// the bubble; any other index places it from its locationArray row. With the
					// 480 table, index 3 reads row 2 and sets x 28, y 47, w 152, h 85.
					int position = (Integer) v.getTag();
					currentSelectPop = position;
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(), popArray[position]);
					MyPopTextTools myPopTextTools = mySurfaceView
							.getTextString();
					myPopTextTools.textString = editText.getText().toString();
					if (position == 0) {
						mySurfaceView.setBitmap(null, myPopTextTools, false);
					} else {
					    myPopTextTools.x = locationArray[currentSelectPop - 1][0];
					    myPopTextTools.y = locationArray[currentSelectPop - 1][1];
					    myPopTextTools.w = locationArray[currentSelectPop - 1][2];
					    myPopTextTools.h = locationArray[currentSelectPop - 1][3];
					    mySurfaceView.setBitmap(bitmap, myPopTextTools, true);
					}

				}
			});

			parentView1.addView(view);
		}

	}

	/**
	 * 初始字体 在parent2里面添加字体。
	 * 
	 * @param parentView2
	 */
	public void initTextFace(LinearLayout parentView2) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);

		for (int i = 0; i < typefaceArray.length; i++) {
			View view = getLayoutInflater()
					.inflate(R.layout.type_face_item, null);
			view.setLayoutParams(lp);
			ImageView face_image = (ImageView) view
					.findViewById(R.id.face_image);
			TextView select_state = (TextView) view
					.findViewById(R.id.select_state);

			face_image.setImageResource(typefaceArray[i]);
			// Only the entry with an empty path starts with its mark visible, so the default font
			// appears selected at first.
			if(typefacePathArray[i].equals("")){
				select_state.setVisibility(View.VISIBLE);
			}else{
				select_state.setVisibility(View.INVISIBLE);
			}
			// The Integer tag is both the index into typefacePathArray and the key clearFaceState
			// looks up with findViewWithTag.
			view.setTag(i);
			face_image.setFocusable(false);
			face_image.setFocusableInTouchMode(false);
			face_image.requestFocus();

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					// Every mark is cleared before the clicked item's mark is shown, so exactly
					// one font appears selected.
					clearFaceState(parentView2);
					TextView select_state = (TextView) clickedView
							.findViewById(R.id.select_state);
					select_state.setVisibility(View.VISIBLE);

					int position = (Integer) clickedView.getTag();
					currentSelectType = position;
					MyPopTextTools myPopTextTools = mySurfaceView
							.getTextString();
					// An empty path yields a null typeface.
					myPopTextTools.typeface = getTypeFaceByAssets(typefacePathArray[position]);
					mySurfaceView.setTextString(myPopTextTools);
				}
			});

			parentView2.addView(view);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// The hint dialog appears once. The flag defaults to false and is stored as true right
		// after the dialog is shown, so later resumes skip it even if close_image was never
		// tapped.
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		boolean isFirstAddBubble = sharedPreferences.getBoolean(
				"first_add_bubble", false);

		if (!isFirstAddBubble) {

			// The dialog is shown before its content is added; the inflated layout then fills the
			// dialog window.
			Dialog dialog = new Dialog(this, R.style.CustomDialogStyleHaveBg);
			dialog.show();

			Window window = dialog.getWindow();
			View view = getLayoutInflater().inflate(R.layout.edit_dialog_layout,
					null);

			ImageView close_image = (ImageView) view.findViewById(R.id.close_image);
			close_image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
			
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
			layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
			layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
			window.addContentView(view, layoutParams);
			
			sharedPreferences.edit().putBoolean("first_add_bubble", true)
					.commit();
		}

	}

	/**
	 * 清除所有的字体
	 */
	public void clearFaceState(LinearLayout parentView2) {
		// Expects every font item from initTextFace to be in parentView2 with tags 0 to
		// typefaceArray.length - 1; a missing tag makes findViewWithTag return null.
		for (int i = 0; i < typefaceArray.length; i++) {
			View view = parentView2.findViewWithTag(i);
			TextView select_state = (TextView) view
					.findViewById(R.id.select_state);

			select_state.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 初始颜色 在parentView3里面添加颜色。
	 * 
	 * @param parentView3
	 */
	public void initTextColor(LinearLayout parentView3) {
		// Unlike the other rows, the colour swatches come from the layout itself. Each child must
		// be a FrameLayout whose second child is the ImageView used as the check mark.
		int count = parentView3.getChildCount();
		for (int i = 0; i < count; i++) {
			View view = parentView3.getChildAt(i);
			if(i==defaultColor){
				FrameLayout frameLayout = (FrameLayout) view;
				ImageView imageView = (ImageView) frameLayout.getChildAt(1);
				imageView.setImageResource(R.drawable.t);
			}

			// The child index is both the tag and the index into colorValueArray, so the row can
			// hold at most as many children as colorValueArray has entries.
			view.setTag(i);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					// Clears every check mark, then marks the clicked swatch and puts the matching
					// colour into the overlay's text state.
					clearColorState(parentView3);
					int position = (Integer) clickedView.getTag();

					FrameLayout frameLayout = (FrameLayout) clickedView;
					ImageView imageView = (ImageView) frameLayout
							.getChildAt(1);
					imageView.setImageResource(R.drawable.t);

					currentSelectColor = position;
					MyPopTextTools myPopTextTools = mySurfaceView
							.getTextString();
					myPopTextTools.colos = colorValueArray[position];
					mySurfaceView.setTextString(myPopTextTools);

				}
			});
		}
	}

	/**
	 * Ids of the check-mark images that clearColorState empties; all must exist in the colour row,
	 * because a missing id gives null from findViewById.
	 */
	int colorViewId[] = { R.id.c1_image, R.id.c2_image, R.id.c3_image,
			R.id.c4_image, R.id.c5_image, R.id.c6_image, R.id.c7_image,
			R.id.c8_image, R.id.c9_image, R.id.c10_image, R.id.c11_image,
			R.id.c12_image, R.id.c13_image, R.id.c14_image, R.id.c15_image,
			R.id.c16_image, R.id.c17_image, R.id.c18_image, R.id.c19_image,
			R.id.c20_image, R.id.c21_image, R.id.c22_image, R.id.c23_image,
			R.id.c24_image, R.id.c25_image, };

	public void clearColorState(ViewGroup parentView) {
		for (int i = 0; i < colorViewId.length; i++) {
			ImageView checkImage = (ImageView) parentView
					.findViewById(colorViewId[i]);
			checkImage.setImageBitmap(null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	/**
	 * Returns null for an empty name, which stands for the default font; otherwise loads the font
	 * file from the app's assets, where a path that does not exist makes createFromAsset throw.
	 */
	public Typeface getTypeFaceByAssets(String name) {
		if(name.equals("")){
			return null;
		}
		return Typeface.createFromAsset(getAssets(), name);
	}

	@Override
	public void onClick(View v) {
		// Tab buttons only switch the flipper child. edit_ok_btn copies the typed text into the
		// overlay before closing the panel, while edit_canel_btn closes it without copying.
		switch (v.getId()) {
		case R.id.canel_btn:
			back();
			break;
		case R.id.ok_btn:
			save();
			break;
		case R.id.addPopBtn: {
			viewFlipper.setDisplayedChild(0);
		}
			break;

		case R.id.chineseBtn: {
			viewFlipper.setDisplayedChild(1);
		}
			break;
		case R.id.changeColorBtn: {
			viewFlipper.setDisplayedChild(2);
		}
		break;
		
		case R.id.edit_canel_btn: {
			showEditBox(false);
		}
			break;
		case R.id.edit_ok_btn: {
			 MyPopTextTools myPopTextTools = mySurfaceView.getTextString();
			 myPopTextTools.textString = editText.getText().toString();
			 mySurfaceView.setTextString(myPopTextTools);
			 showEditBox(false);
		}
			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * Returns to FilterActivity with the extras this screen was started with, plus the current
	 * image path and camera flag, then finishes; TIME falls back to 0 when absent.
	 */
	private void back() {
		if(isEditing){
			showEditBox(false);
		}else{
		Intent intent = new Intent(EditImageActivity.this,
				FilterActivity.class);
		intent.putExtra(PATH,
				getIntent().getStringExtra(PATH));
		intent.putExtra(TIME,
				getIntent().getLongExtra(TIME, 0));
		intent.putExtra(UIQID,
				getIntent().getStringExtra(UIQID));
		intent.putExtra(PID,
				getIntent().getStringExtra(PID));
		intent.putExtra("purl",	getIntent().getStringExtra("purl"));
		intent.putExtra("img", imgPath);
		intent.putExtra("isCamera", isCamera);
		startActivity(intent);
		finish();
		}
	}

	/**
	 * Deletes a file, or a folder after its contents, depth first. A path that does not exist
	 * counts as success. The results of the recursive calls are not checked; only the final delete
	 * of path itself decides the return value.
	 */
	public boolean deleteFoder(String path) {
		boolean isSuccess = true;
		File f = new File(path);
		if (f.exists()) {// 判断是否存在
			if (f.isFile()) { // 判断是否是文件
				f.delete(); // 刪除文件
			} else if (f.isDirectory()) { // 否则如果它是一个目录
				File files[] = f.listFiles(); // 声明目录下所有的文件files[];
				if (files != null) {

					for (int i = 0; i < files.length; i++) {
						// 遍历目录下所有的文件
						deleteFoder(files[i].toString());// 把每个文件用这个方法进行迭代
					}
				}
			}
			isSuccess = f.delete();// 最后刪除目录
			if (isSuccess == false) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * 保存图片
	 */
	private void save() {
		// The dialog stays open until onPostExecute, or until synOp's navigation when syncing.
		saveDialog = ProgressDialog.show(this, "", "正在保存", true);
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				Bitmap src = DettolConstFunction.getBitmap(tempPathFilter,
						EditImageActivity.this, 400);

				float bitmapWidth = src.getWidth();
				float bitmapHeight = src.getHeight();
				float imageViewWidth = imageView.getWidth();
				float imageViewHeight = imageView.getHeight();

				// scale is the smaller of the two bitmap-to-view ratios, and the overlay bitmap is
				// drawn scaled by it. Example: a 400 x 300 bitmap in an 800 x 800 view gives
				// ratios 0.5 and 0.375, so scale is 0.375 and the canvas is 300 x 300.
				float widthScale = bitmapWidth / imageViewWidth;
				float heightScale = bitmapHeight / imageViewHeight;

				float scale = widthScale > heightScale ? heightScale
						: widthScale;

				Bitmap imb;

				if (mySurfaceView.getBitmap() != null) {
					imb = Bitmap.createBitmap((int) (imageView.getWidth() * scale),
							(int) (imageView.getHeight() * scale), Bitmap.Config.ARGB_8888);
					Canvas ca = new Canvas(imb);
					Paint p = new Paint();
					p.setAntiAlias(true);
					ca.setDrawFilter(new PaintFlagsDrawFilter(0,
							Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
					// The photo is centred on the canvas with integer offsets; in the example
					// above it is drawn at (-50, 0), so its sides are cropped to the 300-pixel
					// width.
					ca.drawBitmap(src, (imb.getWidth() - src.getWidth()) / 2,
							(imb.getHeight() - src.getHeight()) / 2, null);
					// Each source bitmap is recycled right after it is drawn, so neither can be
					// drawn again afterwards.
					src.recycle();

					Matrix ma = new Matrix();
					ma.setScale(scale, scale);
					ca.drawBitmap(mySurfaceView.getBitmap(), ma, p);
					mySurfaceView.getBitmap().recycle();

				} else {
					// Without a bubble the decoded photo is saved unchanged, at its decoded size.
					imb = src;
				}

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				imb.compress(Bitmap.CompressFormat.PNG, 100, out);
				// The file name is the digest of the PNG bytes, so an identical result always maps
				// to the same name. The big image and the thumbnail (with a t_ prefix) share this
				// name in different folders.
				path = new SHA1().getDigestOfString(out.toByteArray());
				String big = bigPath + "/" + path + ".png";
				File file = new File(big);

				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				try (FileOutputStream fos = new FileOutputStream(file)) {
					fos.write(out.toByteArray());
				} catch (IOException e) {
					e.printStackTrace();
					// Nothing is recorded for an image that was not written, and the photo it
					// would replace is kept.
					return e;
				}
				// The photo edited goes only now that its result is written (unless both are the
				// same file).
				if (!big.equals(imgPath)) {
					deleteFoder(imgPath);
				}

				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// The thumbnail path recorded in the database is built here, apart from the
				// arguments given to saveBitmap.
				String thumb = smollPath + "/t_" + path + ".png";
				new ThumbsTools().saveBitmap(imb, smollPath, path + ".png");

				imb.recycle();

				// With no UIQID extra the result always becomes a new row. With one, the row
				// matching UIQID and TIME is updated, and a new row is inserted when none matches.
				// New rows carry op_add and pid 0.
				saved_photo_DB = new Saved_photo_DB();
				saved_photo_DB.openDB(EditImageActivity.this);
				if (getIntent().getStringExtra(UIQID) == null) {
					saved_photo_DB.insertData(big, thumb,
							System.currentTimeMillis(), false,
							"op_add", 0,"");
				} else {
					saved_photo_DB.queryDb(getIntent().getStringExtra(UIQID),
							getIntent().getLongExtra(TIME, 0));
					Cursor c = saved_photo_DB.cursor;
					if ((c == null) || c.getCount() == 0) {
						saved_photo_DB.closeCursor();
						saved_photo_DB.insertData(big, thumb,
								System.currentTimeMillis(), false,
								"op_add", 0,"");
					} else {
						saved_photo_DB.closeCursor();
						saved_photo_DB.updateImage(big, thumb,
								getIntent().getLongExtra(TIME, 0),
								getIntent().getStringExtra(UIQID));
					}
				}
				saved_photo_DB.closeDB();
				return null;
			}

			@Override
			public void onPostExecute(Object result) {
				// A result is the error that kept the image from being written: the user is told
				// and taken back to the filter screen. When syncing, synOp takes over the open
				// dialog and the move to MyMomentsPhotoActivity. Otherwise both happen here.
				if (result != null) {
					saveDialog.dismiss();
					Toast.makeText(EditImageActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
					back();
				} else if (DettolConstFunction.getIsUpload(EditImageActivity.this)
						&& DettolConstFunction.isNetworkConnected(EditImageActivity.this)) {
					synOp();
				} else {
					saveDialog.dismiss();
					Intent intent = new Intent(EditImageActivity.this,
							MyMomentsPhotoActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("addEditImage", 1);
					startActivity(intent);
					EditImageActivity.this.finish();
				}

			}
		}.execute((Object[]) null);
	}

	/**
	 * Gives the name save would use for an image, the digest of its lossless PNG encoding. Any
	 * exception is logged and leaves the result null.
	 */
	public String renamePhotoToPath(Bitmap img) {
		String path = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			img.compress(Bitmap.CompressFormat.PNG, 100, out);
			path = new SHA1().getDigestOfString(out.toByteArray());
		} catch (Exception e) {
			Log.e("copyPhotoToPath", "复制单个文件操作出错");
			Log.e("copyPhotoToPath", e.getMessage());
			e.printStackTrace();

		}
		return path;
	}
	
	/**
	 * Works through the rows queryForSyn returns, reading column 0 as row id, 2 as image path, 4
	 * as date, 6 as operation and 7 as pid. op_add rows are uploaded, and the row is updated with
	 * the result when it is nonzero; any other operation sends a delete request for the pid and
	 * updates the row only on success. All uploads in one pass share uploadTime.
	 */
	private void synOp(){
		new AsyncTask() {
			@Override
			protected Object doInBackground(Object... params) {
				long uploadTime = System.currentTimeMillis();
				saved_photo_DB.openDB(EditImageActivity.this);
				saved_photo_DB.queryForSyn();
				Cursor c;
				int count = 1;
				// When the cursor is null or empty, neither synDB nor the move to
				// MyMomentsPhotoActivity runs.
				if ((c = saved_photo_DB.cursor) != null) {
					if (c.getCount() != 0) {
						final int size = c.getCount();
						while (c.moveToNext()) {
							String imagePath = c.getString(2);
							String op = c.getString(6);
							int pid = c.getInt(7);
							final int id = c.getInt(0);
							final int number = count++;
							long date = c.getLong(4);
							// The counter text goes through runOnUiThread because this loop runs
							// in the background; number is a final local so the Runnable can read
							// it.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									saveDialog.setMessage("照片同步(" + number
											+ "/" + size + ")");
								}
							});

							if (op.equals("op_add")) {
								int result = DettolConstFunction.uploadImage(imagePath,
										new Date(date), pid, EditImageActivity.this,
										uploadTime);
								if (result != 0) {
									saved_photo_DB.update(id, result);
								}
							} else {
								boolean result = DettolConstFunction
										.deleteImageRequset(pid, EditImageActivity.this);
								if (result) {
									saved_photo_DB.update(id, pid);
								}
							}

						}
						// The database is closed before synDB, which reopens it on this same
						// background thread, so its network request also stays off the UI thread.
						c.close();
						saved_photo_DB.closeDB();
						synDB();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(EditImageActivity.this,
										MyMomentsPhotoActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("addEditImage", 1);
								startActivity(intent);
								EditImageActivity.this.finish();
							}
						});
						return null;
					}
				}
				return null;
			}
		}.execute((Object[]) null);
	}
	
	
	private void synDB() {
		// Requests the server list for the stored user id and syn_time (epoch when unset), sent in
		// this date format and URL-encoded. On a positive code it stores the returned lasttime as
		// the new syn_time. Then, for each entry, it inserts or updates the local row for its pid
		// when flag is "0", and deletes that pid otherwise. Encoding, JSON and date errors are
		// only printed.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SharedPreferences defaultSharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		Date syn_time = new Date(defaultSharedPreferences.getLong("syn_time", 0));
		byte[] photos = HttpSession.getByteArray("http://sync.example/home/photo/GetPhotoList.php"+"?uid="
		+ defaultSharedPreferences.getString("saved_id",
				"") + "&date=" + URLEncoder.encode(df.format( syn_time)));
		if(photos != null){
			try {
				JSONObject jss = new JSONObject(new String(photos,"utf8"));
				
				if (jss.getInt("code") > 0) {
					SharedPreferences.Editor edit = PreferenceManager
							.getDefaultSharedPreferences(this).edit();
					edit.putLong("syn_time", df.parse(jss.getString("lasttime")).getTime());
					edit.commit();
					JSONArray jsa = jss.getJSONArray("photolist");
					saved_photo_DB.openDB(this);
					for (int i = 0; i < jsa.length(); i++) {
						String url = jsa.getJSONObject(i).getString("photo");
						long time = df.parse(jsa.getJSONObject(i).getString("time")).getTime();
						int pid = jsa.getJSONObject(i).getInt("pid");
						String purl = jsa.getJSONObject(i).getString("redir");
						if(jsa.getJSONObject(i).getString("flag").equals("0")){
							saved_photo_DB.queryByPid(pid);
							if (saved_photo_DB.cursor == null
									|| saved_photo_DB.cursor.getCount() == 0) {
								saved_photo_DB.closeCursor();
								saved_photo_DB.insertData(url, null, time,
										true,"op_add",pid,purl);
							} else {
								saved_photo_DB.cursor.moveToFirst();
								saved_photo_DB.cursor.getString(1);
								saved_photo_DB.cursor.close();
								saved_photo_DB.updateData(pid, url,"op_add",purl);

							}
						}else{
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
	 * Hides the pop_hint view.
	 */
	public void onCloseClick(View v){
		findViewById(R.id.pop_hint).setVisibility(View.GONE);
	}
	
	
	/**
	 * Decodes the given path off the UI thread with DettolConstFunction.getBitmap. A null bitmap
	 * finishes the activity; otherwise it is shown in imageView. The progress dialog is dismissed
	 * in both cases.
	 */
	class LoadImageThread extends AsyncTask<String, Void, Bitmap>{
		Context context;
		
		public LoadImageThread(Context context) {
			this.context=context;
		}
		
		@Override
		protected Bitmap doInBackground(String... params) {
			return DettolConstFunction.getBitmap(params[0], context, 500);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			if(result == null){
				finish();
			}else{
			imageView.setImageBitmap(result);
			}
			if(progressDialog != null){
			progressDialog.dismiss();
			}
			
			super.onPostExecute(result);
		}
		
		
	}
	
	
}
