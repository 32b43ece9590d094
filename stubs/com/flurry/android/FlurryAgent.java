// Stand-in for the Flurry analytics SDK (a cloud service, not rebuilt here): sessions and events
// are only logged.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session start: " + context.getClass().getSimpleName());
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session end: " + context.getClass().getSimpleName());
	}

	public static void logEvent(String eventId) {
		Log.i(TAG, "event: " + eventId);
	}
}
