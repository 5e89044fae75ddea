// Stand-in for the chat app's open SDK (the chat app is another program on the phone): makes handles that keep what is sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/** Level the installed chat app answers with (it supports sending to friends and the timeline). */
	public static final int SUPPORT_API = 0x21020001;

	/** The last request handed to the chat app, for the caller (or a test) to read. */
	public static volatile SendMessageToWX.Req lastReq;

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return id != null;
			}

			public int getWXAppSupportAPI() {
				return SUPPORT_API;
			}

			public boolean sendReq(SendMessageToWX.Req req) {
				lastReq = req;
				return true;
			}
		};
	}
}
