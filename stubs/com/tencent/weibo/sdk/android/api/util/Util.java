// Stand-in for the Tencent Weibo SDK's helpers.
// Values are kept in the SharedPreferences file "tencent_weibo"; the settings hold APP_KEY, the app
// id given to AuthHelper.register.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

import java.util.Properties;

public class Util {

	private static final Properties config = new Properties();

	public static String getSharePersistent(Context context, String key) {
		return context.getSharedPreferences("tencent_weibo", Context.MODE_PRIVATE).getString(key, "");
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		context.getSharedPreferences("tencent_weibo", Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	public static Properties getConfig() {
		return config;
	}
}
