/*
 * Drives the settings screens that move data: downloading an expression pack from a local
 * FileServer, manual and automatic database backup, and the backup list's restore and delete.
 * Activities are started and tapped through SettingsTestBase helpers, and each result is checked
 * in toasts, dialogs, files under the Constant folders, and the live note database. serve points
 * the JVM's HTTP proxy properties at the server; these properties are process-wide, so noProxy
 * clears them after every test. Each server is stopped in a finally block, so a failed assertion
 * still releases it.
 */
package love.staven;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import love.staven.activity.ActivityBackupList;
import love.staven.activity.ActivityMoreSwitcher;
import love.staven.activity.ActivityWelcome;
import love.staven.activity.ExpressionActivity;
import love.staven.database.DbHelper;
import love.staven.database.DbNote;
import love.staven.database.DbRecovery;
import love.staven.utils.Constant;
import love.staven.utils.Utils;
import standin.FileServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** More expressions, backup, restore and delete. */
public class SettingsDataTest extends SettingsTestBase {

	/**
	 * Gives each test fresh folders for the server root; JUnit deletes them afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Entry names in the test pack; after unzipping, every one must be present in DIR_EXPRESSION.
	 */
	private static final String[] PACK = { "f017.png", "f106_1.png", "f106_2.png" };

	/** Starts the stand-in download server on root; the JVM's HTTP proxy points the app's URL at it. */
	private static FileServer serve(File root) throws IOException {
		FileServer server = new FileServer(root);
		// With the proxy set, every plain HTTP request in this JVM reaches the local server,
		// whatever host the app's URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		return server;
	}

	/**
	 * Runs after every test, including those without a server, so no proxy setting carries over.
	 */
	@After
	public void noProxy() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void expressionPackDownloadedAndUnpacked() throws Exception {
		// the pack on the stand-in server: placeholder images
		File root = tmp.newFolder("files");
		// The zip's name matches the file expected in DIR_CACHE once the download completes.
		File zip = new File(root, "FileDownload/lt_expression_17_106.zip");
		zip.getParentFile().mkdirs();
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		// Level 0 stores entries uncompressed, so each unpacked file is exactly 3000 bytes and can
		// be compared by length.
		out.setLevel(0);
		// A fixed seed makes the entry bytes the same on every run.
		Random random = new Random(7);
		for (String name : PACK) {
			byte[] img = new byte[3000];
			random.nextBytes(img);
			out.putNextEntry(new ZipEntry(name));
			out.write(img);
		}
		out.close();
		FileServer server = serve(root);
		try {
			ActivityMoreSwitcher a = start(ActivityMoreSwitcher.class);
			click(a, R.id.relative_more_expression);
			Dialog d = dialog();
			assertEquals(str(R.string.dialog_title_expression_dload), text(d, R.id.dialog_title));
			assertTrue(text(d, R.id.dialog_content).contains("2.6"));
			d.findViewById(R.id.dialog_btn_right).performClick();
			// Once confirmed, the progress bar shows and the OK button is hidden, so the download
			// cannot be started twice from this dialog.
			assertEquals(View.VISIBLE, d.findViewById(R.id.progress_bar_dload).getVisibility());
			assertEquals(View.GONE, d.findViewById(R.id.dialog_btn_right).getVisibility());
			assertEquals(str(R.string.tips_file_download_start), text(d, R.id.dialog_content));
			// the task ran inline, so the first progress message already finds the whole read
			for (int i = 0; i < 20 && text(d, R.id.dialog_content).equals(str(R.string.tips_file_download_start)); i++) {
				// Runs posted messages one at a time, at most 20, until the content text changes
				// from the start message.
				shadowOf(a.getMainLooper()).runOneTask();
			}
			assertEquals(str(R.string.tips_file_download_unzip), text(d, R.id.dialog_content));
			// Idling lets the unzip finish, which closes the dialog and shows the success toast.
			idle();
			assertEquals(str(R.string.tips_file_download_succ), lastToast());
			assertFalse(d.isShowing());
			// The downloaded zip stays in DIR_CACHE with the same length the server sent.
			assertEquals(zip.length(), new File(Constant.DIR_CACHE + "lt_expression_17_106.zip").length());
			List<String> got = Arrays.asList(new File(Constant.DIR_EXPRESSION).list());
			assertTrue(got.toString(), got.containsAll(Arrays.asList(PACK)));
			assertEquals(3000, new File(Constant.DIR_EXPRESSION + "f106_2.png").length());
			// the note editor's picker now offers the pack's expressions too (up to f106)
			installDb();
			ExpressionActivity picker = start(ExpressionActivity.class);
			// The picker now lists 106 expressions.
			assertEquals(106, ((GridView) picker.findViewById(R.id.grid_expression)).getAdapter().getCount());

			// downloaded already: the folder is filled again from the kept zip
			new File(Constant.DIR_EXPRESSION + "f017.png").delete();
			// With the server stopped, the second run can only use the cached zip; the finally
			// block then calls stop a second time.
			server.stop();
			click(a, R.id.relative_more_expression);
			dialog().findViewById(R.id.dialog_btn_right).performClick();
			// On this path the unzip message appears as a toast, not as dialog text.
			assertEquals(str(R.string.tips_file_download_unzip), lastToast());
			assertTrue(new File(Constant.DIR_EXPRESSION + "f017.png").exists());
		} finally {
			server.stop();
		}
	}

