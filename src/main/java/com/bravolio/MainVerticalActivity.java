/*
 * Runs the home screen in both orientations. onCreate loads saved photos into dataLists and checks
 * whether any saved videos exist, then builds either the portrait layout (drawer menu, add, help
 * and view buttons) or the landscape layout (create and view buttons). Each layout gets a
 * CoverAnimation view built from dataLists. Presses on the board are hit-tested against
 * DettolConst rectangles scaled by screen density; a hit starts an image in CoverAnimation and
 * disables the buttons until a later press shrinks it. Rotations rebuild the layout in place, and
 * activity results are routed to the drawer menu, the add-image dialog or the moments flow.
 */
package com.bravolio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.DrawerLayout.DrawerListener;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bravolio.database.Saved_photo_DB;
import com.bravolio.database.Saved_video_DB;
import com.bravolio.myview.CoverAnimation;
import com.bravolio.myview.DrawThread;
import com.bravolio.myview.MenuView;
import com.bravolio.myview.PopupDialog;
import com.bravolio.myview.PopupLink;
import com.bravolio.myview.PopupLinkView;
import com.bravolio.myview.View_Add_Image;
import com.bravolio.tools.DettolConst;
import com.bravolio.tools.DettolConstFunction;
import com.flurry.android.FlurryAgent;
import com.fugu.http.HttpSession;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the buttons of both layouts; onClick tells them apart by view
 * id.
 */
public class MainVerticalActivity extends BaseActivity implements OnClickListener {
	private RelativeLayout root;
	private FrameLayout menuLayout;
	private Button bt_menu;
	private TextView tv_name;
	private ImageView iv;
	private Button bt_add;
	private Button bt_help;
	private Button btn_view_moment;
	private DrawerLayout mDrawerLayout;
	private Dialog dialog;
	/**
	 * Request code used when starting the moments screen for a result; onActivityResult shows the
	 * add-image dialog when this request comes back with RESULT_OK.
	 */
	public static final int ADD_MOMENTS = 1;
	/**
	 * Type value for toNextActivity that selects the moments photo screen.
	 */
	private static final int MYPHTOT = 300;
	/**
	 * Set by getPhotos when at least one saved-photo row is not marked op_delete; it decides
	 * whether the portrait view-moments button opens the moments screen or shows a toast.
	 */
	private boolean hasData;
	private CoverAnimation coverAnimation;
	private Animation moveTipsDownAnim;
	private Animation moveTipsUpAnim;
	private LinearLayout bottom_tips_layout;
	private LinearLayout h_bottom_tips_layout;
	/**
	 * Full display size read at the start of onCreate, before any layout is set; public static, so
	 * it can be read without a reference to this activity.
	 */
	public static int WIDTH = 0;
	public static int HEIGHT = 0;
	/**
	 * Static bitmap shared through this class; onDestroy recycles it and clears the reference.
	 */
	public static Bitmap b100;
	private TextView tv_login;
	private TextView tv_welcome;
	private Saved_photo_DB saved_photo_DB;
	/**
	 * Maps with thumbs, url and oprate keys, built by getPhotos; every CoverAnimation created here
	 * is given this list.
	 */
	private List<Map<String, Object>> dataLists;
	private ViewGroup ftop;
	private ViewGroup fbottom;
	private TextView textView2;
	private Button h_create_btn;
	private Button h_view_btn;
	/**
	 * Created once in initVertical and kept across rotations; onActivityResult forwards results to
	 * its View_Add_Image content while it is showing.
	 */
	private PopupDialog add_dialog;
	private int width;
	private int height;
	private DisplayMetrics displayMetrics;
	private View btn_bg_h;
	/**
	 * Message codes for handler; down slides the bottom tips banner away.
	 */
	private static final int down = 2;
	private static final int up = 1;
	/**
	 * Set by initVertical and initHorizontal; the tips animation listener and handler use it to
	 * choose which tips layout to hide.
	 */
	private boolean isHorizontal;
	private ImageView hiv;
	private int sdk = android.os.Build.VERSION.SDK_INT;
	 public MenuView menuView;
	 /**
	  * Gets handler messages 1001 and 1002, and activity results that arrive while the drawer is
	  * open.
	  */
	 private OnMenuLister onMenuLister;
	 
	 /**
	  * Dialog for the first-run instruction images of either orientation; created lazily and
	  * dismissed on every rotation.
	  */
	 private PopupDialog inst_dialog=null;

	ScaleAnimation animation;

	/**
	 * True only when the saved-video query returned a cursor with at least one row; it decides
	 * whether the landscape view button opens the slideshow.
	 */
	boolean isViewEnble = true;
	 
	private static final int POPUPLINK = 5;
	
	/**
	 * Built during field setup on the main thread, so the background task in onCreate can hand a
	 * parsed PopupLink to this handler and have the popup built on the UI thread.
	 */
	private Handler popupLinkHandler=new Handler() {
		public void handleMessage(Message msg) {
			if(POPUPLINK==msg.what)
			{
				showPopupLink((PopupLink) msg.obj);
			}
		}

	};
	   
