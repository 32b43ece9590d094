// Stand-in for the Tencent Weibo SDK's web sign-in screen.
// It stores a token of the local account under the keys callers read through Util (ACCESS_TOKEN,
// EXPIRES_IN, OPEN_ID) and closes.
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;

public class Authorize extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiboToken token = AuthHelper.localToken();
		Util.saveSharePersistent(this, "ACCESS_TOKEN", token.accessToken);
		Util.saveSharePersistent(this, "EXPIRES_IN", String.valueOf(token.expiresIn));
		Util.saveSharePersistent(this, "OPEN_ID", token.openID);
		finish();
	}
}
