/*
 * Runs the sign-up screen: it checks the typed name, phone, e-mail and password, lets the user
 * shoot or pick a head icon, uploads the form with the image as a multipart POST, and on success
 * logs in with the same name and password before opening the main screen. Every assignment to
 * mCurrentPhotoFile points at the same fixed file in the camera folder, so the camera, gallery,
 * crop and default-icon paths all overwrite one image, which is the one uploaded and then deleted
 * in onDestroy. A camera shot goes to cropping, and the crop result comes back as
 * PHOTO_PICKED_WITH_DATA. That result is scaled on a worker thread and shown through the handler's
 * message 1001. Network work runs off the main thread, and every screen update is posted back with
 * runOnUiThread. The fields name, phone, email and password are filled when the form is checked
 * and read later by post and login.
 */
package com.bravolio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolio.tools.DettolConst;
import com.bravolio.tools.DettolConstFunction;
import com.flurry.android.FlurryAgent;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {

	private Button bt_back;
	private Button bt_login;
	private Button btn_cancel;
	private ImageView iv_add_new;
	private EditText et_name, et_phone, et_email, et_password;
	private String name, phone, email, password;
	/**
	 * Starts false, so sign-up is refused until iv_accept0 has been tapped an odd number of times.
	 */
	private boolean isAgree;
	/**
	 * Full-screen layer shown behind the photo menu; its touch listener swallows touches so views
	 * underneath can't be used while the menu is up.
	 */
	private ViewGroup btn_transparent;
	private ViewGroup menu_choose_layout;
	/**
	 * Screen size read in init; height is the distance the photo menu starts below its resting
	 * place when it slides in.
	 */
	int height,width;
	private ImageView iv_accept0;
	private Context context;
	/**
	 * Fixed folder on external storage that holds the icon file; init creates it, and the mkdirs
	 * result is not checked.
	 */
	private static final File PHOTO_DIR = new File(Environment
			.getExternalStorageDirectory() + "/DCIM/Camera");
	/**
	 * Camera capture request; its result is sent on to cropping rather than used directly.
	 */
	private static final int CAMERA_WITH_DATA = 3023;
	/**
	 * Shared by the pre-KitKat gallery picker, which crops through its extras, and by the crop
	 * intent; either result is the final image that the loading thread scales.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 3021;
	/**
	 * KitKat-and-later gallery pick; it returns a content Uri that must be copied into the fixed
	 * file and then cropped.
	 */
	private static final int PHOTO_PICKED_WITH_DATA1 = 3025;
	// 输出的照片的大小以及其他设定
	static int aspectX = 100;
	static int aspectY = 100;
	/**
	 * The final icon is forced to 200 x 200 pixels before upload, whatever the size of the source
	 * image.
	 */
	private int outx = 200;
	private int outy = 200;
	/**
	 * Written on worker threads and read by the handler on the main thread.
	 */
	private Bitmap headBitmap = null;
	/**
	 * Null until a photo path runs or sign-up makes the default icon; its path is the file
	 * uploaded in toNextActivity.
	 */
	File mCurrentPhotoFile = null;
	/**
	 * One fixed name, so each new photo replaces the previous one instead of adding a file.
	 */
	String tpname = "my_head_icon.jpg";
	private ImageView head_icon;
	/**
	 * Progress dialog shown while a PHOTO_PICKED_WITH_DATA result is processed; the handler
	 * dismisses it.
	 */
	Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		init();
	}

	private void init() {
		context = this;
		PHOTO_DIR.mkdirs();
		DettolConstFunction.setTextTypeface(this, (TextView) findViewById(R.id.tv_login));
		bt_back = (Button) findViewById(R.id.bt_back);
		bt_login = (Button) findViewById(R.id.bt_login);
		iv_add_new = (ImageView) findViewById(R.id.iv_add_new);
		bt_login.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		iv_add_new.setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_email = (EditText) findViewById(R.id.et_email);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		head_icon = (ImageView) findViewById(R.id.iv_user);
		
		iv_accept0 = (ImageView) findViewById(R.id.iv_accept0);
		btn_transparent = (ViewGroup) findViewById(R.id.btn_transparent);
		btn_transparent.setFocusable(true);
		btn_transparent.setFocusableInTouchMode(true);
		// Returning true consumes every touch event that reaches the overlay.
		btn_transparent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		menu_choose_layout = (ViewGroup) findViewById(R.id.menu_choose_layout);
		// Hidden at start; tapping iv_add_new shows it with a slide-in.
		menu_choose_layout.setVisibility(View.GONE);
		btn_cancel.setOnClickListener(this);
		iv_accept0.setOnClickListener(this);
		WindowManager wm = getWindowManager();
		width = wm.getDefaultDisplay().getWidth();// 获取屏幕分辨率宽度
		height = wm.getDefaultDisplay().getHeight();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_back:
			Intent intent = new Intent(SignUpActivity.this,
					EmailLoginActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.bt_login: //获取输入框里的内容
			name = et_name.getText().toString().trim();
			phone = et_phone.getText().toString().trim();
			email = et_email.getText().toString().trim();
			password = et_password.getText().toString().trim();
			// Length is counted in bytes of the default charset (UTF-8 on Android), not in
			// characters, so with UTF-8 a two-character Chinese name is 6 bytes and passes while
			// "abcde" (5 bytes) fails.
			if (name.getBytes().length < 6 || name.getBytes().length > 20) {//检测名字的长度
				Toast.makeText(this, R.string.wrong_username,
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (phone.length() == 0) {//检查手机号码的长度
				Toast.makeText(this, R.string.wrong_phone_num,
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (!DettolConstFunction.isEmail(email)) {//检查电子邮件格式是否正确
				Toast.makeText(this, R.string.wrong_email, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (password.getBytes().length < 6
					|| password.getBytes().length > 20) { //检查密码长度
				Toast.makeText(this, R.string.wrong_password,
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs before the agreement check, so a refused attempt still writes the default icon;
			// later attempts skip this because mCurrentPhotoFile is no longer null.
			if(mCurrentPhotoFile == null){ //如果用户不选择自己的头像就采用系统的默认头像
				createDefaultIcon();
			}
			if(!isAgree){//这里强调需要用户同意用户条款
				Toast.makeText(this, R.string.mustAgree, Toast.LENGTH_SHORT).show();
				break;
			}
			try{
				// A break inside the try leaves the switch; reaching the empty catch means the
				// name did not parse as an int, and control falls through to the upload.
				Integer.parseInt(name); //不允许注册的账号用户名全部是数字
				Toast.makeText(this, R.string.wrong_username_allnum, Toast.LENGTH_SHORT).show();
				break;
			}catch(NumberFormatException e){
				
			}
			toNextActivity();  //上面检测全部通过进入下一步。
			break;
		// Flips the agreement flag and swaps the drawable so the check mark matches the state.
		case R.id.iv_accept0:
			if(isAgree){
				isAgree = false;
				iv_accept0.setBackgroundResource(R.drawable.accept0);
			}else{
				isAgree = true;
				iv_accept0.setBackgroundResource(R.drawable.accept1);
			}
			break;
		// Shows the overlay and the menu, then slides the menu from the screen height up to its
		// place over 500 ms.
		case R.id.iv_add_new:
			btn_transparent.setVisibility(View.VISIBLE);
			menu_choose_layout.setVisibility(View.VISIBLE);
			if (menu_choose_layout.getVisibility() == View.VISIBLE) {
				AnimatorSet set = new AnimatorSet();
				set.playTogether(ObjectAnimator.ofFloat(menu_choose_layout,
						"translationY", height, 0));
				set.setDuration(500).start();
			}
			break;
		case R.id.btn_cancel:
			// Slides the menu down by its own height; both views are hidden only in
			// onAnimationEnd, so they stay visible while the animation plays.
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(menu_choose_layout,
					"translationY", 0, menu_choose_layout.getHeight()));
			set.setDuration(500).start();
			set.addListener(new Animator.AnimatorListener() {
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
		}
	}

	/**
	 * Shows a progress dialog with no title or text, then runs the upload and any login on an
	 * AsyncTask background thread; doInBackground always returns null, and every result is
	 * reported through runOnUiThread, which also dismisses the dialog.
	 */
	public void toNextActivity() {
		//将用户信息和头像上传到服务器进行注册
		final ProgressDialog di = ProgressDialog.show(this, "", "", true);
		AsyncTask task = new AsyncTask() {

			@Override
			protected Boolean doInBackground(Object[] params) {

				String data = null;
				try {
					// The ext query value is the text after the last dot in the path; for
					// ".../my_head_icon.jpg" it is "jpg", even when the default icon was written
					// as PNG data.
					data = post(
							mCurrentPhotoFile.getAbsolutePath(),
							"http://signup-service.example/home/Dettol/register.php?ext="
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
				final JSONObject jss;
				// Null only when post threw; an empty reply comes back as "", fails to parse below
				// and lands in the JSONException branch that shows connect_failed.
				if (data == null)
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							di.dismiss();
							Toast.makeText(SignUpActivity.this,
									R.string.connect_failed, Toast.LENGTH_SHORT)
									.show();
						}
					});
				else {
					try {
						jss = new JSONObject(data);
						int code = jss.getInt("code");
						// A positive code means the account was created; login then runs on this
						// same background thread because it does blocking network I/O and
						// dismisses the dialog itself.
						if (code > 0) {
							//如果上面上传是成功的，就马上进行登入，进入下一步的登入操作
							login(di);
						} else {
							// A zero or negative code shows the server's own msg text.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									di.dismiss();
									try {
										Toast.makeText(SignUpActivity.this,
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
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								di.dismiss();
								Toast.makeText(SignUpActivity.this,
										R.string.connect_failed, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				}

				return null;
			}

		};
		task.execute(new Object[] {});
	}

	/**
	 * Offers a light-themed list built from R.array.choices; index 0 takes a photo only when
	 * external storage is mounted, index 1 opens the gallery, and any other index does nothing.
	 */
	public void getHeadIcon() {

		Context dialogContext = new ContextThemeWrapper(this,
				android.R.style.Theme_Light);
		String[] choices = getResources().getStringArray(R.array.choices);
		ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);

		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle(R.string.select_icon);
		builder.setSingleChoiceItems(adapter, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							// 判断存储卡是否可以用，可用进行存储
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								doTakePhoto();
							} else {
								Toast.makeText(SignUpActivity.this,
										R.string.sd_not_found,
										Toast.LENGTH_SHORT).show();
							}
							break;
						case 1:
							doPickPhotoFromGallery();
							break;
						}
					}
				});
		builder.setNegativeButton(R.string.back,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * Hides only the touch-blocking layer before opening the camera; menu_choose_layout keeps its
	 * visibility.
	 */
	public void onTakePhotoClick(View v) {
		btn_transparent.setVisibility(View.GONE);
		doTakePhoto();
	};

	public void onSelectPhotoClick(View v) {
		btn_transparent.setVisibility(View.GONE);
		doPickPhotoFromGallery();
	}

	/**
	 * The camera writes its full-size image straight into the fixed file through EXTRA_OUTPUT, and
	 * the result returns under CAMERA_WITH_DATA.
	 */
	public void doTakePhoto() {
		try {
			mCurrentPhotoFile = new File(PHOTO_DIR, tpname);
			final Intent intent = getTakePickIntent(mCurrentPhotoFile);
			SignUpActivity.this.startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {

			Toast.makeText(this, R.string.cannot_select_img, Toast.LENGTH_LONG)
					.show();
		}
	}

	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	public void doPickPhotoFromGallery() {
		try {
			final Intent intent = getPhotoPickIntent();
			// Below KitKat the GET_CONTENT picker honours the crop extras and writes into the
			// file, so its result is handled like a crop result; from KitKat on it returns a Uri
			// that is copied and cropped separately.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

				SignUpActivity.this.startActivityForResult(intent,
						PHOTO_PICKED_WITH_DATA);
			} else {
				SignUpActivity.this.startActivityForResult(intent,
						PHOTO_PICKED_WITH_DATA1);
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.image_not_found, Toast.LENGTH_LONG)
					.show();
		}
	}
	
	/**
	 * Decodes the bundled user drawable, scales it to outx by outy and writes it as PNG into the
	 * .jpg-named file, so an upload always has a file to send.
	 */
	public void createDefaultIcon(){
		mCurrentPhotoFile = new File(PHOTO_DIR, tpname);
		headBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user);
		headBitmap = Bitmap.createScaledBitmap(headBitmap, outx, outy, true);
		// A createNewFile failure is only printed; the FileOutputStream below makes the file on
		// its own when it can.
		if(!mCurrentPhotoFile.exists()){
			try {
				mCurrentPhotoFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			headBitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(mCurrentPhotoFile));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the empty target file first so the picker can write its cropped output into it
	 * through the file Uri.
	 */
	public Intent getPhotoPickIntent() {
		Uri tempImageUri = null;

		mCurrentPhotoFile = new File(PHOTO_DIR, tpname);
		try {
			mCurrentPhotoFile.createNewFile();
			Log.e("getPhotoPickIntent", "*****" + mCurrentPhotoFile.getPath());
		} catch (IOException e) {
			Log.e("getPhotoPickIntent", "********" + e.getMessage());
			e.printStackTrace();
		}

		tempImageUri = Uri.fromFile(mCurrentPhotoFile);
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		// These crop extras are read only by picker apps that support them; return-data false asks
		// for the image through the file rather than inside the result intent.
		intent.putExtra("crop", "true");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("return-data", false);
		return intent;

	}

	/**
	 * Builds "head" plus a timestamp in the pattern yyyy_MM_ddHHmmss plus ".jpg"; there is no
	 * separator between the day and the hour.
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd"
				+ "HHmmss");
		return "head" + dateFormat.format(date) + ".jpg";
	}

	/**
	 * Sends the camera file to cropping under PHOTO_PICKED_WITH_DATA so it joins the same final
	 * scaling path; catching Exception covers a missing crop activity as well as failures while
	 * building the intent.
	 */
	protected void doCropPhoto(File f) {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			Toast.makeText(this, R.string.image_not_found, Toast.LENGTH_LONG)
					.show();
		}
	}

	protected void doCropPhoto(Uri uri) {
		try {
			Intent intent = getCropImageIntent(uri);
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			// Called from the gallery result's worker thread: the Toast needs the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(SignUpActivity.this, R.string.image_not_found, Toast.LENGTH_LONG)
							.show();
				}
			});
		}
	}

	/**
	 * Decodes the source image and re-encodes it as JPEG into the fixed file, then asks a crop
	 * activity to read and overwrite that same file. For a camera shot the source and the target
	 * are the same file; this works because decoding finishes before saveBitmap truncates it.
	 */
	public Intent getCropImageIntent(Uri photoUri) {
		mCurrentPhotoFile = new File(PHOTO_DIR, tpname);
		try {
			mCurrentPhotoFile.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		InputStream inputStream;
		try {
			inputStream = context.getContentResolver().openInputStream(photoUri);
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			saveBitmap(mCurrentPhotoFile, bitmap);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		Uri tempImageUri = Uri.fromFile(mCurrentPhotoFile);
		// An implicit action with no guaranteed handler; if none exists, startActivityForResult
		// throws and doCropPhoto's catch shows the toast.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(tempImageUri, "image/*");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, tempImageUri);
		intent.putExtra("outputFormat",
				Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("return-data", false);

		return intent;
	}

	/**
	 * The parameter hides the field of the same name; the bitmap is written as JPEG at quality
	 * 100, and the stream is flushed and then closed.
	 */
	public void saveBitmap(File mCurrentPhotoFile, Bitmap bm) {
		try {
			// Failure is ignored because opening the FileOutputStream creates the file anyway when
			// the folder exists.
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

	/**
	 * Results other than RESULT_OK are dropped. The file reference is rebuilt from the fixed path,
	 * so it is known even if this instance was recreated while the other app was in front.
	 */
	@Override
	protected void onActivityResult(final int requestCode, int resultCode,
			final Intent data) {
		if (resultCode != RESULT_OK)
			return;
		mCurrentPhotoFile = new File(PHOTO_DIR, tpname);
		switch (requestCode) {
		case PHOTO_PICKED_WITH_DATA:
			dialog = ProgressDialog
					.show(SignUpActivity.this, getString(R.string.loading), getString(R.string.waiting_please));
			dialog.setCancelable(false); // We don't want user to cancel this
											// loading process
			Thread loadingThread = new Thread() {

				@Override
				public void run() {
					if (mCurrentPhotoFile.exists()) {
						headBitmap = DettolConstFunction
								.getBitmap(mCurrentPhotoFile.getPath(),
										SignUpActivity.this, 300);
						headBitmap = Bitmap.createScaledBitmap(headBitmap,
								outx, outy, true);
						try {
							FileOutputStream out = new FileOutputStream(mCurrentPhotoFile);
							headBitmap
									.compress(
									Bitmap.CompressFormat.JPEG,
									100,
									out);
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Sent even when the file is missing, so the handler still closes the progress
					// dialog.
					handler.sendEmptyMessage(1001);
				}

			};
			loadingThread.start();
			break;
		case CAMERA_WITH_DATA:
			// A camera shot always goes through cropping; its crop result comes back as
			// PHOTO_PICKED_WITH_DATA.
			doCropPhoto(mCurrentPhotoFile);
			break;
		case PHOTO_PICKED_WITH_DATA1:
			// The Uri is read and the image copied and decoded on a new thread; data is final so
			// the thread can capture it.
			new Thread() {

				@Override
				public void run() {
					Uri uri = data.getData();
					doCropPhoto(uri);
				}// run()

			}.start(); // Thread()
			break;
		}
	}

	/**
	 * Created with the no-argument constructor during construction on the main thread, so it binds
	 * to the main Looper and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				// headBitmap stays null if no image was decoded, and the previous icon is then
				// kept.
				if (headBitmap != null)
					head_icon.setImageBitmap(headBitmap);
				dialog.dismiss();
				break;
			}
		};
	};

	/**
	 * When the overlay is showing, Back slides the photo menu away instead of leaving; otherwise
	 * it returns to the e-mail login screen.
	 */
	@Override
	public void onBackPressed() {

		if (btn_transparent.getVisibility() != View.GONE) {
			AnimatorSet set = new AnimatorSet();
			set.playTogether(ObjectAnimator.ofFloat(menu_choose_layout,
					"translationY", 0, menu_choose_layout.getHeight()));
			set.setDuration(500).start();
			set.addListener(new Animator.AnimatorListener() {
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
		} else {
			back();
		}
	}

	/**
	 * Opens EmailLoginActivity explicitly and finishes this screen, just like the bt_back button.
	 */
	public void back() {
		Intent intent = new Intent(SignUpActivity.this, EmailLoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Must run off the main thread because postLogin blocks on the network; it uses the name and
	 * password captured at validation and reports every outcome through runOnUiThread.
	 */
	public void login(final ProgressDialog di) {
		byte[] data = postLogin(name, password);
		final JSONObject jss;
		if (data == null)
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					di.dismiss();
					Toast.makeText(SignUpActivity.this,
							R.string.connect_failed, Toast.LENGTH_SHORT).show();
				}
			});
		else {
			try {
				// "utf8" is accepted as an alias of UTF-8.
				jss = new JSONObject(new String(data, "utf8"));
				int code = jss.getInt("code");
				if (code > 0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(SignUpActivity.this,
									R.string.logged_in, Toast.LENGTH_SHORT)
									.show();
							SharedPreferences sp = PreferenceManager
									.getDefaultSharedPreferences(SignUpActivity.this);
							SharedPreferences.Editor edit = sp.edit();
							// Stores the enum ordinal, so reordering the LOGIN_STATEMENT constants
							// would change what saved values mean.
							edit.putInt(
									"login_state",
									DettolConst.LOGIN_STATEMENT.LOGGED_IN
											.ordinal());
							edit.putString("saved_name", name);
							// optString gives "" for a missing key, but a missing "user" object
							// throws before commit, so none of these values are saved while the
							// screen still moves on.
							try {
								JSONObject jso_u = jss.getJSONObject("user");
								edit.putString("saved_email",
										jso_u.optString("email"));
								edit.putString("saved_path",
										jso_u.optString("photo"));
								edit.putString("saved_name", name);
								edit.putString("saved_id",
										jso_u.optString("id"));
								edit.putString("saved_url",
										jso_u.optString("redir"));
								edit.commit();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							di.dismiss();

							// Finishing here keeps Back on the main screen from returning to
							// sign-up.
							Intent intent = new Intent();
							intent.setClass(SignUpActivity.this,
									MainVerticalActivity.class);
							startActivity(intent);
							finish();
						}
					});
				} else
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							di.dismiss();
							try {
								Toast.makeText(SignUpActivity.this,
										jss.getString("msg"),
										Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						di.dismiss();
						Toast.makeText(SignUpActivity.this,
								R.string.connect_failed, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}
	/**
	 * POSTs name and password to login.php in a form body: the answer, or null on a failure or a
	 * status outside 2xx.
	 */
	static byte[] postLogin(String name, String password) {
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost("http://signup-service.example/home/Dettol/login.php");
			httppost.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("uid", name),
					new BasicNameValuePair("pwd", password)), "UTF-8"));
			HttpResponse response = httpclient.execute(httppost);
			// Integer division keeps only the hundreds digit: 204 / 100 = 2 reads the body, 404 /
			// 100 = 4 gives null.
			return response.getStatusLine().getStatusCode() / 100 == 2
					? EntityUtils.toByteArray(response.getEntity()) : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The return value, including the body, is read before this finally runs, so shutting
			// down the connection manager doesn't cut off the read.
			httpclient.getConnectionManager().shutdown();
		}
	}
	/**
	 * Sends the file part plus the u, p, m and e text parts as UTF-8; it returns the body text, or
	 * "" when there is no entity, and passes I/O errors to the caller. The status code is not
	 * checked, so an error page comes back as text and fails JSON parsing in toNextActivity.
	 */
	public String post(String pathToOurFile, String urlServer)
			throws ClientProtocolException, IOException, JSONException {
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);

		HttpPost httppost = new HttpPost(urlServer);

		File file = new File(pathToOurFile);
		MultipartEntity mpEntity = new MultipartEntity();
		ContentBody cbFile = new FileBody(file);
		mpEntity.addPart("file", cbFile);
		mpEntity.addPart("u", new StringBody(name, Charset.forName("UTF-8")));
		mpEntity.addPart("p", new StringBody(password, Charset.forName("UTF-8")));
		mpEntity.addPart("m", new StringBody(phone, Charset.forName("UTF-8")));
		mpEntity.addPart("e", new StringBody(email, Charset.forName("UTF-8")));
		httppost.setEntity(mpEntity);
		// 只记录请求方法和路径
		Log.d("aa",
				"executing request " + httppost.getMethod() + " " + httppost.getURI().getPath());

		try {
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity resEntity = response.getEntity();

			Log.d("aa", response.getStatusLine().toString());
			String json = "";
			if (resEntity != null) {
				json = EntityUtils.toString(resEntity, "utf-8");
			}

			if (resEntity != null) {
				resEntity.consumeContent();
			}
			return json;
		} finally {
			// The connection manager is shut down after the body has been read, on success and on
			// failure.
			httpclient.getConnectionManager().shutdown();
		}

	}
	/**
	 * Deletes the shared icon file from the camera folder when this screen is destroyed, including
	 * after a successful sign-up.
	 */
	public void onDestroy(){
		super.onDestroy();
		if(mCurrentPhotoFile != null){
			mCurrentPhotoFile.delete();
		}
	}
	/**
	 * Opens the terms page in NetworkActivity; the title extra is the Chinese for "user terms".
	 */
	public void onTCClick(View v) {
		Intent intent = new
		Intent(SignUpActivity.this,NetworkActivity.class);
		intent.putExtra("url","http://signup-service.example/home/dettol/l.html");
		intent.putExtra("title","用户条款");
		startActivity(intent);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Opens an analytics session in onStart and closes it in onStop, so the two calls stay
		// paired.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
