/*
 * Stores notes as LT_Data rows with type=0. Status 1 means active and status 0 means in the trash:
 * deleteOneNote either sets status 0 or removes the row, recoveryOneNote sets it back to 1, and
 * isTrashEmpty counts type-0, status-0 rows. addOneNote inserts or updates a whole row, and
 * getNoteNameByAttachFile maps an attachment path back to a title.
 */
package love.staven.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import love.staven.model.NoteLove;

public class DbNote {

	private DbHelper helper;
	private static DbNote dao;

	private DbNote(Context context) {
		helper = DbHelper.getDao(context);
	}

	/**
	 * Only the first call uses its context; later calls return the stored instance and ignore the
	 * argument.
	 */
	public static DbNote getIntance(Context context) {
		if (dao == null) {
			dao = new DbNote(context);
		}
		return dao;
	}

	/**
	 * status selects the view: 1 lists active notes and 0 lists the trash, newest _id first.
	 */
	public Cursor getNoteList(int status) {// 查询LT_Data表里面的note类型

		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from LT_Data where type=0 and status=" + status
				+ " order by _id desc";
		return db.rawQuery(sql, null);
	}

	public NoteLove getOneNote(int _id) {// 查询LT_Data表单条note

		SQLiteDatabase db = helper.getReadableDatabase();
		String sql = "select * from LT_Data where _id=" + _id + " and type=0";
		NoteLove note = null;
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			note = new NoteLove(cursor);
		}
		cursor.close();
		return note;
	}

	/**
	 * Returns the number of affected rows, normally 1 for an existing id and 0 when no row has
	 * that id.
	 */
	public int deleteOneNote(int _id, boolean is_final_delete) {// 废弃笔记至回收站或者删除

		SQLiteDatabase db = helper.getReadableDatabase();
		String where_sql = "_id=" + _id;
		int result;
		if (is_final_delete) {// 真正删除
			result = db.delete("LT_Data", where_sql, null);
		} else {// 放到回收站
			final ContentValues values = new ContentValues();
			values.put("status", 0);
			result = db.update("LT_Data", values, where_sql, null);
		}
		return result;
	}

	public boolean isTrashEmpty() {

		SQLiteDatabase db = helper.getReadableDatabase();
		// With no alias, the result column is literally named "count(*)", and the lookup below
		// depends on that exact text.
		String sql = "select count(*) from LT_Data where type=0 and status=0";
		Cursor cursor = db.rawQuery(sql, null);
		int number = 0;
		if (cursor.moveToNext()) {
			number = cursor.getInt(cursor.getColumnIndex("count(*)"));
		}
		cursor.close();
		// Returns true when no row comes back or the count is 0.
		return number == 0;
	}

	public int recoveryOneNote(int _id) {// 恢复回收站内容

		SQLiteDatabase db = helper.getReadableDatabase();
		String where_str = "_id=" + _id;
		final ContentValues values = new ContentValues();
		values.put("status", 1);
		// Sets status back to 1 whatever the row's current status is, and returns the number of
		// rows changed.
		return db.update("LT_Data", values, where_str, null);
	}

	public String getNoteNameByAttachFile(String file_path, boolean is_video) {

		SQLiteDatabase db = helper.getReadableDatabase();
		// is_video picks the column to match: video when true, record when false. Only these two
		// fixed names can reach the concatenated SQL; the path itself is bound as an argument.
		String index = is_video ? "video" : "record";
		String sql = "select title from LT_Data where " + index + "=?";
		Cursor cursor = db.rawQuery(sql, new String[] { file_path });
		// Stays empty when no row references the file. The query does not filter on type.
		String title = "";
		if (cursor.moveToFirst()) {
			title = cursor.getString(cursor.getColumnIndex("title"));
		}
		cursor.close();
		return title;
	}

	/**
	 * Same insert-or-update choice as addOneMemorialDay, but this also writes the record, video
	 * and have_record/have_video columns. Those columns are left out for memorial days.
	 */
	public boolean addOneNote(NoteLove note, boolean is_update, int _id) {

		ContentValues values = new ContentValues();
		values.put("user_a", note.getUser_a());
		values.put("user_b", note.getUser_b());
		values.put("type", 0);// 记事类型
		values.put("status", note.getStatus());
		values.put("title", note.getTitle());
		values.put("content", note.getContent());
		values.put("expression", note.getExpression());
		values.put("have_image", note.getHave_image());
		values.put("have_record", note.getHave_record());
		values.put("have_video", note.getHave_video());
		values.put("images", note.getImages());
		values.put("record", note.getRecord());
		values.put("video", note.getVideo());
		values.put("date", note.getDate());
		values.put("days", note.getDays());
		values.put("time_love", note.getTime_love());
		values.put("time_create", note.getTime_create());
		values.put("time_modify", note.getTime_modify());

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
