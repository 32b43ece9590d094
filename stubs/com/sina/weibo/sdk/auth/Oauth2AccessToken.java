// Stand-in for the Sina Weibo SDK's access token.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private final String token;
	private final String uid;
	private final long expiresTime;

	public Oauth2AccessToken(String token, String uid, long expiresTime) {
		this.token = token;
		this.uid = uid;
		this.expiresTime = expiresTime;
	}

	// Reads uid, access_token and expires_in (seconds from now).
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		long expiresIn = Long.parseLong(values.getString("expires_in", "0"));
		return new Oauth2AccessToken(values.getString("access_token"), values.getString("uid"),
				System.currentTimeMillis() + expiresIn * 1000);
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	// Milliseconds since the epoch.
	public long getExpiresTime() {
		return expiresTime;
	}
}
