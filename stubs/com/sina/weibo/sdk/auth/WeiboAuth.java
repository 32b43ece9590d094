// Stand-in for the Sina Weibo SDK's sign-in settings.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	// The app's key, redirect URL and scope; the stand-in signs in locally and reads none of them.
	public static class AuthInfo {

		public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		}
	}
}
