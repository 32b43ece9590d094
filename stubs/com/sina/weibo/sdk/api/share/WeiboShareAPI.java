// Stand-in for the Sina Weibo SDK's share API; the Weibo client app is not here.
// Use: WeiboShareAPI api = new WeiboShareAPI(Constants.APP_KEY);
//   api.send(activity, text, imagePath): the share succeeds; on the main thread the activity's
//     onNewIntent gets a new Intent whose extras "errCode" (int, 0) and "errMsg" are the reply.
//   api.handleWeiboResponse(intent, handler): reads that reply into a BaseResponse and calls
//     handler.onResponse; returns false, calling nothing, when the Intent carries no reply.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class WeiboShareAPI {

	// The key names the app to the client; nothing checks it here.
	public WeiboShareAPI(String appKey) {
	}

	public void send(final Activity activity, String text, String imagePath) {
		Log.i("WeiboShareAPI", "share: " + text + " " + imagePath);
		final Intent reply = new Intent(activity, activity.getClass()).putExtra("errCode", 0);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new Instrumentation().callActivityOnNewIntent(activity, reply);
			}
		});
	}

	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		if (intent == null || !intent.hasExtra("errCode"))
			return false;
		BaseResponse resp = new BaseResponse();
		resp.errCode = intent.getIntExtra("errCode", 2);
		resp.errMsg = intent.getStringExtra("errMsg");
		handler.onResponse(resp);
		return true;
	}
}
