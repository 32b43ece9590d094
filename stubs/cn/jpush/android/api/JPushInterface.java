// Stand-in for the JPush push SDK (a cloud service, not rebuilt here): registration is only logged.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {

	private static final String TAG = "JPushInterface";

	public static void init(Context context) {
		Log.i(TAG, "init");
	}

	// Reports success (0) for the alias; no tags are set.
	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		Log.i(TAG, "alias: " + alias);
		callback.gotResult(0, alias, null);
	}

	public static void stopPush(Context context) {
		Log.i(TAG, "stop");
	}
}
