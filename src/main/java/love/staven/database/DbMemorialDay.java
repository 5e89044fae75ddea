/*
 * Reads and writes memorial days, which are rows of the shared LT_Data table with type=1. The list
 * query returns only rows with status=1, newest _id first. The single-row lookup, the hard delete
 * and the combined insert/update all address rows by their _id.
 */
package love.staven.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import love.staven.model.MemorialDay;

public class DbMemorialDay {

	private DbHelper helper;
	private static DbMemorialDay dao;

	private DbMemorialDay(Context context) {
		helper = DbHelper.getDao(context);
	}

	/**
	 * Only the first call uses its context; later calls return the stored instance and ignore the
	 * argument.
	 */
	public static DbMemorialDay getIntance(Context context) {
		if (dao == null) {
			dao = new DbMemorialDay(context);
		}
		return dao;
	}

	public Cursor getMemorialDayList() {// 查询LT_Data表纪念日部分

		// 此方法只查询属于计数模式的数据
		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from LT_Data where type=1 and status=1 order by _id desc";
		return db.rawQuery(sql, null);
	}

	public MemorialDay getOneMDay(int _id) {// 查询LT_Data表单条纪念日

		SQLiteDatabase db = helper.getReadableDatabase();
		// Both the id and type=1 must match, so passing the _id of a note row yields null rather
		// than a note.
		String sql = "select * from LT_Data where _id=" + _id + " and type=1";
		MemorialDay mday = null;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			mday = new MemorialDay(cursor);
		}
		cursor.close();
		return mday;
	}

	public void deleteOneMDay(int _id) {// 删除LT_Data表内某条记录,直接删除，不放到回收站

		SQLiteDatabase db = helper.getReadableDatabase();
		// No status change happens here, so the row is gone at once instead of being hidden like a
		// trashed note.
		db.delete("LT_Data", "_id = " + _id, null);
	}

	/**
	 * is_update chooses between updating the row with the given _id and inserting a new row; when
	 * inserting, _id is ignored. insert returns -1 on failure, which becomes false.
	 */
	public boolean addOneMemorialDay(MemorialDay mDay, boolean is_update,
			int _id) {

		ContentValues values = new ContentValues();
		values.put("user_a", mDay.getUser_a());
		values.put("user_b", mDay.getUser_b());
		// The type is forced to 1 and the expression and image fields are blanked, so a memorial
		// day never carries note attachments.
		values.put("type", 1);// 纪念日类型
		values.put("status", mDay.getStatus());
		values.put("title", mDay.getTitle());
		values.put("content", mDay.getContent());
		values.put("expression", "");// 纪念日表情为空
		values.put("have_image", 0);// 纪念日有无图住为0
		values.put("images", "");// 纪念日图片为空
		values.put("date", mDay.getDate());
		values.put("days", mDay.getDays());
		values.put("time_love", mDay.getTime_love());
		values.put("time_create", mDay.getTime_create());
		values.put("time_modify", mDay.getTime_modify());

		long id;
		SQLiteDatabase db = helper.getReadableDatabase();
		if (is_update) {
			id = db.update("LT_Data", values, "_id=" + _id, null);
		} else {
			id = db.insert("LT_Data", null, values);
		}
		return id != -1;
	}

}
