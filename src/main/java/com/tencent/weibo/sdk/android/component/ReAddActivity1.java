/*
 * Screen for reposting to Tencent Weibo. onCreate reads a stored access token. Without one it
 * starts SSO sign-in and finishes at once; otherwise it copies the share extras, builds a WeiboAPI
 * and fills the editor with the text, a 140-character counter and a preview picture. Sending posts
 * either a decoded local picture or the addresses, and mCallBack toasts the outcome. On success it
 * also logs the share to a stats address in the background and returns RESULT_OK to the caller.
 */
package com.tencent.weibo.sdk.android.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.bravolio.BaseActivity;
import com.bravolio.R;
import com.bravolio.tools.DettolConstFunction;
import com.bravolio.tools.ImageLoader;
import com.flurry.android.FlurryAgent;
import com.fugu.http.HttpSession;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.BackGroudSeletor;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ImageInfo;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.net.URLEncoder;
import java.util.ArrayList;

public class ReAddActivity1 extends BaseActivity {
		private static int QQWEIBO = 1004;

	private WeiboAPI api;

	private String accessToken;

	private LinearLayout layout = null;

	private EditText content = null;

	private String contentStr = "";

	private String videoPath = "";

	private String picPath = "";

	private String musicPath = "";

	private String musicTitle = "";

	private String musicAuthor = "";

	private String otherURL = "";

	private ArrayList<ImageInfo> imageList = new ArrayList<ImageInfo>();

	private TextView textView_num;
	
