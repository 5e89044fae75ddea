package love.staven.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import love.staven.utils.Constant;

/**
 * A database file of an older version in Constant.DIR_DATABASE, the base of DbNoteOld, DbVipOld,
 * DbNoteOld2 and DbVipOld2. It is only read, never created.
 */
abstract class OldDbFile {

	private final String name;
	private SQLiteDatabase db;

	OldDbFile(String name) {
		this.name = name;
	}

	/**
	 * Opens the file read-only afresh (closing the last one), or gives null when it is missing.
	 */
	private SQLiteDatabase open() {
		if (db != null) {
			db.close();
			db = null;
		}
		File file = new File(Constant.DIR_DATABASE + name);
		if (file.exists()) {
			db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		}
		return db;
	}

	boolean isTableExist(String table) {
		SQLiteDatabase db = open();
		if (db == null) {
			return false;
		}
		Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?",
				new String[] { table });
		boolean exist = cursor.moveToFirst() && cursor.getInt(0) > 0;
		cursor.close();
		return exist;
	}

	Cursor getList(String table) {
		return open().rawQuery("select * from " + table, null);
	}
}
