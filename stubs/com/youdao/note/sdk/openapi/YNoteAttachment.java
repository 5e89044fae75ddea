// Stand-in for the cloud-note app's open API (another program on the phone): installed, new enough, keeps the note it is sent.
package com.youdao.note.sdk.openapi;

public class YNoteAttachment {
	private String path;

	public YNoteAttachment(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
