// Stand-in for the chat app's open SDK (the chat app is another program on the phone): the send-message request.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		/** 0 sends to a friend. */
		public int scene;
	}
}
