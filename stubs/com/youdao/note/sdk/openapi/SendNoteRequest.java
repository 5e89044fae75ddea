// Stand-in for the cloud-note app's open API (another program on the phone): installed, new enough, keeps the note it is sent.
package com.youdao.note.sdk.openapi;

public class SendNoteRequest {
	private YNoteContent content;

	public void setYNoteContent(YNoteContent content) {
		this.content = content;
	}

	public YNoteContent getYNoteContent() {
		return content;
	}
}
