// Stand-in for the Sina Weibo SDK's API base (no Weibo server here).
// Each subclass answers its requests in answer(); the base answers none. Replies reach listeners on
// the main thread.
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbsOpenAPI {

	protected Oauth2AccessToken mAccessToken;

	public AbsOpenAPI(Oauth2AccessToken accessToken) {
		mAccessToken = accessToken;
	}

	protected void requestAsync(final String url, final WeiboParameters params,
			final String httpMethod, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				String response;
				try {
					response = requestSync(url, params, httpMethod);
				} catch (WeiboException e) {
					listener.onWeiboException(e);
					return;
				}
				listener.onComplete(response);
			}
		});
	}

	protected String requestSync(String url, WeiboParameters params, String httpMethod) {
		if (mAccessToken == null || !mAccessToken.isSessionValid())
			throw error(url, 401, "授权无效");
		return answer(url, params);
	}

	protected String answer(String url, WeiboParameters params) {
		throw error(url, 404, "不提供该接口");
	}

	// The message is the error JSON that ErrorInfo.parse reads.
	private static WeiboException error(String url, int code, String text) {
		try {
			return new WeiboException(new JSONObject().put("error", text)
					.put("error_code", String.valueOf(code)).put("request", url).toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
