package love.staven.model;

import android.database.Cursor;

/**
 * A date of the older versions (DbVipOld, DbVipOld2): title, year, month (1-based) and day.
 */
public class VipOld {
	private String title;
	private int year;
	private int month;
	private int day;

	public VipOld(Cursor cursor) {
		this.title = cursor.getString(cursor.getColumnIndex("title"));
		this.year = cursor.getInt(cursor.getColumnIndex("year"));
		this.month = cursor.getInt(cursor.getColumnIndex("month"));
		this.day = cursor.getInt(cursor.getColumnIndex("day"));
	}

	public String getTitle() {
		return title;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}
}
