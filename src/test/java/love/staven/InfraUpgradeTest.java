/*
 * Builds files in the older database layouts inside DIR_DATABASE. It then runs either the welcome
 * screen or DbRecovery.migrateOldData and migrateOldData2 directly. The tests check that notes and
 * memorial days arrive in the current tables, that each old file moves to DIR_BACKUP under an
 * "old_" prefix, and that a missing file or table contributes nothing. NOTE, NOTE2 and VIP are
 * table definitions that oldFile turns into one-row files.
 */
package love.staven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import love.staven.activity.ActivityWelcome;
import love.staven.database.DbMemorialDay;
import love.staven.database.DbNote;
import love.staven.database.DbNoteOld;
import love.staven.database.DbNoteOld2;
import love.staven.database.DbRecovery;
import love.staven.model.MemorialDay;
import love.staven.model.NoteLove;
import love.staven.utils.Constant;

/** Data of both older formats in DIR_DATABASE is moved into LT_Data at the start. */
public class InfraUpgradeTest extends AppTestBase {

	private static final String NOTE = "note (title TEXT, body TEXT, time TEXT)";
	private static final String NOTE2 = "note (title TEXT, body TEXT)";
	private static final String VIP = "vip (title TEXT, year INTEGER, month INTEGER, day INTEGER)";

	/** Writes an older format's file: one table, one row. */
	private static void oldFile(String name, String table, Object... row) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(Constant.DIR_DATABASE + name), null);
		db.execSQL("CREATE TABLE " + table);
		String marks = new String(new char[row.length]).replace("\0", "?,");
		db.execSQL("INSERT INTO " + table.substring(0, table.indexOf(' ')) + " VALUES ("
				+ marks.substring(0, marks.length() - 1) + ")", row);
		db.close();
	}

	/**
	 * Collects every row's title in cursor order and closes the cursor.
	 */
	private static List<String> titles(Cursor cursor) {
		List<String> titles = new ArrayList<String>();
		while (cursor.moveToNext()) {
			titles.add(cursor.getString(cursor.getColumnIndex("title")));
		}
		cursor.close();
		return titles;
	}

	@Test
	public void welcomeMovesBothOlderFormatsIntoLtDataAndBacksThemUp() {
		seedCouple();
		oldFile("lovetime_note.db", NOTE, "初见", "第一次见面", "2013年6月1日");
		oldFile("lovetime_vip.db", VIP, "第一次约会", 2013, 6, 8);
		oldFile("data", NOTE2, "旧记事", "很久以前");
		oldFile("mydate", VIP, "她的生日", 2013, 7, 1);

		Robolectric.buildActivity(ActivityWelcome.class).setup();
		shadowOf(Looper.getMainLooper()).idle();

		// The note from "data" comes first, followed by the one from "lovetime_note.db".
		assertEquals(Arrays.asList("旧记事", "初见"), titles(DbNote.getIntance(MainApp.app).getNoteList(1)));
		// The last row is the note from "lovetime_note.db", whose date text "2013年6月1日" is stored
		// as "2013-6-1".
		Cursor first = DbNote.getIntance(MainApp.app).getNoteList(1);
		first.moveToLast();
		NoteLove note = new NoteLove(first);
		first.close();
		assertEquals("第一次见面", note.getContent());
		assertEquals("2013-6-1", note.getDate());
		// seedCouple's 2013-5-20 is read in the older month numbering: the start is 2013-6-20
		assertEquals(-20, note.getDays());
		assertEquals("小明", note.getUser_a());
		// The stored start month is updated to 6 in both the stored info and MainApp.user.
		assertEquals(6, MainApp.key.getLtUserInfo().getMonth());
		assertEquals(6, MainApp.user.getMonth());
		List<String> days = new ArrayList<String>();
		Cursor mdays = DbMemorialDay.getIntance(MainApp.app).getMemorialDayList();
		while (mdays.moveToNext()) {
			MemorialDay day = new MemorialDay(mdays);
			days.add(day.getTitle() + " " + day.getDays());
		}
		mdays.close();
		// The memorial days from "mydate" and "lovetime_vip.db" both arrive, with days counted
		// from the updated start.
		assertEquals(Arrays.asList("她的生日 12", "第一次约会 -13"), days);

		// Each older file is gone from DIR_DATABASE, and a copy with the "old_" prefix is kept in
		// DIR_BACKUP.
		for (String name : new String[] { "lovetime_note.db", "lovetime_vip.db", "data", "mydate" }) {
			assertFalse(name, new File(Constant.DIR_DATABASE + name).exists());
			assertTrue(name, new File(Constant.DIR_BACKUP + "old_" + name).exists());
		}
	}

	@Test
	public void missingFileOrTableMigratesNothingFromIt() throws Exception {
		// installDb comes first so that the current tables exist when the migrations are called
		// directly, without the welcome screen.
		installDb();
		seedCouple();
		oldFile("lovetime_vip.db", VIP, "第一次约会", 2013, 6, 8);
		oldFile("data", "other (x TEXT)", "不是记事");

		// The check neither fails on a missing file nor creates it.
		assertFalse(DbNoteOld.getIntance(MainApp.app).isTabNoteExist());
		assertFalse(new File(Constant.DIR_DATABASE + "lovetime_note.db").exists());
		assertFalse(DbNoteOld2.getIntance(MainApp.app).isTabNoteExist());

		// Only the vip row migrates. "data" holds a table other than note, so no notes are added.
		DbRecovery.migrateOldData(MainApp.app);
		DbRecovery.migrateOldData2(MainApp.app);
		assertEquals(Arrays.asList("第一次约会"), titles(DbMemorialDay.getIntance(MainApp.app).getMemorialDayList()));
		assertTrue(titles(DbNote.getIntance(MainApp.app).getNoteList(1)).isEmpty());
	}
}
