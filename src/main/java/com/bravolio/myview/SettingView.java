/*
 * Runs a settings panel inside the drawer's menu container. It shows three stored switches
 * (notice, music, upload) as on/off buttons and lets the user replace the head photo from the
 * camera or the gallery. Photo picks start through the host activity. Their results come back
 * through menuLister's onActivityResult, where a worker thread decodes the image, scales it and
 * writes it to PHOTO_DIR/my_head_icon.jpg, then signals 1001 so onHanlder shows it. Confirming
 * saves the switches, registers or stops push, and uploads the photo only when a new one was
 * shown. mCurrentPhotoFile, headBitmap and dialog are shared between the UI thread, worker threads
 * and the upload task.
 */
package com.bravolio.myview;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bravolio.MainVerticalActivity;
import com.bravolio.NetworkActivity;
import com.bravolio.R;
import com.bravolio.tools.DettolConstFunction;
import com.bravolio.tools.ImageLoader;
import com.bravolio.tools.ImageProcessor;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 * */
public class SettingView extends FrameLayout {
	private Button bt_back;
	private Button bt_ok;
	private TextView tv_tongzhi;
	private Button bt_tongzhi;
	private TextView tv_music;
	private Button bt_music;
	private TextView tv_photo;
	private Button bt_photo;
	private TextView tv_hetong;
	private View settingView;
	private DrawerLayout drawerLayout;
	private Context context;
	MainVerticalActivity mainVerticalActivity;
	private ViewGroup menuLayout;
	/**
	 * Pending switch states. Clicks change only these fields and the drawables; preferences are
	 * written on bt_ok. isUserPhotos becomes true once a new head photo is displayed, and it makes
	 * bt_ok upload the photo.
	 */
	private boolean isTongZhi, isMusicBg, isTongbu,isUserPhotos;
	
