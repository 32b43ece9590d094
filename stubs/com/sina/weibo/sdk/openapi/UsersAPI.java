// Stand-in for the Sina Weibo SDK's users API.
// users/show answers with the local account's profile, computed from the uid asked for.
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI extends AbsOpenAPI {

	private static final String SHOW = "https://api.weibo.com/2/users/show.json";

	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}

	public void show(long uid, RequestListener listener) {
		WeiboParameters params = new WeiboParameters();
		params.put("uid", String.valueOf(uid));
		requestAsync(SHOW, params, "GET", listener);
	}

	@Override
	protected String answer(String url, WeiboParameters params) {
		String uid = params.get("uid");
		try {
			// Unlike the Weibo SDK, which asks Weibo's server for the profile, this stub builds it
			// from the requested uid alone.
			return new JSONObject().put("id", Long.parseLong(uid)).put("idstr", uid)
					.put("screen_name", "weibo_" + uid)
					.put("avatar_hd", "http://weibo.example/avatar/" + uid + ".jpg").toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
