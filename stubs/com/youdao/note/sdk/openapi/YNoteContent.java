// Stand-in for the cloud-note app's open API (another program on the phone): installed, new enough, keeps the note it is sent.
package com.youdao.note.sdk.openapi;

import java.util.ArrayList;

/** A note: its title and its parts (YNotePlainTextContent, YNoteImageContent, YNoteAttachment) in order. */
public class YNoteContent {
	private String title;
	private ArrayList<Object> objects = new ArrayList<Object>();

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void addObject(Object part) {
		objects.add(part);
	}

	public ArrayList<Object> getObjects() {
		return objects;
	}
}
