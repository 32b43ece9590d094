/*
 * Completes sign-in after Weibo authorization. On creation it reads the saved access token and
 * requests the user's profile, which fills the nickname field, the avatar URL and the head image.
 * When the login button is pressed, the form is checked and the data is sent to the server on a
 * background thread. On success the login state and profile go into the default SharedPreferences,
 * the photo list may be synced into the local database, and the main screen opens. The form fields
 * hold the values that the background task reads, so they are set on the UI thread before the task
 * starts.
 */
package com.bravolio;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolio.database.Saved_photo_DB;
import com.bravolio.tools.DettolConst;
import com.bravolio.tools.DettolConstFunction;
import com.bravolio.tools.ImageLoader;
import com.flurry.android.FlurryAgent;
import com.fugu.http.HttpSession;
import com.sina.weibo.sdk.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.EmailAPI;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiBoLoginActivity  extends  BaseActivity implements View.OnClickListener {
	private ImageView head_icon;
	/**
	 * Starts false and is flipped by taps on the agreement image; login is refused while it is
	 * false.
	 */
	private boolean isAgree;
	private ImageView iv_accept0;
    private EditText et_name;
    private EditText et_phone;
	private EditText et_email;
	private Button bt_back;
	private Button bt_login;	
	//头像相关
	private int outx = 200;
	private int outy = 200;
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int PHOTO_PICKED_WITH_DATA = 3021;  
	private static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera"); 
	private  Bitmap  headBitmap = null;
	File mCurrentPhotoFile = null;//照相机  
	static int aspectX = 100;
	static int aspectY = 100;
	
	private String name;
	private String email;
	/**
	 * Empty until the profile response arrives; then it holds the HD avatar URL that is sent to
	 * the server and saved as saved_path.
	 */
	private String path = "";
	private String phone;
	
	 /** 显示认证后的信息，如 AccessToken */
    private Oauth2AccessToken mAccessToken;

    /** 用于获取用户信息的接口 */
    private UsersAPI mUsersAPI;

    /** 用于获取用户邮箱信息的接口*/
    private EmailAPI mEmailAPI;

    Dialog dialog; 
        
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_weibologin);
		init();
	}
	

	/**
	 * On message 1001 it shows headBitmap if one has been set and dismisses the shared dialog.
	 */
	private Handler handler = new Handler(){
		
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1001:
				if (headBitmap != null) {
					head_icon.setImageBitmap(headBitmap);
				}
				dialog.dismiss();
				break;
			}
		};
	};
	
	
	/**
	 * Binds the views, then starts the profile request; its answer arrives later in mUserListener.
	 */
	private void init() {
		bt_back = (Button) this.findViewById(R.id.bt_back);
		bt_login = (Button) this.findViewById(R.id.bt_login);
		bt_login.setOnClickListener(this);
		bt_back.setOnClickListener(this);
		et_name = (EditText)this.findViewById(R.id.et_name);
		et_phone = (EditText)this.findViewById(R.id.et_phone);
		et_email = (EditText)this.findViewById(R.id.et_email);
		head_icon = (ImageView)this.findViewById(R.id.iv_user);
		DettolConstFunction.setTextTypeface(this,  (TextView)this.findViewById(R.id.title_text));

        // 获取 Token，并从 Token 中获取 uid
        mAccessToken =  AccessTokenKeeper.readAccessToken(WeiBoLoginActivity.this);
        mUsersAPI = new UsersAPI(mAccessToken);
        // The stored token must carry a numeric uid, or Long.parseLong throws
        // NumberFormatException and setup stops here.
        long uid = Long.parseLong(mAccessToken.getUid());
        mUsersAPI.show(uid, mUserListener);
        // 同意条款的勾选框
        iv_accept0 = (ImageView) this.findViewById(R.id.iv_accept0);
        iv_accept0.setOnClickListener(this);
	}
	
	
    /**
     * Handles the users/show reply. An empty response is ignored. A reply that parses to a User
     * fills name and path and loads the avatar with R.drawable.user as the placeholder. Any other
     * reply is shown raw in a toast.
     */
    private RequestListener mUserListener = new RequestListener() {

        @Override
        public void onComplete(String response) {

            if (!TextUtils.isEmpty(response)) {

                // 调用 User#parse 将 JSON 串解析成 User 对象
                User user = User.parse(response);

                if (user != null) {               	                    
                    name = user.screen_name;
                    et_name.setText(name);
                    
                    path = user.avatar_hd;
                    new ImageLoader(WeiBoLoginActivity.this).DisplayImage(path,head_icon,R.drawable.user);
                  
                    Toast.makeText(WeiBoLoginActivity.this,
                            "获取User信息成功，用户昵称：" + user.screen_name,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(WeiBoLoginActivity.this, response,
                            Toast.LENGTH_LONG).show();
                }

            }
        }

        @Override
        public void onWeiboException(WeiboException e) {

            // The exception message is parsed into an ErrorInfo and shown as a long toast.
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            Toast.makeText(WeiBoLoginActivity.this, info.toString(), Toast.LENGTH_LONG).show();

        }
    };


    /**
     * Reads the "email" key from a reply; getString throws JSONException if the key is absent,
     * which is caught and only logged.
     */
    private RequestListener mEmailListener = new RequestListener() {

        @Override
        public void onComplete(String response) {

            if (!TextUtils.isEmpty(response)) {

                try {
                    String email = new JSONObject(response).getString("email");

                    if (email != null) {
                        Toast.makeText(WeiBoLoginActivity.this,
                                "获取User信息成功，用户昵称：" + email,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(WeiBoLoginActivity.this, response,
                                Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

        @Override
        public void onWeiboException(WeiboException e) {

            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            Toast.makeText(WeiBoLoginActivity.this, info.toString(), Toast.LENGTH_LONG).show();

        }
    };

	
	public void onClick(View v) {
		switch(v.getId() ){
		case R.id.bt_back:			
			back();
			break;
		case R.id.bt_login:	
			  // Trimmed values go into the fields because the background task in toNextActivity
			  // reads them from there.
			  name = et_name.getText().toString().trim();
			  phone = et_phone.getText().toString().trim();
			  email = et_email.getText().toString().trim();
			
			  // The checks run in this order: non-empty phone, then email format, then agreement.
			  // The first failure shows its toast and breaks out, so only one message appears.
			  if(phone.length()==0){
			    	Toast.makeText(WeiBoLoginActivity.this, R.string.wrong_phone_num, Toast.LENGTH_SHORT).show();
			    	Log.d("aa", "wrong phone");
			    	break;
			    }
			  if(!DettolConstFunction.isEmail(email)){
			    	Toast.makeText(WeiBoLoginActivity.this, R.string.wrong_email, Toast.LENGTH_SHORT).show();
			    	Log.d("aa", "wrong email");
			    	break;
			    }
			 
			    if(!isAgree){
			    	Toast.makeText(WeiBoLoginActivity.this, R.string.mustAgree, Toast.LENGTH_SHORT).show();
			    	break;
			    }
			  
 		
			toNextActivity();
			
			break;
		case	R.id.iv_accept0:	
			
			// Keeps the flag and the image in step: accept0 means not agreed and accept1 means
			// agreed.
			if(isAgree){
				isAgree = false;	
				iv_accept0.setBackgroundResource(R.drawable.accept0);
			}else{
				isAgree = true;
				iv_accept0.setBackgroundResource(R.drawable.accept1);
			}
			break;
		}
	}
	
	
	
	
	
	/**
	 * Shows an indeterminate progress dialog and runs the login request on an AsyncTask thread.
	 * Every outcome that reaches the UI goes through runOnUiThread and dismisses the dialog first.
	 */
	public void toNextActivity(){



		final ProgressDialog di = ProgressDialog.show(this, "", "", true);
		new AsyncTask() {

			@Override
			public Boolean doInBackground(Object[] params) {

				// Query parameters are uid, nickname, m (phone), e (email) and pic (avatar URL).
				// All values except uid are URL-encoded. A null result means the request failed.
				byte[] data = HttpSession.getByteArray("http://server.example/home/Dettol/loginweibo.php"+"?uid="+mAccessToken.getUid()+"&nickname="+URLEncoder.encode(name)+"&m="+URLEncoder.encode(phone)+"&e="+URLEncoder.encode(email)+"&pic="+URLEncoder.encode(path));
				Log.d("aa", "http://server.example/home/Dettol/loginweibo.php"+"?uid="+mAccessToken.getUid()+"&nickname="+URLEncoder.encode(name)+"&pic="+path);
				if (data == null) {
					runOnUiThread(new Runnable() {
						public void run() {
							di.dismiss();
							Toast.makeText(WeiBoLoginActivity.this,
									R.string.connect_failed,
									Toast.LENGTH_SHORT).show();
						}
					});
				} else {


					try {												
						// The body is decoded as UTF-8. A "code" above zero means success; zero or
						// below shows the server's "msg".
						final JSONObject jss = new JSONObject(new String(data,"utf8"));
						int code = jss.getInt("code");
						if (code > 0) {
                      
							SharedPreferences.Editor edit = PreferenceManager
									.getDefaultSharedPreferences(WeiBoLoginActivity.this)
									.edit();
							// Stores the ordinal of LOGGED_IN, so readers must compare against
							// ordinal() too.
							edit.putInt("login_state",
									DettolConst.LOGIN_STATEMENT.LOGGED_IN.ordinal());
							edit.putString("saved_name",name);			
							try {
								
								JSONObject jso_u;
								
								// If "user" is missing, getJSONObject throws before commit, and
								// none of these edits is saved, saved_name included. optString
								// gives "" for each missing key.
								jso_u = jss.getJSONObject("user");
								edit.putString("saved_email", jso_u.optString("email"));
								edit.putString("saved_path", path);
								edit.putString("saved_phone", jso_u.optString("mobile"));
								edit.putString("saved_name", name);
								edit.putString("saved_id", jso_u.optString("id"));						
								edit.putString("saved_url",jso_u.optString("redir"));			
								edit.commit();
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							// The sync runs on this same background thread before the UI callback,
							// so the progress dialog stays up until it finishes.
							if(DettolConstFunction.getIsUpload(WeiBoLoginActivity.this)){
								synDB();
							}
							
							
							// Finishing after starting MainVerticalActivity keeps the back key
							// from returning to this form.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(WeiBoLoginActivity.this,
											R.string.logged_in,
											Toast.LENGTH_SHORT).show();
									di.dismiss();
									Intent intent = new Intent(); 
									intent.setClass(WeiBoLoginActivity.this, MainVerticalActivity.class); 
									startActivity(intent); 
									finish();
								}
							});
						}
						else{
							runOnUiThread(new Runnable() {
								public void run() {
									di.dismiss();									
									try {
										Toast.makeText(WeiBoLoginActivity.this,
												jss.getString("msg"),
												Toast.LENGTH_SHORT).show();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
						runOnUiThread(new Runnable() {
							public void run() {
								di.dismiss();
								Toast.makeText(WeiBoLoginActivity.this,
										R.string.connect_failed,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				}


				// The result is unused; all outcomes are delivered through runOnUiThread.
				return null;
			}
		}.execute((Object[]) null);




	
	}
	
	/**
	 * The back key takes the same path as the back button: it opens LandedActivity and closes this
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		back();
	}

	public void back(){		
		Intent intent = new Intent(this, LandedActivity.class);		
		startActivity(intent);
		finish();
	}
	/**
	 * Fetches the server photo list for saved_id and applies it to the local photo table. It
	 * performs network and disk work, and its one caller in the code here runs it on the login
	 * background thread.
	 */
	private void synDB(){
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		byte[] data = HttpSession
				.getByteArray("http://server.example/"
						+ "home/Dettol/GetPhotoList.php?uid="
						+ PreferenceManager
						.getDefaultSharedPreferences(
								this).getString("saved_id", "")
						);				
		if(data != null){
			Saved_photo_DB saved_photo_DB = new Saved_photo_DB();
			try {
				JSONObject jss = new JSONObject(
						new String(data, "utf8"));
				int code_int = jss.getInt("code");
				if (code_int > 0) {
		
					SharedPreferences.Editor edit = PreferenceManager
							.getDefaultSharedPreferences(
									this).edit();
					// "lasttime" is parsed with the pattern above in the device's default time
					// zone and stored as epoch milliseconds under syn_time.
					edit.putLong("syn_time",df.parse( jss.getString("lasttime")).getTime());			
					edit.commit();
					JSONArray jsa = jss.getJSONArray("photolist");
					saved_photo_DB.openDB(this);
					// Any JSONException or ParseException in an entry stops the loop. Entries
					// already applied stay applied.
					for (int i = 0; i < jsa.length(); i++) {
						String url = jsa.getJSONObject(i)
								.getString("photo");
						long time = df.parse(jsa.getJSONObject(i)
								.getString("time")).getTime();
						int pid = jsa.getJSONObject(i).getInt("pid");
						String purl = jsa.getJSONObject(i)
								.getString("redir");
					
						// Flag "0" adds the photo; any other flag value deletes it.
						if (jsa.getJSONObject(i).getString("flag")
								.equals("0")) { // 添加
							saved_photo_DB.queryByPid(pid);
							// Inserting only when no row has this pid keeps a repeated list from
							// creating duplicate rows.
							if (saved_photo_DB.cursor.getCount() == 0) {
								saved_photo_DB.insertData(url,
										null, time, true,
										"op_add", pid, purl);
							}
							saved_photo_DB.cursor
									.close();
						} else { // 删除
							// 先删除本地图片
							saved_photo_DB.queryByPid(pid);
							if (saved_photo_DB.cursor
									.moveToFirst()) {
								// Column 2 holds a local file path that is always deleted. Column
								// 3 is a second path that may be null and is deleted only when
								// present. The row itself is removed after both.
								File file = new File(
										saved_photo_DB
												.cursor
												.getString(2));
								file.delete();
								if (saved_photo_DB.cursor.getString(3) != null)
									new File(saved_photo_DB.cursor.getString(3)).delete();
							}
							saved_photo_DB.cursor.close();
							saved_photo_DB
							.deletePid(pid);
						}

					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} finally {
				// Closing in finally releases the database whether the loop finished or an
				// exception ended it.
				saved_photo_DB.closeDB();
			}
		}
	

	}
	/**
	 * Opens the terms page in NetworkActivity, passing the page address and title as the "url" and
	 * "title" extras.
	 */
	public void onTCClick(View v) {
		Intent intent = new Intent(this, NetworkActivity.class);
		intent.putExtra("url", "http://server.example/"
				+ "home/dettol/l.html");
		intent.putExtra("title", "用户条款");
		startActivity(intent);
	}
	
@Override
protected void onStart() {
	super.onStart();
	// The analytics session starts in onStart and ends in onStop, so each visible period of this
	// screen is one session.
	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
}
@Override
protected void onStop() {
	super.onStop();
	FlurryAgent.onEndSession(this);
}
}