	public OnMenuLister getOnMenuLister() {
		return onMenuLister;
	}

	public void setOnMenuLister(OnMenuLister onMenuLister) {
		this.onMenuLister = onMenuLister;
	}

	/**
	 * Listener installed through setOnMenuLister: onHanlder receives handler messages 1001 and
	 * 1002, and onActivityResult receives results while the drawer is open.
	 */
	public interface OnMenuLister {
		 public void onHanlder(Message msg);
		 public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) ;
	}
	
	private int playID;
	
	 /**
	  * Makes every button of both layouts unclickable while a cover image is enlarged; the null
	  * checks let it run with whichever layout has been built.
	  */
	 private void disableButtons() {

			if (bt_help != null)
				bt_help.setClickable(false);
			if (bt_add != null)
				bt_add.setClickable(false);
			if (bt_menu != null)
				bt_menu.setClickable(false);
			if (btn_view_moment != null)
				btn_view_moment.setClickable(false);
			if (h_create_btn != null)
				h_create_btn.setClickable(false);

			if (h_view_btn != null)
				h_view_btn.setClickable(false);

	}
	 /**
	  * Reverses disableButtons; it is called once coverAnimation.shrink reports true.
	  */
	 private void enableButtons(){
			if (bt_help != null)
				bt_help.setClickable(true);
			if (bt_add != null)
				bt_add.setClickable(true);
			if (bt_menu != null)
				bt_menu.setClickable(true);
			if (btn_view_moment != null)
				btn_view_moment.setClickable(true);
			if (h_create_btn != null)
				h_create_btn.setClickable(true);

			if (h_view_btn != null)
				h_view_btn.setClickable(true);
	 }
	
	
	/**
	 * Dismisses link_dialog if there is one and clears the field, so back() no longer treats the
	 * popup as open.
	 */
	public void onPopupLinkClose(View v){
		if(link_dialog!=null)
			link_dialog.dismiss();
		link_dialog=null;
	}
	
	private PopupDialog link_dialog;
	
	/**
	 * Builds a new PopupDialog on each call and hands it, with the PopupLink, to a PopupLinkView;
	 * link_dialog keeps the latest one so back() and onPopupLinkClose can dismiss it.
	 */
	public void showPopupLink(PopupLink pop) {
		PopupLinkView pplv=new PopupLinkView(this) ;
		link_dialog = new PopupDialog(MainVerticalActivity.this,R.style.CustomDialogStyle);
		pplv.setPopuplink(pop,link_dialog);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate and before any content view is set, so the values are the
		// whole display in the starting orientation.
		WIDTH = getWindowManager().getDefaultDisplay().getWidth();

		HEIGHT = getWindowManager().getDefaultDisplay().getHeight();
		super.onCreate(savedInstanceState);
		
		// getPhotos needs this database object and must finish before initVertical or
		// initHorizontal, because both pass dataLists to CoverAnimation.
		saved_photo_DB = new Saved_photo_DB();

		getPhotos();

		// Only the row count of the saved-video table is used here: it sets isViewEnble, then the
		// cursor and the database are closed.
		Saved_video_DB saved_video_DB = new Saved_video_DB();
		saved_video_DB.openDB(this);
		saved_video_DB.query();
		Cursor cursor = saved_video_DB.cursor;
		if(cursor==null){
			isViewEnble = false;
		}else{
			if (cursor.getCount() > 0) {
				isViewEnble = true;
			} else {
				isViewEnble = false;
			}
			cursor.close();
		}
		saved_video_DB.closeDB();
		// The layout follows the current orientation; the popup link is requested only on the
		// portrait path.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			initVertical();

			// Runs on a background thread: it requests the popup link for the saved user id and
			// the display size. A null response or unparsable JSON shows nothing, and a parsed
			// link is posted to popupLinkHandler only when its id is positive.
			new AsyncTask() {

				@Override
				protected Object doInBackground(Object... params) {
					Display display = getWindowManager().getDefaultDisplay();
					int w = display.getWidth();
					int h = display.getHeight();
					byte[] bytes = HttpSession
							.getByteArray("http://photo-service.example/home/app/android.php?uid="
									+ PreferenceManager
											.getDefaultSharedPreferences(
													MainVerticalActivity.this)
											.getString("saved_id", "")
									+ "&w=" + w
									+ "&h=" + h);
					
					if(bytes!=null){
						try {
							JSONObject jsonObject= new JSONObject(new String(bytes));
							
							PopupLink pop=new PopupLink(jsonObject);
							// For example, an id of 0 sends no message and no popup is built.
							if(pop.getId()>0){
								popupLinkHandler.sendMessage(popupLinkHandler.obtainMessage(POPUPLINK, pop));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					
					return null;
				}
			}.execute((Object[]) null);

		} else {
			initHorizontal();
		}
		
		// Called at the end of every onCreate, after the layout is in place.
		WEEK_5_ACCESS();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The cover view is placed on top of the window, so it is removed while the drawer is
		// open. Otherwise, when the current cover animation is not running, it is swapped for a
		// new one built from dataLists.
		if (
				(mDrawerLayout != null && mDrawerLayout
				.isDrawerOpen(menuLayout)))
		{
			((ViewGroup) findViewById(R.id.root)).removeView(coverAnimation);
			
		} else if (coverAnimation !=null && !coverAnimation.IsRun())

		{
			((ViewGroup) findViewById(R.id.root)).removeView(coverAnimation);
			coverAnimation = new CoverAnimation(this, displayMetrics, dataLists);
			coverAnimation.setZOrderOnTop(true);
			((ViewGroup) findViewById(R.id.root)).addView(coverAnimation);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The analytics session opened here is closed in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");

		// Registration is attempted on each start until the server replies with a non-blank code;
		// after that push_register is stored as true and this block is skipped.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
				"push_register", false)) {

			new AsyncTask() {
				protected Object doInBackground(Object... params) {
					// The URL-encoded Android ID is sent as the token, together with the saved
					// user id and the app's versionName.
					String androidID = Secure.getString(getContentResolver(),
							Secure.ANDROID_ID);

					String versionName = "";
					PackageManager packageManager = MainVerticalActivity.this.getPackageManager();
					PackageInfo packInfo = null;
					try {
						packInfo = packageManager.getPackageInfo(getPackageName(),0);
					} catch (NameNotFoundException e1) {
						e1.printStackTrace();
					}
					versionName = packInfo.versionName;

					byte[] bs = HttpSession
							.getByteArray("http://photo-service.example/home/app/token.php?uid="
									+ PreferenceManager
											.getDefaultSharedPreferences(
													MainVerticalActivity.this)
											.getString("saved_id", "")
									+ "&token="
									+ URLEncoder.encode(androidID)
									+ "&channel=A&version=" + versionName);
					if (bs != null) {
						try {
							JSONObject jsonObject = new JSONObject(
									new String(bs, "utf-8"));
							String code = jsonObject.getString("code");

							// Any non-blank code counts as success. A response without a code key
							// throws JSONException, which leaves the flag false so the next start
							// tries again.
							if (code != null && code.trim().length() != 0) {
								PreferenceManager
										.getDefaultSharedPreferences(
												MainVerticalActivity.this)
										.edit()
										.putBoolean("push_register", true)
										.commit();
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					return null;
				}
			}.execute((Object[]) null);

		}

		// Push is set up only when the notice setting returns true; the alias is the Android ID,
		// and the result callback ignores the outcome.
		if (DettolConstFunction.getIsNotice(this)) {

			JPushInterface.init(this);
			JPushInterface.setAlias(this, Secure.getString(
					getContentResolver(), Secure.ANDROID_ID),
					new TagAliasCallback() {

						public void gotResult(int arg0, String arg1,
								Set<String> arg2) {

						}

					});
		}

	}

	// monitor the event of back button
	@Override
	public void onBackPressed() {
		back();

	}

	/**
	 * Handles the back key in priority order: close the link popup, then the add dialog with its
	 * animation, then ask to exit. In portrait an open drawer is closed before exit is offered.
	 * Confirming exit kills the process instead of finishing the activity.
	 */
	public void back() {
		if (link_dialog!=null && link_dialog.isShowing()) {
			link_dialog.dismiss();
			link_dialog = null;
		} else if (add_dialog != null && add_dialog.isShowing()) {
			add_dialog.dismissWithAnimation();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			new AlertDialog.Builder(this).setTitle("退出程序").setMessage("你确定吗?")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							android.os.Process.killProcess(android.os.Process.myPid());
							System.exit(0);
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} else {
			// mDrawerLayout is set by initVertical, which is the layout used in portrait.
			if (mDrawerLayout.isDrawerOpen(menuLayout))
				mDrawerLayout.closeDrawer(menuLayout);
			else {
				new AlertDialog.Builder(this).setTitle("退出程序").setMessage("你确定吗?")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

								android.os.Process.killProcess(android.os.Process.myPid());
								System.exit(0);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		}
	}

	/**
	 * when the phone is at portrait.
	 * get a height and width of phones, and set Scale of image in width and
	 * height.display the picture in layout.
	 */
	@SuppressWarnings("deprecation")
	private void initVertical() {
		// 获取当前手机显示参数（包括宽、高、分辨率等)

		displayMetrics = new DisplayMetrics();
		// The pixel size from these metrics is kept in width and height; changeView also compares
		// heightPixels against 854.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		width = displayMetrics.widthPixels;
		height = displayMetrics.heightPixels;
		isHorizontal = false;

		WindowManager wm = MainVerticalActivity.this.getWindowManager();

		int w = wm.getDefaultDisplay().getWidth();
		int h = wm.getDefaultDisplay().getHeight();

		// setContentView replaces the whole view tree, so every view reference below is looked up
		// again each time the phone is rotated back to portrait.
		setContentView(R.layout.activity_main_vertictl);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		
		// While the drawer is moving, or settles open, the cover view is removed. When it settles
		// closed, a new cover is added and the portrait lock set in onConfigurationChanged is
		// released to sensor orientation.
		mDrawerLayout.setDrawerListener(new DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int newState) {
				
				if (menuView != null) {
					
					if(newState!=DrawerLayout.STATE_IDLE)
					{	
						((ViewGroup) findViewById(R.id.root)).removeView(coverAnimation);

					}
					else if (mDrawerLayout.isDrawerOpen(menuLayout)) {
						((ViewGroup) findViewById(R.id.root)).removeView(coverAnimation);
					} else {
						coverAnimation = new CoverAnimation(
								MainVerticalActivity.this, displayMetrics,
								dataLists);
						coverAnimation.setZOrderOnTop(true);
						((ViewGroup) findViewById(R.id.root)).addView(coverAnimation);
						
						MainVerticalActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
				}
				
			}
			
			@Override
			public void onDrawerSlide(View arg0, float arg1) {
				
			}
			
			@Override
			public void onDrawerOpened(View arg0) {
				
			}
			
			@Override
			public void onDrawerClosed(View arg0) {
				// menuView is attached again after each close, as bt_menu also does before
				// opening.
				menuLayout.removeAllViews();
				menuLayout.addView(menuView);
				
			}
		});
		
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
		
		// menuLayout is assigned after the listener is installed; the listener reads it only when
		// drawer events arrive.
		menuLayout = (FrameLayout) findViewById(R.id.included1);

		menuView = new MenuView(this, mDrawerLayout, menuLayout);

		// Shows the saved name, or MyName when none is stored.
		menuView.setUserName(PreferenceManager.getDefaultSharedPreferences(
				MainVerticalActivity.this)
				.getString("saved_name", "MyName"));

		menuLayout.removeAllViews();
		menuLayout.addView(menuView);
		
		// Clears the old root's children before the field is repointed, which also detaches the
		// previous cover view.
		if(root!=null)
			root.removeAllViews();
		
		root = (RelativeLayout) findViewById(R.id.root);

		ftop = (ViewGroup) findViewById(R.id.imageView1);
		fbottom = (ViewGroup) findViewById(R.id.imageView2);

		bt_add = (Button) findViewById(R.id.bt_add);
		bt_help = (Button) findViewById(R.id.bt_help);
		bottom_tips_layout = (LinearLayout) findViewById(R.id.bottom_tips_layout);

		// Only the first portrait build creates the dialog, so a pending add survives rotations.
		if (add_dialog == null) {
			add_dialog = new PopupDialog(this,
					R.style.CustomDialogStyle);
			View_Add_Image vv = new View_Add_Image(this);
			add_dialog.setView(vv);
			vv.setContainer(add_dialog);
		}

		tv_login = (TextView) findViewById(R.id.tv_login);

		tv_login.setText(PreferenceManager.getDefaultSharedPreferences(this)
				.getString("saved_name", ""));

		DettolConstFunction.setTextTypeface(this, tv_login);

		tv_name = (TextView) findViewById(R.id.tv_name);

		DettolConstFunction.setTextTypeface(this, tv_name);

		tv_welcome = (TextView) findViewById(R.id.tv_welcome);

		DettolConstFunction.setTextTypeface(this, tv_welcome);

		bt_menu = (Button) findViewById(R.id.bt_menu);

		btn_view_moment = (Button) findViewById(R.id.btn_view_moment);

		btn_view_moment.setOnClickListener(this);
		bt_help.setOnClickListener(this);
		bt_add.setOnClickListener(this);
		bt_menu.setOnClickListener(this);

		// The cover view is added last so it sits above the other children of root.
		coverAnimation = new CoverAnimation(this, displayMetrics, dataLists);
		coverAnimation.setZOrderOnTop(true);
		((ViewGroup) findViewById(R.id.root)).addView(coverAnimation);
		
		
		// The slide-up animation schedules down 2000 ms after it ends, so the tips stay visible
		// for about two seconds before sliding away.
		loadAnimation();
		bottom_tips_layout.startAnimation(moveTipsUpAnim);
		
		// A caller can start this screen with flag set to true to open the add dialog at once.
		boolean flag=getIntent().getBooleanExtra("flag", false);
		
		if(flag)
		{
			if(!add_dialog.isShowing())
				add_dialog.show();
		}
		
		// First portrait launch: first_v is saved before the guide is shown, so it appears only
		// once even if the app is closed halfway. The first release switches the image from
		// introduction to introduction2, and the second dismisses the dialog and clears iv.
		if (!PreferenceManager.getDefaultSharedPreferences(
				MainVerticalActivity.this).getBoolean("first_v", false)) {
			
			if(inst_dialog==null)
				inst_dialog = new PopupDialog(MainVerticalActivity.this,
					R.style.CustomDialogStyle);
			
			
			PreferenceManager
					.getDefaultSharedPreferences(MainVerticalActivity.this)
					.edit().putBoolean("first_v", true).commit();
			
				 iv=new ImageView(this){
					 @Override
					public boolean onTouchEvent(MotionEvent event) {
							
						 if(event.getActionMasked()==MotionEvent.ACTION_UP)
						 {             
							 
							   if(iv!=null)
							  { 
								   // The tag holds the drawable id currently shown, which tells
								   // the two guide pages apart.
								   if((Integer) iv.getTag()==R.drawable.introduction)
								   { 
									   iv.setBackgroundResource(R.drawable.introduction2);
									   iv.setTag(R.drawable.introduction2);
								   }
								   else
								   {   
									   inst_dialog.dismiss();
									   iv = null;
								   }
							  }
						 }
						return true;
					}
				 };
							
				   iv.setBackgroundResource(R.drawable.introduction);
				   iv.setTag(R.drawable.introduction);
				  
				   inst_dialog.showInst(iv);
				 
			
		} else {
			// iv stays non-null until the guide has been finished, so rotating back to portrait
			// shows an unfinished guide again.
			if(iv!=null)
			{   
			   inst_dialog.showInst(iv);
			}
		}
		
		// Portrait hit test. When the cover is idle, a press is mapped by screen density to scale
		// 1.5 (xxhdpi), 1.0 (xhdpi) or 0.65 (hdpi); other densities do nothing. When an image is
		// enlarged, a press shrinks it and re-enables the buttons if shrink returns true. Every
		// event is consumed.
		root.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						
						if (coverAnimation.isStop()) {

							if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
								changeView(1.5f, (int) event.getX(),
										(int) event.getY());
							} else if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
								changeView(1.0f, (int) event.getX(),
										(int) event.getY());
							} else if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
								changeView(0.65f, (int) event.getX(),
										(int) event.getY());
							}

						} else {
							if (coverAnimation.shrink()) {
								enableButtons();
							}
						}
						break;

					case MotionEvent.ACTION_MOVE:

						break;
					}
				return true;
			}
		});
	}

	/**
	 * when the phone is at landscape.
	 * get a height and width of phones, and set Scale of image in width and
	 * height.display the picture in layout and add a textview and two buttons.
	 * if a Button was click,it will jump to next activity.
	 */
	@SuppressWarnings("deprecation")
	private void initHorizontal() {

		// 获取当前手机显示参数（包括宽、高、分辨率等)

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		width = displayMetrics.widthPixels;
		height = displayMetrics.heightPixels;

		isHorizontal = true;

		// The new content view replaces the portrait tree, including the drawer, so the references
		// below are looked up afresh.
		setContentView(R.layout.main_horizontal_layout);
		
		if(root!=null)
			root.removeAllViews();
		
		root = (RelativeLayout) findViewById(R.id.root);
		textView2 = (TextView) findViewById(R.id.textView2);

		DettolConstFunction.setTextTypeface(this, textView2);

		h_create_btn = (Button) findViewById(R.id.h_create_btn);

		h_view_btn = (Button) findViewById(R.id.h_view_btn);
		h_create_btn.setOnClickListener(this);
		h_view_btn.setOnClickListener(this);

		btn_bg_h = findViewById(R.id.btn_bg_h);

		h_bottom_tips_layout = (LinearLayout) findViewById(R.id.h_bottom_tips_layout);

		loadAnimation();
		handler.sendEmptyMessageDelayed(up, 100);

		coverAnimation = new CoverAnimation(this, displayMetrics, dataLists);
		coverAnimation.setZOrderOnTop(true);
		((ViewGroup) findViewById(R.id.root)).addView(coverAnimation);
		
		
		// setAnimation only attaches the animation, which plays when the layout is next drawn;
		// portrait calls startAnimation instead.
		loadAnimation();
		h_bottom_tips_layout.setAnimation(moveTipsUpAnim);

		// First landscape launch: first_h is saved first, then a single guide image is shown and
		// dismissed on the first release, which also clears hiv.
		if (!PreferenceManager.getDefaultSharedPreferences(
				MainVerticalActivity.this).getBoolean("first_h", false)) {
			
			if(inst_dialog==null)
				inst_dialog = new PopupDialog(MainVerticalActivity.this,
					R.style.CustomDialogStyle);
			
			
			PreferenceManager
					.getDefaultSharedPreferences(MainVerticalActivity.this)
					.edit().putBoolean("first_h", true).commit();
			
				 hiv=new ImageView(this){
					 @Override
					public boolean onTouchEvent(MotionEvent event) {
							
						 if(event.getActionMasked()==MotionEvent.ACTION_UP)
						 {             
							 
							 if(hiv!=null)
						    {
							     if(inst_dialog!=null)
							     {
							    	 inst_dialog.dismiss();
							     }
							     hiv=null;
						    }
						 }
						return true;
					}
				 };
							
				 hiv.setBackgroundResource(R.drawable.intruduction3);
				 hiv.setTag(R.drawable.intruduction3);
				   
				 inst_dialog.showInst(hiv);
				 
			
		} else {
			// hiv stays non-null until the guide has been dismissed, so rotating back to landscape
			// shows it again.
			if(hiv!=null)
			{   
			   inst_dialog.showInst(hiv);
			}
		}

	

	}

	/**
	 * Reloads both tips animations on each call and replaces the fields. The end of the up
	 * animation schedules down 2000 ms later, and the end of the down animation hides the tips
	 * layout of the current orientation.
	 */
	public void loadAnimation() {
		moveTipsUpAnim = AnimationUtils.loadAnimation(this, R.anim.move_tips_up);
		moveTipsDownAnim = AnimationUtils.loadAnimation(this, R.anim.move_tips_down);
		moveTipsUpAnim.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {

					handler.sendEmptyMessageDelayed(down, 2000);

			}
		});
		moveTipsDownAnim.setAnimationListener(new AnimationListener() {

			public void onAnimationStart(Animation animation) {

			}

			public void onAnimationRepeat(Animation animation) {

			}

			public void onAnimationEnd(Animation animation) {

				if(!isHorizontal)
				{
					if (bottom_tips_layout.getVisibility() != View.GONE) {

						bottom_tips_layout.setVisibility(View.GONE);

					}					
				}
				else
				{
					if (h_bottom_tips_layout.getVisibility() != View.GONE&&h_bottom_tips_layout!=null) {

						h_bottom_tips_layout.setVisibility(View.GONE);

					}
				}

			}
		});

	}

	/**
	 * For down, a visible tips layout starts its slide-down and is set to GONE at once; the
	 * animation's end listener checks visibility again before hiding. Messages 1001 and 1002 go to
	 * onMenuLister when one is set.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case down:
				if (!isHorizontal) {

					if (bottom_tips_layout.getVisibility() != View.GONE) {
						bottom_tips_layout.startAnimation(moveTipsDownAnim);
						bottom_tips_layout.setVisibility(View.GONE);
					}
				} else {
					if (h_bottom_tips_layout.getVisibility() != View.GONE&&h_bottom_tips_layout!=null) {
						h_bottom_tips_layout.startAnimation(moveTipsDownAnim);
						h_bottom_tips_layout.setVisibility(View.GONE);
					}
				}

				break;
			case 1001:
			case 1002:
				if (onMenuLister != null)
					onMenuLister.onHanlder(msg);
				break;

			}

		}
	};

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.bt_help:

			// Opens the pager screen with help set to true.
			intent = new Intent();
			intent.setClass(this, FragmentPagerSupport.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("help", true);

			startActivity(intent);

			break;
		case R.id.bt_menu:

			// menuView is attached again before the drawer opens, matching onDrawerClosed.
			menuLayout.removeAllViews();
			menuLayout.addView(menuView);
			mDrawerLayout.openDrawer(menuLayout);

			break;
		case R.id.bt_add:
			if (!add_dialog.isShowing())
				add_dialog.showWithAnimation();

			break;
		case R.id.btn_view_moment:

			// hasData comes from the getPhotos run in onCreate.
			if (hasData) {
				toNextActivity(MYPHTOT);

			} else {
				Toast.makeText(this, R.string.nothavedata, Toast.LENGTH_SHORT)
						.show();

			}

			break;

		case R.id.h_view_btn:

			// isViewEnble comes from the saved-video count read in onCreate.
			if (isViewEnble) {
				intent = new Intent();
				intent.setClass(this, ViewSildeActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);
			} else {
				Toast.makeText(this, "没有幻灯片数据!", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.h_create_btn:

			intent = new Intent();
			intent.setClass(this, MyViewPagerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			break;

		}
	}

	/**
	 * Shows a one-button dialog with the nothavedata text; the button dismisses it.
	 */
	public void showNoHaveDataDialog() {
		dialog = new Dialog(this, R.style.MyDialog);
		dialog.setContentView(R.layout.networkdialog);

		TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
		tv_message.setText(getResources().getString(R.string.nothavedata));
		Button bt_ok = (Button) dialog.findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * methods: jump to next activity,the type was corresponding to different
	 * activity differentiate between different NEXT ACTIVITY.
	 */
	public void toNextActivity(int type) {
		// Only MYPHTOT maps to a screen; any other type does nothing. The moments screen is
		// started for a result under ADD_MOMENTS.
		Intent intent = new Intent();
		switch (type) {
		case MYPHTOT:
			intent.setClass(MainVerticalActivity.this,
					MyMomentsPhotoActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, ADD_MOMENTS);
			break;

		default:
			break;
		}

	}

	/*
	 * handles taps on the cover images in landscape.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Landscape hit test. initHorizontal sets no touch listener on root, so presses reach this
		// method and are tested with changeHView, using the same density-to-scale mapping as
		// portrait. It returns the superclass result.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (coverAnimation.isStop()) {

				if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_XXHIGH) {
					changeHView(1.5f, (int) event.getX(), (int) event.getY());
				} else if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
					changeHView(1.0f, (int) event.getX(), (int) event.getY());
				} else if (displayMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
					changeHView(0.65f, (int) event.getX(), (int) event.getY());
				}

			} else {
				if (coverAnimation.shrink()) {
					enableButtons();
				}
			}
			break;

		case MotionEvent.ACTION_MOVE:

			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * when phone at portrait, move y axis,pointx,pointy is picture left up
	 * corner point coordinate.
	 * 
	 * @param multiple
	 *            = 1.5,1,0.65
	 */
	public void changeView(float multiple, int x, int y) {
		// Turns the scale into an index for DrawThread's per-density offsets: 1.5 gives 2, 1.0
		// gives 1, and any other value leaves 0.
		int i = 0;
		if (multiple == 1.5) {
			i = 2;
		} else if (multiple == 1.0f) {
			i = 1;
		} else if (multiple == 0.65) {
			i = 0;
		}

		// t is the board's top edge in this layout. Presses above it are ignored, and tempY is
		// measured from it.
		int t = DrawThread.V_B100_TOP[i];
		if (y - t >= 0) {

			float tempY = y - t;

			// Each DettolConst rectangle z is scaled by multiple and tested, and every hit calls
			// randomImage(z) and disables the buttons. For example, at 1.0 with pointX 100 and
			// width 50, x is accepted from 100 to 150.
			for (int z = 0; z < DettolConst.pointX.length; z++) {
				// On 854-pixel-tall screens the rectangles sit 54 units lower before scaling; for
				// example pointY 100 at 1.5 starts at (100 + 54) × 1.5 = 231.
				if (displayMetrics.heightPixels == 854) {
					if (x >= DettolConst.pointX[z] * multiple
							&& x <= DettolConst.pointX[z] * multiple
									+ DettolConst.width[z] * multiple
							&& tempY >= (DettolConst.pointY[z] + 54)
									* multiple
							&& tempY <= (DettolConst.pointY[z] + 54) * multiple
									+ DettolConst.height[z] * multiple) {

						coverAnimation.randomImage(z);
						disableButtons();

					}
				} else {
					if (x >= DettolConst.pointX[z] * multiple
							&& x <= DettolConst.pointX[z] * multiple
									+ DettolConst.width[z] * multiple
							&& tempY >= DettolConst.pointY[z] * multiple
							&& tempY <= DettolConst.pointY[z] * multiple
									+ DettolConst.height[z] * multiple) {

						coverAnimation.randomImage(z);
						disableButtons();


					}
				}

			}
		}
	}

	/**
	 * when phone at landscape,move x axis,pointx,pointy is picture left up
	 * corner point coordinate.
	 * 
	 * @param multiple
	 *            = 1.5,1,0.65
	 */
	public void changeHView(float multiple, int x, int y) {

		// Uses the same scale-to-index mapping as changeView. qx subtracts the board's left
		// offset, and t adds the content view's top, because touches delivered to the activity are
		// measured from the window rather than from the content area.
		int q = 0;
		if (multiple == 1.5) {
			q = 2;
		} else if (multiple == 1.0f) {
			q = 1;

		} else if (multiple == 0.65) {
			q = 0;
		}
		int qx = x - DrawThread.H_B100_LEFT[q];
		int t = DrawThread.H_B100_TOP[q]+ getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
		if (y - t >= 0) {

			float tempY = y - t;
			for (int z = 0; z < DettolConst.pointX.length; z++) {
				if (displayMetrics.widthPixels == 854) {
					// The board is drawn 54 pixels further right on 854-pixel-wide screens, so 54 is
					// added unscaled. For example pointX 100 at 0.65 gives a left edge of 65 + 54 = 119.
					if (qx >= DettolConst.pointX[z] * multiple + 54
							&& qx <= DettolConst.pointX[z] * multiple + 54
									+ DettolConst.width[z] * multiple
							&& tempY >= DettolConst.pointY[z] * multiple
							&& tempY <= DettolConst.pointY[z] * multiple
									+ DettolConst.height[z] * multiple) {

						coverAnimation.randomImage(z);
						disableButtons();


					}
				} else {
					if (qx >= DettolConst.pointX[z] * multiple
							&& qx <= DettolConst.pointX[z] * multiple
									+ DettolConst.width[z] * multiple
							&& tempY >= DettolConst.pointY[z] * multiple
							&& tempY <= DettolConst.pointY[z] * multiple
									+ DettolConst.height[z] * multiple) {

						coverAnimation.randomImage(z);
						disableButtons();


					}
				}

			}
		}

	}

	/**
	 * when display was rotated, the layout is rebuilt for the new
	 * orientation, unless the menu drawer is open, which keeps portrait.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Open dialogs are dismissed first, since the layout beneath them is about to be replaced.
		super.onConfigurationChanged(newConfig);
		
		if(inst_dialog!=null && inst_dialog.isShowing()){
			inst_dialog.dismiss();
		}

		if(add_dialog!=null && add_dialog.isShowing()){
			add_dialog.dismiss();
		}
		
		// If the drawer is open, the screen is locked to portrait and the layout is kept; the
		// drawer listener switches back to sensor orientation once the drawer settles closed.
		// Otherwise the init method for the new orientation rebuilds everything.
		if(mDrawerLayout!=null && mDrawerLayout.isDrawerOpen(menuLayout))
		{
			super.onConfigurationChanged(newConfig);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else
		{
			int ori = newConfig.orientation;
			if (ori == Configuration.ORIENTATION_LANDSCAPE) {
	
				initHorizontal();
	
			} else if (ori == Configuration.ORIENTATION_PORTRAIT) {
	
				initVertical();
			}

		}
			
	}

	/**
	 * forwards results to the menu when the drawer is open, or to the add
	 * image dialog when it is showing. when the moments activity returns
	 * RESULT_OK, the add image dialog is shown so the user can create a
	 * new moment.
	 */
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mDrawerLayout and menuLayout are the ones built by initVertical.
		if(mDrawerLayout.isDrawerOpen(menuLayout))
		{
			if(onMenuLister!=null)
			{
				onMenuLister.onActivityResult(this, requestCode, resultCode, data);
			}
		}
		else if(add_dialog.isShowing())
		{
			((View_Add_Image) add_dialog.getContentView()).onActivityResult(requestCode, resultCode, data);

		}
		else
		{
			if (requestCode == ADD_MOMENTS) {
				if (resultCode == Activity.RESULT_OK) {
					if(!add_dialog.isShowing())
						add_dialog.show();
				}
			}


		}
	}

	/*
	 * when activity was stopped, the cover image animation is removed from
	 * the layout.
	 */
	@Override
	public void onStop() {

		super.onStop();
		
		((ViewGroup) findViewById(R.id.root)).removeView(coverAnimation);
		// Closes the analytics session opened in onStart.
		FlurryAgent.onEndSession(this);

	}

	/**
	 * recycles the shared bitmap and dismisses the add image dialog.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		// The bitmap is recycled only if it exists and has not been recycled yet; the static field
		// is then cleared for every user of this class.
		if (b100!=null && !b100.isRecycled()) {
			b100.recycle();
		}

		b100 = null;
		if(add_dialog!=null)
			add_dialog.dismiss();

		super.onDestroy();
	}

	/**
	 * if data was exit in SQLite, add image address and image name after getting
	 * them.
	 */
	public  void getPhotos(){
		
		// Rebuilds dataLists from the saved-photo table. Column 2 is the url, 3 the thumbnail and
		// 6 the operation. Rows whose operation is "op_delete" are skipped. Remote (http) rows set
		// hasData but are not added to dataLists.
		dataLists = new ArrayList<Map<String, Object>>();
		saved_photo_DB.openDB(this);
		// cleanData runs on the table before every query.
		saved_photo_DB.cleanData();
		saved_photo_DB.query();
		Cursor cursor = saved_photo_DB.cursor;
		if (null != cursor) {

			Map<String, Object> map = null;
			while (cursor.moveToNext()) {
				// Rows marked op_delete are skipped before hasData is set, so they never count as
				// data.
				if(cursor.getString(6).equals("op_delete"))
					continue;
				hasData = true;
				map = new HashMap<String, Object>();
				map.put("thumbs", cursor.getString(3));
				map.put("url", cursor.getString(2));
				map.put("oprate", cursor.getInt(6));

				// Remote rows count toward hasData but are left out of the cover list.
				if (cursor.getString(2).startsWith("http")) {

				} else {
					// A local path whose file is gone resets syn_time to 0, calls deletedata,
					// empties dataLists and stops reading, so no local photos are shown.
					if (new File(cursor.getString(2)).exists()) {
						if(!cursor.getString(6).equals("op_delete"))
							dataLists.add(map);
					} else {
						PreferenceManager.getDefaultSharedPreferences(MainVerticalActivity.this).edit().putLong("syn_time", 0).commit();
						saved_photo_DB.deletedata();
						dataLists.clear();
						break;
					}
				}
			}
			saved_photo_DB.closeCursor();
			saved_photo_DB.closeDB();
		} else {
			saved_photo_DB.closeDB();
		}
	}
	
	/**
	 * Reports the value "1" through the inherited Statistics method.
	 */
	public void WEEK_5_ACCESS(){
		Statistics("1");
	}
	
}
