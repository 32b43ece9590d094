// Stand-in for the Sina Weibo SDK's user model.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	public String screen_name;
	public String avatar_hd;

	// Returns null when the text is not a user JSON.
	public static User parse(String json) {
		try {
			JSONObject o = new JSONObject(json);
			User user = new User();
			user.screen_name = o.getString("screen_name");
			user.avatar_hd = o.getString("avatar_hd");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
