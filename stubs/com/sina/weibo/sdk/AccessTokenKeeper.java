// Stand-in for the Sina Weibo SDK's token store.
// It keeps the token in the SharedPreferences file "weibo_token" (keys uid, access_token,
// expires_time in ms).
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class AccessTokenKeeper {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("weibo_token", Context.MODE_PRIVATE);
	}

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		prefs(context).edit().putString("uid", token.getUid())
				.putString("access_token", token.getToken())
				.putLong("expires_time", token.getExpiresTime()).commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		SharedPreferences p = prefs(context);
		return new Oauth2AccessToken(p.getString("access_token", ""), p.getString("uid", ""),
				p.getLong("expires_time", 0));
	}

	public static void clear(Context context) {
		prefs(context).edit().clear().commit();
	}
}