	@Test
	public void noNetworkNoDownload() {
		ConnectivityManager cm = (ConnectivityManager) MainApp.app.getSystemService(MainApp.CONNECTIVITY_SERVICE);
		// A null active network means no connection, so the confirmed download should stop at once
		// with a toast.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityMoreSwitcher a = start(ActivityMoreSwitcher.class);
		click(a, R.id.relative_more_expression);
		Dialog d = dialog();
		d.findViewById(R.id.dialog_btn_right).performClick();
		assertEquals(str(R.string.tips_no_network), lastToast());
		assertFalse(d.isShowing());
		assertFalse(new File(Constant.DIR_CACHE + "lt_expression_17_106.zip").exists());
	}

	/**
	 * The server root is empty, so the request finds no pack; the dialog closes with the IO error
	 * toast and no partial zip is left in the cache.
	 */
	@Test
	public void failedDownloadIsNotReportedDone() throws Exception {
		// the server has no pack
		FileServer server = serve(tmp.newFolder("empty"));
		try {
			ActivityMoreSwitcher a = start(ActivityMoreSwitcher.class);
			click(a, R.id.relative_more_expression);
			Dialog d = dialog();
			d.findViewById(R.id.dialog_btn_right).performClick();
			idle();
			assertEquals(str(R.string.tips_io_error), lastToast());
			assertFalse(d.isShowing());
			assertFalse(new File(Constant.DIR_CACHE + "lt_expression_17_106.zip").exists());
		} finally {
			server.stop();
		}
	}

	private static File[] backups() {
		// listFiles returns null when the backup folder does not exist yet; that case counts as
		// zero backups.
		File[] files = new File(Constant.DIR_BACKUP).listFiles();
		return files == null ? new File[0] : files;
	}

	@Test
	public void backupNowOnceIn30sAndAutoBackupSwitch() throws Exception {
		ActivityMoreSwitcher a = start(ActivityMoreSwitcher.class);
		// no database to copy
		click(a, R.id.relative_set_backup);
		assertEquals(str(R.string.backup_tip_fail), lastToast());
		assertEquals(0, backups().length);
		installDb();
		click(a, R.id.relative_set_backup);
		assertEquals(str(R.string.backup_tip_succ), lastToast());
		assertEquals(1, backups().length);
		// A backup is a byte-for-byte copy of the live database file.
		assertEquals(new File(Constant.DIR_DATABASE + "lovetime.sqlite").length(), backups()[0].length());
		// A second press within 30 seconds is refused, and the backup count stays at 1.
		click(a, R.id.relative_set_backup);
		assertEquals(str(R.string.backup_tip_do_not_retry), lastToast());
		assertEquals(1, backups().length);

		// auto backup off: the tenth start makes none; on again: it does
		assertEquals(R.drawable.icon_psd_dot_blue, shadowOf(a.findViewById(R.id.check_img_auto_update).getBackground()).getCreatedFromResId());
		click(a, R.id.relative_switcher_auto_backup);
		assertFalse(MainApp.key.isAutoBackup());
		MainApp.key.increaseStartCount(10);
		// With auto backup off, starting the welcome screen at the raised start count adds no
		// file.
		start(ActivityWelcome.class);
		assertEquals(1, backups().length);
		click(a, R.id.relative_switcher_auto_backup);
		assertTrue(MainApp.key.isAutoBackup());
		// Once auto backup is on again, the next welcome start adds a backup without raising the
		// count again.
		start(ActivityWelcome.class);
		assertEquals(2, backups().length);
	}

	/**
	 * Inserts a note with fixed type, status and expression; the status is the same value
	 * liveTitles passes to getNoteList.
	 */
	private static void addNote(SQLiteDatabase db, String title) {
		ContentValues v = new ContentValues();
		v.put("type", 0);
		v.put("status", 1);
		v.put("title", title);
		v.put("content", title);
		v.put("expression", "f000");
		db.insert("LT_Data", null, v);
	}

	/**
	 * Returns the live notes' titles in the order getNoteList gives them, and closes the cursor
	 * before returning.
	 */
	private static List<String> liveTitles() {
		List<String> titles = new ArrayList<String>();
		Cursor c = DbNote.getIntance(MainApp.app).getNoteList(1);
		while (c.moveToNext()) {
			titles.add(c.getString(c.getColumnIndex("title")));
		}
		c.close();
		return titles;
	}