	private RelativeLayout menu_choose_layout;
	private ImageView iv_add_new, btn_camera, btn_gallery;
	private LinearLayout btn_transparent;
	private Button btn_cancel;
	/**
	 * Copied from the activity in init; height is the start offset of the chooser's slide-in.
	 */
	int width, height;
	private ImageView iv_user;
	/**
	 * Request codes. PHOTO_PICKED_WITH_DATA1 is used only for gallery picks from API 19; the other
	 * pick and crop starts use PHOTO_PICKED_WITH_DATA. onActivityResult sends CAMERA_WITH_DATA to
	 * the crop step.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	private static final int PHOTO_PICKED_WITH_DATA1 = 3025;
	private static final int CAMERA_WITH_DATA = 3023;
	ImageLoader imL;
	/**
	 * Rebuilt from PHOTO_DIR and tpname in several methods, so every capture, pick and crop reads
	 * and writes this one path.
	 */
	File mCurrentPhotoFile = null;// 照相机拍照得到的图片
	private static final File PHOTO_DIR = new File(
			Environment.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Set by the decode thread in onActivityResult, then shown and cleared by the 1001 branch of
	 * onHanlder.
	 */
	private Bitmap headBitmap = null;
	/**
	 * Target size of the stored head image: 200 x 200 pixels, with no regard to the source aspect
	 * ratio.
	 */
	private int outx = 200;
	private int outy = 200;
	/**
	 * Progress dialog shown while a pick result is processed. It is dismissed by the 1001 branch
	 * and by the upload task's callbacks.
	 */
	Dialog dialog;
	String tpname = "my_head_icon.jpg";

	public SettingView(MainVerticalActivity activity,
			DrawerLayout drawerLayout, ViewGroup menuLayout) {
		super(activity);
		this.drawerLayout = drawerLayout;
		this.menuLayout = menuLayout;
		this.context = activity;
		this.mainVerticalActivity = activity;
		init();
	}

	/**
	 * Binds the views before any state is read. Then it mirrors each stored flag into both its
	 * button drawable and its field, so the first click flips from the saved value. The
	 * ImageLoader shows the photo path saved by the last successful upload, with R.drawable.user
	 * as the placeholder.
	 */
	public void init() {
		settingView = ((LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.activity_setting, null);
		bt_back = (Button) settingView.findViewById(R.id.bt_back);
		bt_ok = (Button) settingView.findViewById(R.id.bt_ok);
		tv_tongzhi = (TextView) settingView.findViewById(R.id.tv_tongzhi);
		DettolConstFunction.setTextTypeface(context, tv_tongzhi);
		bt_tongzhi = (Button) settingView.findViewById(R.id.bt_tongzhi);
		tv_music = (TextView) settingView.findViewById(R.id.tv_music);
		DettolConstFunction.setTextTypeface(context, tv_music);
		bt_music = (Button) settingView.findViewById(R.id.bt_music);
		tv_photo = (TextView) settingView.findViewById(R.id.tv_photo);
		DettolConstFunction.setTextTypeface(context, tv_photo);
		bt_photo = (Button) settingView.findViewById(R.id.bt_photo);
		tv_hetong = (TextView) settingView.findViewById(R.id.tv_hetong);
		DettolConstFunction.setTextTypeface(context, tv_hetong);
		btn_transparent = (LinearLayout) settingView
				.findViewById(R.id.btn_transparent);

		btn_cancel = (Button) settingView.findViewById(R.id.btn_cancel);

		menu_choose_layout = (RelativeLayout) settingView
				.findViewById(R.id.menu_choose_layout);

		btn_camera = (ImageView) settingView.findViewById(R.id.btn_camera);
		btn_gallery = (ImageView) settingView.findViewById(R.id.btn_gallery);
		iv_user = (ImageView) settingView.findViewById(R.id.iv_user);
		if (DettolConstFunction.getIsNotice(context)) {
			bt_tongzhi.setBackgroundResource(R.drawable.on);
			isTongZhi = true;
		} else {
			bt_tongzhi.setBackgroundResource(R.drawable.off);
			isTongZhi = false;
		}

		if (DettolConstFunction.getIsPlayMusic(context)) {
			bt_music.setBackgroundResource(R.drawable.on);
			isMusicBg = true;
		} else {
			bt_music.setBackgroundResource(R.drawable.off);
			isMusicBg = false;
		}

		if (DettolConstFunction.getIsUpload(context)) {
			bt_photo.setBackgroundResource(R.drawable.on);
			isTongbu = true;
		} else {
			bt_photo.setBackgroundResource(R.drawable.off);
			isTongbu = false;
		}
		iv_add_new = (ImageView) settingView.findViewById(R.id.iv_add_new);
		imL=new ImageLoader(context);
		imL.setRunning(true);
		imL.DisplayImage(PreferenceManager.getDefaultSharedPreferences(context).getString("saved_path", ""), (ImageView) settingView.findViewById(R.id.iv_user), R.drawable.user);

		bt_back.setOnClickListener(my_click);
		bt_tongzhi.setOnClickListener(my_click);
		bt_music.setOnClickListener(my_click);
		bt_photo.setOnClickListener(my_click);
		tv_hetong.setOnClickListener(my_click);
		iv_add_new.setOnClickListener(my_click);
		btn_cancel.setOnClickListener(my_click);
		btn_camera.setOnClickListener(my_click);
		btn_gallery.setOnClickListener(my_click);
		bt_ok.setOnClickListener(my_click);
		width = mainVerticalActivity.WIDTH;
		height = mainVerticalActivity.HEIGHT;

		this.addView(settingView);
		// Registers menuLister with the activity. Its onHanlder and onActivityResult process the
		// handler messages and photo results for this view.
		mainVerticalActivity.setOnMenuLister(menuLister);
	}

	/**
	 * One listener for every clickable view, dispatching on the view id.
	 */
	private OnClickListener my_click = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_back:
				// Replaces this panel in the menu container with the activity's own menu view.
				menuLayout.removeAllViews();
				menuLayout.addView(mainVerticalActivity.menuView);
				break;
			case R.id.bt_ok:
				// The dialog is shown on the UI thread and the saving runs on a plain thread. That
				// thread posts 1002 with the dialog when it is done.
				final ProgressDialog pDialog = new ProgressDialog(
						mainVerticalActivity);
				pDialog.setTitle("保存数据中");
				pDialog.setMessage("请稍后...");
				pDialog.show();
				new Thread() {
					@Override
					public void run() {
						// toNextActivity only starts an AsyncTask, so the upload can still be
						// running after 1002 has closed the drawer.
						if(isUserPhotos){
						toNextActivity();}
						
						if (isTongZhi) {
							DettolConstFunction.setIsNotice(context, true);
							JPushInterface.init(mainVerticalActivity);
							// The push alias is the device's ANDROID_ID. The callback ignores the
							// result, so a failed alias registration goes unreported.
							JPushInterface
									.setAlias(mainVerticalActivity,
											android.provider.Settings.Secure
													.getString(
															mainVerticalActivity
																	.getContentResolver(),
															android.provider.Settings.Secure.ANDROID_ID),
											new TagAliasCallback() {

												@Override
												public void gotResult(
														int arg0, String arg1,
														Set<String> arg2) {
												}

											});
						} else {
							DettolConstFunction.setIsNotice(context, false);
							JPushInterface.init(mainVerticalActivity);
							JPushInterface.stopPush(mainVerticalActivity);
						}
						DettolConstFunction.setIsPlayMusic(context, isMusicBg);
						DettolConstFunction.setIsUpload(context, isTongbu);
						// pDialog travels as msg.obj. The 1002 branch of onHanlder casts it back
						// and dismisses it.
						Message msg = Message.obtain(
								mainVerticalActivity.handler, 1002, pDialog);
						msg.sendToTarget();
					}
				}.start();
				break;
			case R.id.iv_add_new:
				// The overlay and chooser are made visible first, then the chooser slides from
				// translationY = height to 0 over 500 ms. With a height of 1920, it starts 1920 px
				// below its resting place.
				btn_transparent.setVisibility(View.VISIBLE);
				menu_choose_layout.setVisibility(View.VISIBLE);
				if (menu_choose_layout.getVisibility() == View.VISIBLE) {
					AnimatorSet set = new AnimatorSet();
					set.playTogether(ObjectAnimator.ofFloat(menu_choose_layout,
							"translationY", new float[] { height, 0 }));
					set.setDuration(500l).start();
				}
				break;
			case R.id.bt_tongzhi:
				// The switch cases only flip the field and the drawable; nothing is persisted
				// until bt_ok.
				if (isTongZhi) {
					bt_tongzhi.setBackgroundResource(R.drawable.off);
					isTongZhi = false;
				} else {
					bt_tongzhi.setBackgroundResource(R.drawable.on);
					isTongZhi = true;
				}
				break;
			case R.id.bt_music:
				if (isMusicBg) {
					bt_music.setBackgroundResource(R.drawable.off);
					isMusicBg = false;
				} else {
					bt_music.setBackgroundResource(R.drawable.on);
					isMusicBg = true;
				}
				break;
			case R.id.bt_photo:
				if (isTongbu) {
					bt_photo.setBackgroundResource(R.drawable.off);
					isTongbu = false;
				} else {
					bt_photo.setBackgroundResource(R.drawable.on);
					isTongbu = true;
				}
				break;
			case R.id.tv_hetong:
				// Opens the terms page in NetworkActivity, passing the page as the url and title
				// extras.
				Intent intent = new Intent(context, NetworkActivity.class);
				intent.putExtra("url",
						"http://app.example/home/app/l.html");
				intent.putExtra("title", "用户条款");
				context.startActivity(intent);
				break;

			case R.id.btn_cancel:// 隐藏
				// Slides the chooser down by its own height. Both views become GONE only in
				// onAnimationEnd, so they stay on screen while the animation runs.
				AnimatorSet set = new AnimatorSet();
				set.playTogether(ObjectAnimator.ofFloat(menu_choose_layout,
						"translationY",
						new float[] { 0, menu_choose_layout.getHeight() }));
				set.setDuration(500l).start();
				set.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						btn_transparent.setVisibility(View.GONE);
						menu_choose_layout.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}
				});

				break;
			case R.id.btn_camera:// 拍照
				onTakePhotoClick(null);
				break;
			case R.id.btn_gallery://相册
				onSelectPhotoClick(null);

				break;

			default:
				break;
			}
		}
	};

	/* 点击拍照按钮 */
	public void onTakePhotoClick(View view) {
		// Hides only the dim overlay. menu_choose_layout keeps its visibility.
		btn_transparent.setVisibility(View.GONE);
		doTakePhoto();
	}

	/* 点击选取照片 */
	public void onSelectPhotoClick(View view) {
		btn_transparent.setVisibility(View.GONE);
		doPickPhotoFromGallery();
	}

	/* 点击拍照 */
	public void doTakePhoto() {
		try {
			// The camera writes straight into the shared file through EXTRA_OUTPUT. The result
			// uses PHOTO_PICKED_WITH_DATA, so it goes directly to decoding rather than to the crop
			// step.
			mCurrentPhotoFile = new File(PHOTO_DIR, tpname);
			Intent intent = getTakePickIntent(mCurrentPhotoFile);

			mainVerticalActivity.startActivityForResult(intent,
					PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mainVerticalActivity, R.string.cannot_select_img,
					Toast.LENGTH_LONG).show();
		}
	}

	/* 从相册选取 */
	public void doPickPhotoFromGallery() {
		// If no app can handle the pick intent, the user sees a toast and nothing else changes.
		try {
			final Intent intent = getPhotoPickIntent();
			// Below API 19 and from 19 on, the request codes differ: from 19 on, onActivityResult
			// takes the picked image from where the result points.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				mainVerticalActivity.startActivityForResult(intent,
						PHOTO_PICKED_WITH_DATA);
			} else {
				mainVerticalActivity.startActivityForResult(intent,
						PHOTO_PICKED_WITH_DATA1);
			}

		} catch (ActivityNotFoundException e) {
			Toast.makeText(mainVerticalActivity, R.string.image_not_found,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a capture intent that tells the camera app to save the full image to f rather than
	 * return a thumbnail.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * A crop ratio of 100:100 asks the crop tool for a square.
	 */
	static int aspectX = 100;// 裁剪框的X比例
	static int aspectY = 100;// 裁剪框的Y比例

	/** 构建从相册选取并裁剪图片的Intent **/
	public Intent getPhotoPickIntent() {
		// The shared file is created empty so the picker's crop can write to the EXTRA_OUTPUT URI.
		// Failure to create it is only logged.
		mCurrentPhotoFile = new File(PHOTO_DIR, tpname);
		try {
			mCurrentPhotoFile.createNewFile();
			Log.e("getPhotoPickIntent", "*****" + mCurrentPhotoFile.getPath());
		} catch (IOException e) {
			Log.e("getPhotoPickIntent", "********" + e.getMessage());
			e.printStackTrace();
		}
		Uri tempImageUri = Uri.fromFile(mCurrentPhotoFile);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");

		// Asks for a square JPEG crop written to the file. With return-data false, no bitmap comes
		// back in the result intent.
		intent.putExtra("crop", "true");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("return-data", false);
		return intent;
	}

	/**
	 * 调用图片剪辑程序
	 */

	protected void doCropPhoto(File f) {
		// Any exception, including one raised while copying the image, ends in a toast.
		// runOnUiThread casts getContext() to Activity, which holds because the constructor is
		// given the activity.
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			mainVerticalActivity.startActivityForResult(intent,
					PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			((Activity) this.getContext()).runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, R.string.image_not_found,
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * 调用图片剪辑程序
	 */
	protected void doCropPhoto(Uri uri) {
		// Same as the File overload, but for an image already given as a Uri.
		try {
			// 启动gallery去剪辑这个照片
			Intent intent = getCropImageIntent(uri);
			mainVerticalActivity.startActivityForResult(intent,
					PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			((Activity) this.getContext()).runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(context, R.string.image_not_found,
							Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	public Intent getCropImageIntent(Uri photoUri) {
		// Copies the image at photoUri into the shared file by decoding it and saving it again as
		// JPEG. The crop intent then reads and writes that same file. When photoUri is the shared
		// file itself, as on the camera path, the file is rewritten in place.
		mCurrentPhotoFile = new File(PHOTO_DIR, tpname);
		try {
			mCurrentPhotoFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			InputStream is = context.getContentResolver().openInputStream(
					photoUri);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			saveBitmap(mCurrentPhotoFile, bitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Uri tempImageUri = Uri.fromFile(mCurrentPhotoFile);
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(tempImageUri, "image/*");

		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);

		intent.putExtra("return-data", false);
		return intent;
	}

	/** 保存bitmap图片到文件 **/
	public void saveBitmap(File mCurrentPhotoFile, Bitmap bm) {
		// Writes bm as JPEG at quality 100, then flushes and closes. IO errors are printed and not
		// rethrown.
		try {
			mCurrentPhotoFile.createNewFile();
		} catch (IOException e) {
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(mCurrentPhotoFile);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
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

	// 上传头像及用户信息：传入5个字段
	public void toNextActivity() {
		// The upload URL carries the saved id, name, phone and email, each URL-encoded as UTF-8,
		// plus ext. ext is the path after its last dot: for ".../my_head_icon.jpg" it is "jpg".
		// The photo file itself is sent by post.
		new AsyncTask() {
			@Override
			protected Boolean doInBackground(Object... params) {
				SharedPreferences sp = PreferenceManager
						.getDefaultSharedPreferences(context);
				String json_str = null;
				try {
					json_str = post(
							mCurrentPhotoFile.getAbsolutePath(),
							"http://app.example/home/app/register.php?uid="
									+ URLEncoder.encode(sp.getString("saved_id", ""), "UTF-8")
									+ "&u="
									+ URLEncoder.encode(sp.getString("saved_name", ""), "UTF-8")
									+ "&m="
									+ URLEncoder.encode(sp.getString(
											"saved_phone",
											""), "UTF-8")
									+ "&e="
									+ URLEncoder.encode(sp.getString(
											"saved_email",
											""), "UTF-8")
									+ "&ext="
									+ mCurrentPhotoFile
											.getAbsolutePath()
											.substring(
													mCurrentPhotoFile
															.getAbsolutePath()
															.lastIndexOf(".") + 1));
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// json_str stays null only when post threw. In that case the dialog is closed and
				// a connection-failure toast appears.
				if (json_str == null) {
					mainVerticalActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
							Toast.makeText(context, R.string.connect_failed, Toast.LENGTH_SHORT)
									.show();
						}
					});
				} else {
					try {
						final JSONObject jss = new JSONObject(json_str);
						// A positive code stores user.photo as saved_path, so the next init shows
						// the uploaded image. Otherwise the server's msg is shown. JSON errors are
						// only printed, and the dialog then stays open.
						if (jss.getInt("code") > 0) {
							JSONObject jso_u = jss.getJSONObject("user");

							SharedPreferences.Editor edit = PreferenceManager
									.getDefaultSharedPreferences(context).edit();
							edit.putString("saved_path",
									jso_u.getString("photo"));
							edit.commit();

							mainVerticalActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
								}
							});
						} else {
							mainVerticalActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dialog.dismiss();
									try {
										Toast.makeText(context,
												jss.getString("msg"),
												Toast.LENGTH_SHORT).show();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Returns null even though the method is declared to return Boolean; nothing reads
				// the result.
				return null;
			}
		}.execute((Object[]) null);
	}

	public String post(String pathToOurFile, String urlServer)
			throws ClientProtocolException, IOException, JSONException {
		// Sends one multipart part named "file" over HTTP/1.1. The body comes back as a UTF-8
		// string, or as "" when the response has no entity.
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);

		HttpPost httppost = new HttpPost(urlServer);

		File file = new File(pathToOurFile);

		MultipartEntity mpEntity = new MultipartEntity();
		ContentBody cbFile = new FileBody(file);
		mpEntity.addPart("file", cbFile);

		httppost.setEntity(mpEntity);
		Log.d("aa",
				"executing request "
						+ httppost.getRequestLine());
		try {
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();

			Log.d("aa", response.getStatusLine()
					.toString());
			String json = "";
			if (resEntity != null) {
				json = EntityUtils.toString(resEntity, "utf-8");
			}
			if (resEntity != null) {
				resEntity.consumeContent();
			}
			return json;
		} finally {
			// The connection manager is shut down in finally, so it is released even when execute
			// throws. The exception still reaches toNextActivity.
			httpclient.getConnectionManager().shutdown();
		}
	}

	@SuppressWarnings("deprecation")
	private MainVerticalActivity.OnMenuLister menuLister = new MainVerticalActivity.OnMenuLister() {
		@Override
		public void onHanlder(Message msg) {
			// 1001 is sent by the decode thread. When a bitmap is ready, it stops the loader
			// started in init and shows the new image. It also sets isUserPhotos so bt_ok uploads
			// it, and clears headBitmap. The dialog is closed even when no image was produced.
			if (msg.what == 1001) {
				if (headBitmap != null) {
					if(imL!=null){
					imL.setRunning(false);}
					iv_user.setImageBitmap(headBitmap);
					isUserPhotos=true;
					headBitmap = null;
				}
				if (dialog != null) {
					dialog.dismiss();
				}
			} else if (msg.what == 1002) {
				// 1002 comes from the bt_ok thread. It closes the saving dialog and then the
				// drawer.
				final ProgressDialog pDialog = (ProgressDialog) msg.obj;
				pDialog.dismiss();
				drawerLayout.closeDrawer(menuLayout);
			}
		}

		@Override
		public void onActivityResult(Activity activity, int requestCode,
				int resultCode, Intent data) {
			// A cancelled or failed pick or capture leaves everything
			// unchanged. The path is rebuilt because every flow writes to the same
			// PHOTO_DIR/my_head_icon.jpg, so each new photo overwrites the last.
			if (resultCode == Activity.RESULT_OK) {
				mCurrentPhotoFile = new File(PHOTO_DIR, tpname);
				switch (requestCode) {
				case PHOTO_PICKED_WITH_DATA:
				case PHOTO_PICKED_WITH_DATA1:

					// Not cancelable: the only way it closes is the 1001 message, which the thread
					// below always sends.
					dialog = ProgressDialog.show(context,
							context.getString(R.string.loading),
							context.getString(R.string.waiting_please));
					dialog.setCancelable(false);
					new Thread() {
						public void run() {
							Log.e("",
									"mCurrentPhotoFile="
											+ (mCurrentPhotoFile == null));
							// If the file is missing, no bitmap is made, but 1001 is still sent so
							// the dialog closes.
							if (mCurrentPhotoFile.exists()) {

								// From API 19 the picker ignores the crop extras: the picked image
								// is where the result points, and the file is left as it was.
								if (requestCode == PHOTO_PICKED_WITH_DATA1 && data != null
										&& data.getData() != null) {
									try {
										headBitmap = ImageProcessor.decodeUri(context, data.getData(), 300);
									} catch (FileNotFoundException e) {
										e.printStackTrace();
									}
								} else {
									headBitmap = DettolConstFunction.getBitmap(
											mCurrentPhotoFile.getPath(), context,
											300);
								}

								// Forces the image to outx x outy (200 x 200). The scaled JPEG
								// then overwrites the shared file, so the upload sends the scaled
								// version.
								headBitmap = Bitmap.createScaledBitmap(
										headBitmap, outx, outy, true);
								try {
									FileOutputStream out = new FileOutputStream(mCurrentPhotoFile);
									headBitmap.compress(Bitmap.CompressFormat.JPEG,
											100, out);
									out.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							mainVerticalActivity.handler.sendEmptyMessage(1001);
						}
					}.start();
					break;
				case CAMERA_WITH_DATA:
					// After a capture, this starts the crop step on the captured file. The crop's
					// result comes back as PHOTO_PICKED_WITH_DATA.
					doCropPhoto(mCurrentPhotoFile);
					break;
				}
			}
		}
	};
}
