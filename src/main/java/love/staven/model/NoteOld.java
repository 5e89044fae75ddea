package love.staven.model;

import android.database.Cursor;

/**
 * A note of the older version (DbNoteOld): title, body and its day as "2013年5月20日".
 */
public class NoteOld {
	private String title;
	private String body;
	private String time;

	public NoteOld(Cursor cursor) {
		this.title = cursor.getString(cursor.getColumnIndex("title"));
		this.body = cursor.getString(cursor.getColumnIndex("body"));
		this.time = cursor.getString(cursor.getColumnIndex("time"));
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getTime() {
		return time;
	}
}
