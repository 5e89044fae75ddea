// Stand-in for the Tencent Weibo SDK's sign-in through its client app: the client app is not on this phone, so auth answers onWeiBoNotInstalled.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public class AuthHelper {

	private static OnAuthListener listener;

	public static void register(Context context, long appid, String appSecret, OnAuthListener l) {
		listener = l;
	}

	public static void auth(Context context, String name) {
		if (listener != null) {
			listener.onWeiBoNotInstalled();
		}
	}
}
