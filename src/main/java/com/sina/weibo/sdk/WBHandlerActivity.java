/*
 * Activity that shares to Sina Weibo and reports the result. onCreate reads the text, image and
 * video extras, passes text and image to WBShare and starts the share at once through
 * onClick(null). The Weibo client comes back through onNewIntent, and WBShare hands the outcome to
 * onResponse. onResponse shows a toast for codes 0 to 2, on success also logs the share to a stats
 * address and sets RESULT_OK, and it finishes for every code. onStart and onStop bracket a Flurry
 * session.
 */
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.bravolio.BaseActivity;
import com.bravolio.R;
import com.bravolio.WBShare;
import com.flurry.android.FlurryAgent;
import com.fugu.http.HttpSession;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.net.URLEncoder;

public class WBHandlerActivity extends BaseActivity implements IWeiboHandler.Response {
	private static int WEIBO =1001;
	private String text;
	private String image ; 
	private String video ;
	private WBShare wbshare;
	private Context context;

	public static final String SINA_SHARE_TEXT = "share_txt" ;
	public static final String SINA_SHARE_IMAGE = "share_image" ;
	public static final String SINA_SHARE_OTHER = "share_other" ;	
	public static final String SINA_SHARE_URL = "share_url" ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		wbshare = new WBShare(this);
		context = this ;
		try {
			// A missing extra leaves the field null, which onResponse later uses to pick the
			// category and content.
			text = getIntent().getStringExtra(SINA_SHARE_TEXT);	
			Log.d("aa","text:"+text);
		} catch (NullPointerException e) {
		}
		try {
			image = getIntent().getStringExtra(SINA_SHARE_IMAGE);
			Log.d("aa","image:"+image);
		} catch (NullPointerException e) {
		}
		try {
			video = getIntent().getStringExtra(SINA_SHARE_OTHER);	
			Log.d("aa","video:"+video);
		} catch (NullPointerException e) {
		}
		// Only text and image reach WBShare; video is kept just for the stats category and the
		// result intent.
		wbshare.initViews(text, image,"");
		wbshare.onClick(null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 接收微博客户端请求的数据。
		// 当微博客户端唤起当前应用并进行分享时，该方法被调用。
		wbshare.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes 0, 1 and 2 each get a toast; any other code skips the switch and only finishes.
		switch (baseResp.errCode) {
		case 0: // 分享成功
			// The stats request runs off the main thread and its response is discarded, so a
			// failed request changes nothing the user sees.
			new AsyncTask(){

				@Override
				protected Object doInBackground(Object... params) {
					
					// The link comes from the launching intent, not from a field set in onCreate.
					String link = getIntent().getStringExtra(SINA_SHARE_URL);
					// category is v when a video path was passed, otherwise p. A null text or link
					// is appended as the text "null".
					String url ="http://stats.example/home/share.php?" +
							"uid="
							+PreferenceManager.getDefaultSharedPreferences(WBHandlerActivity.this)
							.getString("saved_id", "")+
							"&channel=weibo"+
							"&category="+
							(video==null?"p":"v")+
							"&content="+
							(text==null?null:URLEncoder.encode(text))+
							"&link="+
							(link==null?null:URLEncoder.encode(link));
					
					HttpSession.getByteArray(url);

					return null;
				}				
			}.execute((Object[]) null);	

			// The caller receives the shared video path and isSocial set to true.
			Intent intent=new Intent();			
			intent.putExtra("videoPath", video);
			intent.putExtra("isSocial", true);
			setResult(RESULT_OK,intent);
			
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_success,Toast.LENGTH_LONG).show();
			break;
		case 1: // 分享取消
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled,
					Toast.LENGTH_LONG).show();
			break;
		case 2: // 分享失败
			Toast.makeText(
					this,
					getString(R.string.weibosdk_demo_toast_share_failed)
							+ "Error Message: " + baseResp.errMsg,
							Toast.LENGTH_LONG).show();
			break;
		}
		// Reached for every code, so the activity never stays open after the Weibo client answers.
		finish();
	}
	
	 protected void onStart() {
	        super.onStart();
	        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	        
	    }

	    protected void onStop() {
	        super.onStop();
	        FlurryAgent.onEndSession(this);
	    }
}
