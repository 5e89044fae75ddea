package love.staven.model;

import android.database.Cursor;

/**
 * One love SMS template, a row of LT_SMS; the text is in its "content" column.
 */
public class Sms {
	private String content;

	public Sms(Cursor cursor) {
		this.content = cursor.getString(cursor.getColumnIndex("content"));
	}

	public String getContent() {
		return content;
	}
}
