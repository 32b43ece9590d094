// Stand-in for the Sina Weibo SDK's error: its message is the error JSON (see ErrorInfo).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
