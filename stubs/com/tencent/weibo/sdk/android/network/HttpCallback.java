// Stand-in for the Tencent Weibo SDK: gets a request's ModelResult on the main thread.
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {
	void onResult(Object result);
}
