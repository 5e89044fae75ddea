package love.staven.model;

import android.database.Cursor;

/**
 * One LT_Expression row: the expression's file name (without ".png").
 */
public class Expression {
	private String name;

	public Expression(Cursor cursor) {
		this.name = cursor.getString(cursor.getColumnIndex("name"));
	}

	public String getName() {
		return name;
	}
}
