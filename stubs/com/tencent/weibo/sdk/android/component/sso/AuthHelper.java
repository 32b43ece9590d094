// Stand-in for the Tencent Weibo SDK's sign-in through its client app.
// That app is not here, so auth tells the registered listener so (onWeiBoNotInstalled).
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

import com.tencent.weibo.sdk.android.api.util.Util;

import java.util.UUID;

public class AuthHelper {

	private static OnAuthListener listener;

	public static void register(Context context, long appid, String appSecret,
			OnAuthListener authListener) {
		Util.getConfig().setProperty("APP_KEY", String.valueOf(appid));
		listener = authListener;
	}

	public static void unregister(Context context) {
		listener = null;
	}

	public static void auth(Context context, String extra) {
		if (listener != null)
			listener.onWeiBoNotInstalled();
	}

	// A fresh token of the local account, valid 30 days.
	public static WeiboToken localToken() {
		WeiboToken token = new WeiboToken();
		token.accessToken = UUID.randomUUID().toString().replace("-", "");
		token.expiresIn = 2592000;
		token.openID = "local";
		return token;
	}
}
