// Stand-in for the Tencent Weibo SDK's request callback.
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {

	// result is a ModelResult.
	void onResult(Object result);
}
