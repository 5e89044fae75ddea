/*
 * Reads emoticon rows from LT_Expression through the shared DbHelper. One lazily created instance
 * is returned by getIntance and reused.
 */
package love.staven.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DbExpression {

	private DbHelper helper;
	private static DbExpression dao;

	private DbExpression(Context context) {
		helper = DbHelper.getDao(context);
	}

	/**
	 * Only the first call uses its context; later calls return the stored instance and ignore the
	 * argument.
	 */
	public static DbExpression getIntance(Context context) {
		if (dao == null) {
			dao = new DbExpression(context);
		}
		return dao;
	}

	public Cursor getExpressionList(int limit) {// 查询Expression表

		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from LT_Expression order by _id limit " + limit;
		return db.rawQuery(sql, null);
	}

	public int getOneExpressionCount(String ex_name) {// 查询Expression单条数据

		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select count from LT_Expression where name=?";
		Cursor cursor = db.rawQuery(sql, new String[] { ex_name });
		// The default is 1, so an unknown name returns 1 rather than 0.
		int count = 1;
		if (cursor.moveToFirst()) {
			count = cursor.getInt(cursor.getColumnIndex("count"));
		}
		cursor.close();
		return count;
	}

}
