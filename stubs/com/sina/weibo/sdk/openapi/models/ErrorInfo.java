// Stand-in for the Sina Weibo SDK's error model, read from a WeiboException's message.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {

	public String error;
	public String error_code;
	public String request;

	// Text that is not an error JSON becomes the error itself.
	public static ErrorInfo parse(String json) {
		ErrorInfo info = new ErrorInfo();
		try {
			JSONObject o = new JSONObject(json);
			info.error = o.optString("error");
			info.error_code = o.optString("error_code");
			info.request = o.optString("request");
		} catch (JSONException e) {
			info.error = json;
		}
		return info;
	}

	@Override
	public String toString() {
		return "错误：" + error + "，错误码：" + error_code + "，请求：" + request;
	}
}
