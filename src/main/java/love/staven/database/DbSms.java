/*
 * Reads SMS rows of type 1 for a given version from LT_SMS through one lazily created, shared
 * instance.
 */
package love.staven.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbSms {

	private DbHelper helper;
	private static DbSms dao;

	private DbSms(Context context) {
		helper = DbHelper.getDao(context);
	}

	public static DbSms getIntance(Context context) {
		if (dao == null) {
			dao = new DbSms(context);
		}
		return dao;
	}

	public Cursor getSmsList(String version_sms) {
		SQLiteDatabase db = helper.getReadableDatabase();
		// Because of random(), each call can return a different set of up to ten rows; fewer come
		// back when fewer rows match.
		String sql = "select * from LT_SMS where version=? and type=1"
				+ " order by random() limit 10";
		return db.rawQuery(sql, new String[] { version_sms });
	}

}
