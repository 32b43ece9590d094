// Stand-in for the Tencent Weibo SDK's posting API (no server here).
// A post with a token and text succeeds, any other reports an error message; the result reaches the
// callback on the main thread.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {

	private final AccountModel account;

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	public void addPic(Context context, String content, String format, double longitude,
			double latitude, Bitmap pic, int syncflag, int compatibleflag, HttpCallback callback,
			Class<?> resultClass, int requestType) {
		post(content, callback);
	}

	public void reAddWeibo(Context context, String content, String picUrl, String videoUrl,
			String musicUrl, String musicTitle, String musicAuthor, HttpCallback callback,
			Class<?> resultClass, int requestType) {
		post(content, callback);
	}

	private void post(String content, final HttpCallback callback) {
		final ModelResult result;
		if (TextUtils.isEmpty(account.getAccessToken()))
			result = new ModelResult(false, "没有授权");
		else if (TextUtils.isEmpty(content))
			result = new ModelResult(false, "内容不能为空");
		else
			result = new ModelResult(true, null);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
