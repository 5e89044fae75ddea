// Stand-in for the chat app's open SDK (the chat app is another program on the phone): the handle the app talks to it through.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** API level of the installed chat app. */
	int getWXAppSupportAPI();

	/** Hands the request to the chat app; true when it was handed on. */
	boolean sendReq(SendMessageToWX.Req req);
}
