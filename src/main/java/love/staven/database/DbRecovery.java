/*
 * Manages the database at file level: detects two generations of legacy database files, copies
 * them to the backup directory and removes them, and backs up, restores or seeds the live
 * lovetime.sqlite. It also peeks into a chosen file for its row count and last title. The two
 * migration methods load legacy rows into memory, then insert them into LT_Data through DbNote and
 * DbMemorialDay. Both read names and date parts from MainApp.user, which must be set before they
 * run.
 */
package love.staven.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import love.staven.MainApp;
import love.staven.model.MemorialDay;
import love.staven.model.NoteLove;
import love.staven.model.NoteOld;
import love.staven.model.NoteOld2;
import love.staven.model.VipOld;
import love.staven.utils.Constant;
import love.staven.utils.Utils;

public class DbRecovery {

	/**
	 * Checks the newer legacy file pair; true if either file is present.
	 */
	public static boolean isOldDataExist() {// 旧版老数据库文件是否存在

		File file_note = new File(Constant.DIR_DATABASE + "lovetime_note.db");
		File file_vip = new File(Constant.DIR_DATABASE + "lovetime_vip.db");
		return file_note.exists() || file_vip.exists();
	}

	/**
	 * Checks the older legacy file pair under different file names; true if either file is
	 * present.
	 */
	public static boolean isVeryOldDataExist() {// 更旧版老数据库文件是否存在

		File file_note = new File(Constant.DIR_DATABASE + "data");
		File file_vip = new File(Constant.DIR_DATABASE + "mydate");
		return file_note.exists() || file_vip.exists();
	}

	public static void moveOldDataToSDCard() {// 本地老数据库文件移动到备份目录

		File note_src = new File(Constant.DIR_DATABASE + "lovetime_note.db");
		File note_dst = new File(Constant.DIR_BACKUP + "old_" + "lovetime_note.db");
		File vip_src = new File(Constant.DIR_DATABASE + "lovetime_vip.db");
		File vip_dst = new File(Constant.DIR_BACKUP + "old_" + "lovetime_vip.db");

		File note_src2 = new File(Constant.DIR_DATABASE + "data");
		File note_dst2 = new File(Constant.DIR_BACKUP + "old_" + "data");
		File vip_src2 = new File(Constant.DIR_DATABASE + "mydate");
		File vip_dst2 = new File(Constant.DIR_BACKUP + "old_" + "mydate");

		// Each file is copied only if it exists, with an "old_" prefix on the backup name. If one
		// copy throws, the remaining copies are skipped.
		try {
			if (note_src.exists()) {
				Utils.copyFile(note_src, note_dst);
			}
			if (vip_src.exists()) {
				Utils.copyFile(vip_src, vip_dst);
			}
			if (note_src2.exists()) {
				Utils.copyFile(note_src2, note_dst2);
			}
			if (vip_src2.exists()) {
				Utils.copyFile(vip_src2, vip_dst2);
			}
		} catch (Exception e) {
			System.out.println("lovetime old db file not found !");
		}

		// These deletes run after the try block, so they run even when a copy threw.
		note_src.delete();
		vip_src.delete();
		note_src2.delete();
		vip_src2.delete();

	}

	/**
	 * The name is "auto_" when automatic, then the timestamp, then "_lovetime.sqlite". Returns the
	 * path, or null when the copy threw.
	 */
	public static String backupDatabase(boolean is_auto) {// 本地数据库备份到备份目录

		// The "auto_" prefix distinguishes automatic backups from manual ones, which have no
		// prefix.
		final File data_src = new File(Constant.DIR_DATABASE + "lovetime.sqlite");
		String auto_mark = is_auto ? "auto_" : "";
		final File data_dst = new File(Constant.DIR_BACKUP + auto_mark
				+ Utils.getFormatedTimestamp() + "_" + "lovetime.sqlite");
		try {
			Utils.copyFile(data_src, data_dst);
		} catch (IOException e) {
			System.out.println("DB file not found !");
			return null;
		}
		return data_dst.getAbsolutePath();
	}

	public static boolean isDbFileExist() {

		File file_db = new File(Constant.DIR_DATABASE + "lovetime.sqlite");
		return file_db.exists();
	}

