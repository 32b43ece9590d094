// Stand-in for the Sina Weibo SDK's sign-in button (no Weibo client or server here).
// A click signs the local account in at once and hands the listener its token.
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class WeiboLoginBtn extends Button {

	// The uid of the account signed in here.
	private static final String LOCAL_UID = "1000000001";

	private WeiboAuthListener listener;

	public WeiboLoginBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null)
					return;
				Bundle values = new Bundle();
				values.putString("uid", LOCAL_UID);
				values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
				values.putString("expires_in", "2592000");
				listener.onComplete(values);
			}
		});
	}

	public void setWeiboAuthInfo(WeiboAuth.AuthInfo authInfo, WeiboAuthListener listener) {
		this.listener = listener;
	}

	// Sign-in starts no other screen here, so there is no result to read.
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