	private Context context ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_qq_index);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		context = this ;
		// The same key is written by onAuthPassed, so a token saved by an earlier sign-in skips
		// auth here.
		accessToken = Util.getSharePersistent(
				getApplicationContext(), "ACCESS_TOKEN");
		if (accessToken == null || "".equals(accessToken)) {
			// finish runs right after auth starts; the auth listener only stores the token, so the
			// user must open the screen again to share.
			auth(intent.getIntExtra("appid", 0), intent.getStringExtra("app_secket"));
			finish();
		} else {
			if (bundle != null) {
				// Bundle.getString returns null for a missing key, which replaces the empty-string
				// default; a bundle without video_url therefore leaves videoPath null.
				contentStr = bundle.getString("content");
				videoPath = bundle.getString("video_url");
				picPath = bundle.getString("pic_url");
				musicPath = bundle.getString("music_url");
				musicTitle = bundle.getString("music_title");
				musicAuthor = bundle.getString("music_author");
				otherURL = bundle.getString("other_URL");
			}
			AccountModel account = new AccountModel(accessToken);
			api = new WeiboAPI(account);
			initLayout();
		}
	}

	public void initLayout() {
		content = (EditText) findViewById(R.id.postPicText);

		RelativeLayout reAddLayout = new RelativeLayout(this);
		LayoutParams readdParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				240);
		reAddLayout.setLayoutParams(readdParams);

		RelativeLayout contentLayout = new RelativeLayout(this);
		LayoutParams contentParams = new LayoutParams(440,
				LayoutParams.MATCH_PARENT);
		contentParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		contentParams.topMargin = 50;
		contentLayout.setLayoutParams(contentParams);
		contentLayout.setBackgroundDrawable(BackGroudSeletor.getdrawble(
				"input_bg", getApplication()));

		textView_num = (TextView) findViewById(R.id.tv_content_num);
		// Shows characters left; for contentStr "hello" it shows 135, and for null it shows 140.
		textView_num
				.setText(contentStr == null ? "140" : String
						.valueOf(140 - contentStr.length()));
		textView_num.setTextColor(Color.parseColor("#999999"));
		

		content.setMaxLines(4);
		content.setMinLines(4);
		content.setScrollbarFadingEnabled(true);
		content.setGravity(Gravity.TOP);
		content.setMovementMethod(ScrollingMovementMethod.getInstance());
		content.setText(contentStr);
		// Puts the cursor after the prefilled text, or at 0 when there is none.
		content.setSelection(contentStr == null ? 0 : contentStr.length());
		
		content.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;//监听前的文本  
			private int selectionStart;  
			private int selectionEnd;
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				temp = s;  
			}

			@Override
			public void afterTextChanged(Editable s) {
				 selectionStart = content.getSelectionStart();  
                 selectionEnd = content.getSelectionEnd();  
                 // Over 140 characters, the character just before the cursor is deleted and the
                 // text is set again; for example, a 141st character typed at the end is removed.
                 // Otherwise the counter is refreshed.
                 if (temp.length() > 140) {     //140为EditText的最大长度  
                     Toast.makeText(ReAddActivity1.this, "最多可输入140字符", Toast.LENGTH_SHORT).show();
                   //去掉多出来的文本
                     s.delete(selectionStart-1, selectionEnd);
                     int tempSelection = selectionStart;  
                     content.setText(s);  
                     content.setSelection(tempSelection);
                 }else{  
                     textView_num.setText(String.valueOf(140 - s.length()));  
                 }  
				
			}
		});

		ImageView iv_content = (ImageView) findViewById(R.id.pic);

		if (picPath != null && !"".equals(picPath)) {
			// An http address is loaded through ImageLoader; anything else is treated as a local
			// path and decoded by DettolConstFunction.
			if (picPath.startsWith("http")) {
				new ImageLoader(this).DisplayImage(picPath, iv_content);
			} else {

				iv_content.setImageBitmap(DettolConstFunction.getBitmap(picPath,
						this, 300));
			}
		}

	}

	public void onBackClick(View v) {

		finish();
	}

	public void onSendClick(View v) {

		reAddWeibo();
	}

	protected void reAddWeibo() {
		// Takes the edited text, so the stats report in mCallBack sends what was posted rather
		// than the original extra.
		contentStr = content.getText().toString();
		// Any local picPath, even the empty default, posts the decoded picture. A remote one, which
		// initLayout shows through ImageLoader, or none goes by address through reAddWeibo.
		if (picPath != null && !picPath.startsWith("http")) {
			Bitmap b = BitmapFactory.decodeFile(picPath);
			api.addPic(getApplicationContext(), contentStr, "json", 0.0, 0.0, b,
					0, 0, mCallBack, null, 4);
		} else {
			// 视频地址。
			// 音乐地址。
			// 音乐标题。
			// 音乐演唱者。
			api.reAddWeibo(getApplicationContext(), contentStr, picPath,
					videoPath, musicPath, musicTitle, musicAuthor, mCallBack,
					null, 4);
		}
	}

	/**
	 * Registers a listener with AuthHelper and then starts sign-in. Every callback unregisters
	 * this activity. When the Weibo app is missing or its version does not match, the Authorize
	 * activity is opened instead.
	 */
	private void auth(long appid, String app_secket) {
		final Context context = getApplicationContext();
		AuthHelper.register(this, appid, app_secket, new OnAuthListener() {
			@Override
			public void onWeiBoNotInstalled() {
				Toast.makeText(ReAddActivity1.this, "onWeiBoNotInstalled",
						1000).show();
				AuthHelper.unregister(ReAddActivity1.this);
				Intent i = new Intent(ReAddActivity1.this, Authorize.class);
				startActivity(i);
			}

			@Override
			public void onWeiboVersionMisMatch() {
				Toast.makeText(ReAddActivity1.this,
						"onWeiboVersionMisMatch", 1000).show();
				AuthHelper.unregister(ReAddActivity1.this);
				Intent i = new Intent(ReAddActivity1.this, Authorize.class);
				startActivity(i);
			}

			@Override
			public void onAuthFail(int result, String err) {
				Toast.makeText(ReAddActivity1.this, "result : " + result,
						1000).show();
				AuthHelper.unregister(ReAddActivity1.this);
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				Toast.makeText(ReAddActivity1.this, "passed", 1000).show();
				// These keys are read back through Util.getSharePersistent, as onCreate does for
				// ACCESS_TOKEN.
				Util.saveSharePersistent(context, "ACCESS_TOKEN",
						token.accessToken);
				Util.saveSharePersistent(context, "EXPIRES_IN",
						String.valueOf(token.expiresIn));
				Util.saveSharePersistent(context, "OPEN_ID", token.openID);
				Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
				Util.saveSharePersistent(context, "CLIENT_ID", Util
						.getConfig().getProperty("APP_KEY"));
				// Stored in seconds; 1234567 ms becomes 1234.
				Util.saveSharePersistent(context, "AUTHORIZETIME",
						String.valueOf(System.currentTimeMillis() / 1000L));
				AuthHelper.unregister(ReAddActivity1.this);
			}
		});
		AuthHelper.auth(this, "");
	}

	/**
	 * Receives the result of both posting paths. An expired token only shows the message and keeps
	 * the screen open. Success reports stats, returns RESULT_OK and finishes. Any other failure
	 * shows the error and finishes.
	 */
	private HttpCallback mCallBack = new HttpCallback() {
		public void onResult(Object object) {
			ModelResult result = (ModelResult) object;
			if (result.isExpires()) {
				Toast.makeText(ReAddActivity1.this, result.getError_message(),
						Toast.LENGTH_SHORT).show();
			} else {
				if (result.isSuccess()) {
					Toast.makeText(ReAddActivity1.this, "转播成功",
							Toast.LENGTH_SHORT).show();
					
					new AsyncTask(){

						@Override
						protected Object doInBackground(Object... params) {
							
							String url ="http://stats.example/home/share.php?" +
									"uid="
									+PreferenceManager.getDefaultSharedPreferences(ReAddActivity1.this)
									.getString("saved_id", "")+
									"&channel=weibo"+
									"&category="+
									(videoPath==null?"p":"v")+
									"&content="+
									(contentStr==null?null:URLEncoder.encode(contentStr))+
									"&link="+
									(otherURL==null?null:URLEncoder.encode(otherURL));
							
							HttpSession.getByteArray(url);

							return null;
						}				
					}.execute((Object[]) null);	

					// The caller gets the video path and isSocial set to true, as the Sina share
					// screen returns.
					Intent intent=new Intent();			
					intent.putExtra("videoPath", videoPath);
					intent.putExtra("isSocial", true);
					setResult(RESULT_OK,intent);
					finish();					
				} else {
					Toast.makeText(ReAddActivity1.this,
							result.getError_message(), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		}
	};


	/**
	 * Starts the Flurry session that onStop ends.
	 */
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");		
		
	}

	
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
}