	/**
	 * Collects all rows from each legacy table that exists, closing each cursor, before inserting
	 * anything. An unparsable date or number throws mid-loop and leaves the rows inserted so far
	 * in place. Returns true whenever no exception escapes.
	 */
	public static boolean migrateOldData(Context context)
			throws NumberFormatException, ParseException {// 老版本数据库文件的数据从旧表导入到新表内

		ArrayList<NoteOld> noteOlds = new ArrayList<NoteOld>();
		ArrayList<VipOld> vipOlds = new ArrayList<VipOld>();
		if (DbNoteOld.getIntance(context).isTabNoteExist()) {
			Cursor cursor_note = DbNoteOld.getIntance(context).getNoteList();
			while (cursor_note.moveToNext()) {
				noteOlds.add(new NoteOld(cursor_note));
			}
			cursor_note.close();
		}
		if (DbVipOld.getIntance(context).isTabVipExist()) {
			Cursor cursor_vip = DbVipOld.getIntance(context).getVipList();
			while (cursor_vip.moveToNext()) {
				vipOlds.add(new VipOld(cursor_vip));
			}
			cursor_vip.close();
		}
		// The user's date parts are read once and reused both as an argument to computeTimeBefore
		// and as the date string stored on every migrated row.
		int year = MainApp.user.getYear();
		int month = MainApp.user.getMonth();
		int day = MainApp.user.getDay();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		for (int i = 0; i < noteOlds.size(); i++) {
			NoteOld oldNote = noteOlds.get(i);
			String date = oldNote.getTime();
			// Splits a date written as year 年 month 月 day 日; for example, "2014年3月5日" gives
			// "2014", "3" and "5". If a marker is missing, indexOf returns -1 and substring
			// throws.
			String date_y = date.substring(0, date.indexOf("年"));
			String date_m = date.substring(date.indexOf("年") + 1,
					date.indexOf("月"));
			String date_d = date.substring(date.indexOf("月") + 1,
					date.indexOf("日"));
			// The row's date is joined without passing the parts through Utils.format, while the
			// parse input does use it. Integer.valueOf on the computeTimeBefore result throws
			// NumberFormatException if the result is not numeric.
			NoteLove note = new NoteLove(MainApp.user.getFirstName(),
					MainApp.user.getSecondName(), 1,
					oldNote.getTitle(), oldNote.getBody(), "f000", 0, 0, 0,
					"", "", "", date_y + "-" + date_m + "-" + date_d,
					Integer.valueOf(Utils.computeTimeBefore(
							108,
							year, month, day,
							sdf.parse(date_y
									+ "-"
									+ Utils.format(Integer.valueOf(date_m))
									+ "-"
									+ Utils.format(Integer.valueOf(date_d)))
									.getTime())), year + "-" + month + "-" + day,
					Utils.getFormatedDate(System.currentTimeMillis()),
					Utils.getFormatedDate(System.currentTimeMillis()));
			// The boolean result is ignored, so a failed insert does not stop the migration.
			DbNote.getIntance(context).addOneNote(note, false, 0);
		}
		for (int i = 0; i < vipOlds.size(); i++) {
			VipOld oldVip = vipOlds.get(i);
			int d_year = oldVip.getYear();
			int d_month = oldVip.getMonth();
			int d_day = oldVip.getDay();
			MemorialDay memorialDay = new MemorialDay(
					MainApp.user.getFirstName(), MainApp.user.getSecondName(),
					1, oldVip.getTitle(), "", d_year + "-"
							+ d_month + "-" + d_day, Integer.valueOf(Utils.computeTimeBefore(
							108, year, month, day, sdf
									.parse(d_year
											+ "-"
											+ Utils.format(d_month)
											+ "-"
											+ Utils.format(d_day)).getTime())),
					year + "-" + month + "-" + day, Utils
							.getFormatedDate(System.currentTimeMillis()),
					Utils.getFormatedDate(System.currentTimeMillis()));
			// The boolean result is ignored here too, so a failed memorial-day insert does not
			// stop the loop.
			DbMemorialDay.getIntance(context).addOneMemorialDay(memorialDay,
					false, 0);
		}
		return true;
	}

