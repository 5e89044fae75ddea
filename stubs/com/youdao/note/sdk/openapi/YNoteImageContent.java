// Stand-in for the cloud-note app's open API (another program on the phone): installed, new enough, keeps the note it is sent.
package com.youdao.note.sdk.openapi;

public class YNoteImageContent {
	private String path;

	public YNoteImageContent(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
