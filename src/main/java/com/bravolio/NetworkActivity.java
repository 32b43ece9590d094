/*
 * Reads the "title" and "url" extras once in onCreate and loads that page. The back button only
 * finishes the screen, so whatever launched it shows again.
 */
package com.bravolio;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bravolio.tools.DettolConstFunction;
import com.flurry.android.FlurryAgent;

/**
 * A web page: the extra "url" shown under the extra "title".
 */
public class NetworkActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		TextView title = (TextView) findViewById(R.id.title_text);
		DettolConstFunction.setTextTypeface(this, title);
		title.setText(getIntent().getStringExtra("title"));
		WebView webview = (WebView) findViewById(R.id.webview);
		// links and redirects open here, not in a browser
		webview.setWebViewClient(new WebViewClient());
		// A new URL means starting the screen again with new extras.
		webview.loadUrl(getIntent().getStringExtra("url"));
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each visible period is one analytics session, closed in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
