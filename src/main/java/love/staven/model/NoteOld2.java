package love.staven.model;

import android.database.Cursor;

/**
 * A note of the oldest version (DbNoteOld2): title and body, no day.
 */
public class NoteOld2 {
	private String title;
	private String body;

	public NoteOld2(Cursor cursor) {
		this.title = cursor.getString(cursor.getColumnIndex("title"));
		this.body = cursor.getString(cursor.getColumnIndex("body"));
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}
}