	/**
	 * The list fills asynchronously, so this waits until the adapter has exactly `rows` entries;
	 * populateItems then creates the child views that getChildAt reads.
	 */
	private static ListView list(final ActivityBackupList a, final int rows) throws Exception {
		final ListView lv = (ListView) a.findViewById(android.R.id.list);
		waitFor(new Check() {
			public boolean ok() {
				return lv.getAdapter() != null && lv.getAdapter().getCount() == rows;
			}
		});
		shadowOf(lv).populateItems();
		return lv;
	}

	private static void longPress(ListView lv, int p) {
		lv.getChildAt(p).performLongClick();
		// Idling lets the toast or dialog posted by the long-press handler appear before the test
		// checks it.
		idle();
	}

	@Test
	public void restoreReplacesLiveDataOldFormatRefusedDelete() throws Exception {
		installDb();
		// Adds a note to the live data; the restore must drop it.
		addNote(DbHelper.getDao(MainApp.app).getReadableDatabase(), "现在的记事");
		// a backup with two notes, and a file of the older format
		new File(Constant.DIR_BACKUP).mkdirs();
		// Copying the live database keeps its schema; its notes are then replaced with two, so the
		// backup differs from the live data.
		File backup = new File(Constant.DIR_BACKUP + "20240520131400000_lovetime.sqlite");
		Utils.copyFile(new File(Constant.DIR_DATABASE + "lovetime.sqlite"), backup);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.delete("LT_Data", null, null);
		addNote(db, "旧的记事");
		addNote(db, "备份里的记事");
		db.close();
		// An empty file, dated one minute before the backup; the list shows it in row 1, after the
		// backup.
		File old = new File(Constant.DIR_BACKUP + "old_lovetime_note.db");
		new FileOutputStream(old).close();
		old.setLastModified(backup.lastModified() - 60000);

		ActivityBackupList a = start(ActivityBackupList.class);
		assertEquals(str(R.string.title_backup_list), text(a, R.id.txt_title));
		ListView lv = list(a, 2);
		String row = ((TextView) lv.getChildAt(0).findViewById(R.id.item_sms)).getText().toString();
		// Each row shows the file name, a newline, then the formatted modification date.
		assertEquals(backup.getName() + "\n" + Utils.getFormatedDate(backup.lastModified()), row);
		// the older format can't be restored nor deleted here
		shadowOf(lv).performItemClick(1);
		assertEquals(str(R.string.recovery_not_support), lastToast());
		longPress(lv, 1);
		assertEquals(str(R.string.recovery_not_support), lastToast());
		assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());

		shadowOf(lv).performItemClick(0);
		Dialog d = dialog();
		String content = text(d, R.id.dialog_content);
		// The confirmation shows the backup's note count, 2, and the title of its newest note.
		assertTrue(content, content.contains(str(R.string.recovery_tip_count) + "2\n"));
		assertTrue(content, content.contains(str(R.string.recovery_tip_newone) + "备份里的记事\n"));
		click(d, R.id.dialog_btn_right);
		assertEquals(str(R.string.recovery_tip_succ), lastToast());
		assertTrue(a.isFinishing());
		// After the restore the live notes are exactly the backup's two; the note added to the
		// live data is gone.
		assertEquals(Arrays.asList("备份里的记事", "旧的记事"), liveTitles());
		// the data before the restore was backed up first
		assertEquals(3, backups().length);

		// The list now has three rows, so the backup's row is found by name; if no row matches, p
		// stays -1 and getChildAt returns null.
		a = start(ActivityBackupList.class);
		lv = list(a, 3);
		int p = -1;
		for (int i = 0; i < 3; i++) {
			if (((TextView) lv.getChildAt(i).findViewById(R.id.item_sms)).getText().toString().startsWith(backup.getName())) {
				p = i;
			}
		}
		longPress(lv, p);
		d = dialog();
		assertEquals(str(R.string.backup_item_delete_tips), text(d, R.id.dialog_content));
		click(d, R.id.dialog_btn_right);
		// Confirming the delete removes the file, and the list reloads with two rows.
		assertFalse(backup.exists());
		list(a, 2);
		assertEquals(Arrays.asList("备份里的记事", "旧的记事"), liveTitles());
		// a restore whose copy fails says so and leaves the live data
		assertFalse(DbRecovery.recoveryDatabase(backup.getPath()));
		assertEquals(Arrays.asList("备份里的记事", "旧的记事"), liveTitles());

		// the list is shown once after the screen is recreated, e.g. on rotation
		ActivityController<ActivityBackupList> c = Robolectric.buildActivity(ActivityBackupList.class).setup();
		c.recreate();
		// After recreation the frame holds exactly one child, so no second list is stacked on the
		// first.
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.frame_backup)).getChildCount());
	}
}
