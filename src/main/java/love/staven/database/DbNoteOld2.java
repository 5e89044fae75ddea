package love.staven.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import love.staven.utils.Constant;

/**
 * Reader of the oldest version's notes: the file "data" in Constant.DIR_DATABASE,
 * table note (title, body). It is only read, never created.
 */
public class DbNoteOld2 {

	private static final String DB_NAME = "data";

	private static DbNoteOld2 dao;
	private SQLiteDatabase db;

	private DbNoteOld2(Context context) {
	}

	public static DbNoteOld2 getIntance(Context context) {
		if (dao == null) {
			dao = new DbNoteOld2(context);
		}
		return dao;
	}

	/**
	 * Opens the file read-only afresh (closing the last one), or gives null when it is missing.
	 */
	private SQLiteDatabase open() {
		if (db != null) {
			db.close();
			db = null;
		}
		File file = new File(Constant.DIR_DATABASE + DB_NAME);
		if (file.exists()) {
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		}
		return db;
	}

	public boolean isTabNoteExist() {
		SQLiteDatabase db = open();
		if (db == null) {
			return false;
		}
		Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?",
				new String[] { "note" });
		boolean exist = cursor.moveToFirst() && cursor.getInt(0) > 0;
		cursor.close();
		return exist;
	}

	public Cursor getNoteList() {
		return open().rawQuery("select * from note", null);
	}
}
