package love.staven.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import love.staven.utils.Constant;

/**
 * Reader of the older version's dates: the file "lovetime_vip.db" in Constant.DIR_DATABASE,
 * table vip (title, year, month, day). It is only read, never created.
 */
public class DbVipOld {

	private static final String DB_NAME = "lovetime_vip.db";

	private static DbVipOld dao;
	private SQLiteDatabase db;

	private DbVipOld(Context context) {
	}

	public static DbVipOld getIntance(Context context) {
		if (dao == null) {
			dao = new DbVipOld(context);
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

	public boolean isTabVipExist() {
		SQLiteDatabase db = open();
		if (db == null) {
			return false;
		}
		Cursor cursor = db.rawQuery("select count(*) from sqlite_master where type='table' and name=?",
				new String[] { "vip" });
		boolean exist = cursor.moveToFirst() && cursor.getInt(0) > 0;
		cursor.close();
		return exist;
	}

	public Cursor getVipList() {
		return open().rawQuery("select * from vip", null);
	}
}
