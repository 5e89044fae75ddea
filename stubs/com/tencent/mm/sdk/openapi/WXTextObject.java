// Stand-in for the chat app's open SDK (the chat app is another program on the phone): a text payload.
package com.tencent.mm.sdk.openapi;

public class WXTextObject {
	public String text;
}