	/**
	 * Follows the same two-loop structure as migrateOldData, but reads through DbNoteOld2 and
	 * DbVipOld2 and wraps note rows in NoteOld2. These notes carry no date, so every migrated note
	 * gets today's date.
	 */
	public static boolean migrateOldData2(Context context)
			throws NumberFormatException, ParseException {
		// 更旧版本数据库文件的数据从旧表导入到新表内，记事日期取当天

		ArrayList<NoteOld2> noteOlds = new ArrayList<NoteOld2>();
		ArrayList<VipOld> vipOlds = new ArrayList<VipOld>();
		if (DbNoteOld2.getIntance(context).isTabNoteExist()) {
			Cursor cursor_note = DbNoteOld2.getIntance(context).getNoteList();
			while (cursor_note.moveToNext()) {
				noteOlds.add(new NoteOld2(cursor_note));
			}
			cursor_note.close();
		}
		if (DbVipOld2.getIntance(context).isTabVipExist()) {
			Cursor cursor_vip = DbVipOld2.getIntance(context).getVipList();
			while (cursor_vip.moveToNext()) {
				vipOlds.add(new VipOld(cursor_vip));
			}
			cursor_vip.close();
		}
		int year = MainApp.user.getYear();
		int month = MainApp.user.getMonth();
		int day = MainApp.user.getDay();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar ca = Calendar.getInstance();
		int date_y = ca.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so March reads as 2 and becomes 3.
		int date_m = ca.get(Calendar.MONTH) + 1;
		int date_d = ca.get(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < noteOlds.size(); i++) {
			NoteOld2 oldNote = noteOlds.get(i);
			NoteLove note = new NoteLove(MainApp.user.getFirstName(),
					MainApp.user.getSecondName(), 1,
					oldNote.getTitle(), oldNote.getBody(), "f000", 0, 0, 0,
					"", "", "", date_y + "-" + date_m + "-" + date_d,
					Integer.valueOf(Utils.computeTimeBefore(
							108,
							year, month, day,
							sdf.parse(date_y
									+ "-"
									+ Utils.format(date_m)
									+ "-"
									+ Utils.format(date_d))
									.getTime())), year + "-" + month + "-" + day,
					Utils.getFormatedDate(System.currentTimeMillis()),
					Utils.getFormatedDate(System.currentTimeMillis()));
			DbNote.getIntance(context).addOneNote(note, false, 0);
		}
		for (int i = 0; i < vipOlds.size(); i++) {
			VipOld oldVip = vipOlds.get(i);
			int d_year = oldVip.getYear();
			int d_month = oldVip.getMonth();
			int d_day = oldVip.getDay();
			MemorialDay memorialDay = new MemorialDay(
					MainApp.user.getFirstName(), MainApp.user.getSecondName(),
					1, oldVip.getTitle(), "", d_year + "-"
							+ d_month + "-" + d_day, Integer.valueOf(Utils.computeTimeBefore(
							108, year, month, day, sdf
									.parse(d_year
											+ "-"
											+ Utils.format(d_month)
											+ "-"
											+ Utils.format(d_day)).getTime())),
					year + "-" + month + "-" + day, Utils
							.getFormatedDate(System.currentTimeMillis()),
					Utils.getFormatedDate(System.currentTimeMillis()));
			DbMemorialDay.getIntance(context).addOneMemorialDay(memorialDay,
					false, 0);
		}
		return true;
	}

	/**
	 * Copies the bundled asset lovetime.sqlite to the live database path. An IOException from a
	 * missing asset or a failed write propagates to the caller.
	 */
	public static void copyNewDbFile(Context context) throws IOException {

		File db_dst = new File(Constant.DIR_DATABASE + "lovetime.sqlite");
		InputStream ins = context.getResources().getAssets()
				.open("lovetime.sqlite");
		Utils.inputStreamToFile(ins, db_dst);
	}

	public static int getDataCountFromDbFile(String db_file_path) {

		// Opens the given file as its own connection, separate from DbHelper, and closes it before
		// returning. openOrCreateDatabase creates an empty file when the path does not exist.
		final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(
				db_file_path), null);
		String sql = "select count(*) from LT_Data";
		Cursor cursor = db.rawQuery(sql, null);
		int data_count = 0;
		if (cursor.moveToFirst()) {
			// Without an alias, the column is named "count(*)". The count stays 0 if no row comes
			// back.
			data_count = cursor.getInt(cursor.getColumnIndex("count(*)"));
		}
		cursor.close();
		db.close();
		return data_count;
	}

	public static String getLastDataFromDbFile(String db_file_path) {

		final SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(
				db_file_path), null);
		// Only the row with the highest _id is read, so this is the most recently inserted entry
		// of any type. The title is empty when the table has no rows.
		String sql = "select * from LT_Data order by _id desc limit 1";
		Cursor cursor = db.rawQuery(sql, null);
		String last = "";
		if (cursor.moveToFirst()) {
			last = cursor.getString(cursor.getColumnIndex("title"));
		}
		cursor.close();
		db.close();
		return last;
	}

	/**
	 * Copies the chosen file over the live database file. Returns false when the copy threw.
	 */
	public static boolean recoveryDatabase(String db_file_path) {// 数据库恢复

		final File file_src = new File(db_file_path);
		// The restore target is the same path that backupDatabase reads and copyNewDbFile writes.
		final File file_dst = new File(Constant.DIR_DATABASE + "lovetime.sqlite");
		try {
			Utils.copyFile(file_src, file_dst);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
