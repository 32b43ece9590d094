package com.bravolio;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

/**
 * The screens' common base: reports statistics events through the analytics.
 */
public class BaseActivity extends Activity {

	public void Statistics(String event) {
		FlurryAgent.logEvent(event);
	}
}
