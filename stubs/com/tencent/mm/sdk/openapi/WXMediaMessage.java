// Stand-in for the chat app's open SDK (the chat app is another program on the phone): a message with its payload.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public Object mediaObject;
	public String description;
}
