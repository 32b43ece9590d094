package com.bravolio;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.sina.weibo.sdk.Constants;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.WeiboShareAPI;

/**
 * The Sina Weibo share that WBHandlerActivity drives: initViews sets what to share, onClick sends
 * it, and the client's reply comes back through handleWeiboResponse.
 */
public class WBShare {

	private Activity activity;
	private WeiboShareAPI api;
	private String text, imagePath;

	public WBShare(Activity activity) {
		this.activity = activity;
		api = new WeiboShareAPI(Constants.APP_KEY);
	}

	/** A non-empty url is added to the end of the text. */
	public void initViews(String text, String imagePath, String url) {
		this.text = url == null || url.length() == 0 ? text : text + " " + url;
		this.imagePath = imagePath;
	}

	public void onClick(View v) {
		api.send(activity, text, imagePath);
	}

	public void handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
		api.handleWeiboResponse(intent, response);
	}
}
