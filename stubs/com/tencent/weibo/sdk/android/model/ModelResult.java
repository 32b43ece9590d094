// Stand-in for the Tencent Weibo SDK's post result.
package com.tencent.weibo.sdk.android.model;

public class ModelResult {

	private final boolean success;
	private final String error_message;

	public ModelResult(boolean success, String error_message) {
		this.success = success;
		this.error_message = error_message;
	}

	// Tokens are not timed here, so none expires.
	public boolean isExpires() {
		return false;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getError_message() {
		return error_message;
	}
}
