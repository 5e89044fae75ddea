// Stand-in for the cloud-note app's open API (another program on the phone): installed, new enough, keeps the note it is sent.
package com.youdao.note.sdk.openapi;

public class YNotePlainTextContent {
	private String text;

	public YNotePlainTextContent(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
