/*
 * Covers the welcome activity. It copies the database and unpacks expression images on first
 * start, moves to home after a delay, puts the PIN screen first under the entry lock, and makes an
 * auto-backup counted over starts. welcome() builds and sets up a new ActivityWelcome on every
 * call, so each call is one start. idleFor advances the main looper clock to release delayed
 * posts.
 */
package love.staven;

import android.content.Intent;
import android.database.Cursor;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import love.staven.activity.ActivityHome;
import love.staven.activity.ActivityPsdEdit;
import love.staven.activity.ActivityWelcome;
import love.staven.database.DbHelper;
import love.staven.database.DbRecovery;
import love.staven.utils.Constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher's first start, the entry lock and the auto-backup. */
public class HomeStartTest extends HomeTestBase {

	private static ActivityWelcome welcome() {
		return Robolectric.buildActivity(ActivityWelcome.class).setup().get();
	}

	@Test
	public void firstStartCopiesDatabaseUnpacksExpressionsAndGoesHomeAfterTwoSeconds() {
		// No database file exists before the first start.
		assertFalse(DbRecovery.isDbFileExist());
		ActivityWelcome w = welcome();

		assertTrue(DbRecovery.isDbFileExist());
		Cursor c = DbHelper.getDao(w).getReadableDatabase().rawQuery("select count(*) from LT_Expression", null);
		c.moveToFirst();
		assertTrue(c.getInt(0) > 0);
		c.close();
		String[] expressions = new File(Constant.DIR_EXPRESSION).list();
		assertTrue(expressions.length > 0);
		// The first expression image is accepted under either of the two file names.
		assertTrue(new File(Constant.DIR_EXPRESSION + "f000.png").exists()
				|| new File(Constant.DIR_EXPRESSION + "f000_1.png").exists());

		// Back is refused while the welcome screen shows, and home waits 2 s.
		w.onBackPressed();
		assertEquals(w.getString(R.string.app_no_back), lastToast());
		assertFalse(w.isFinishing());
		// After 1 s nothing has started; after 2 s home starts and welcome finishes.
		idleFor(1);
		assertNull(shadowOf(w).getNextStartedActivity());
		idleFor(1);
		started(w, ActivityHome.class);
		assertTrue(w.isFinishing());
	}

	@Test
	public void entryLockShowsPinScreenFirstAndOnlyResult105GoesOn() {
		// With entry 4 locked, the PIN screen opens with is_new false, which means entering an
		// existing PIN. Three seconds then pass with nothing started, so the home timer waits for
		// the result.
		lockWithPin(4);
		ActivityWelcome w = welcome();
		Intent pin = started(w, ActivityPsdEdit.class);
		assertFalse(pin.getBooleanExtra("is_new", false));
		idleFor(3);
		assertNull(shadowOf(w).getNextStartedActivity());
		shadowOf(w).receiveResult(pin, 105, null);
		idleFor(2);
		started(w, ActivityHome.class);

		// A second start gets result code 0 instead of 105, and welcome finishes without opening
		// home.
		ActivityWelcome w2 = welcome();
		Intent pin2 = started(w2, ActivityPsdEdit.class);
		shadowOf(w2).receiveResult(pin2, 0, null);
		idleFor(2);
		assertTrue(w2.isFinishing());
		assertNull(shadowOf(w2).getNextStartedActivity());
	}

	@Test
	public void autoBackupRunsOnEveryTenthStart() throws Exception {
		installDb();
		File backups = new File(Constant.DIR_BACKUP);
		// With the counter at 9, one start raises it to 10 with no backup; the next start raises
		// it to 11 and writes one file named auto_….
		MainApp.key.increaseStartCount(9);
		welcome();
		assertEquals(0, backups.list().length);
		assertEquals(10, MainApp.key.getStartCount());
		welcome();
		String[] files = backups.list();
		assertEquals(1, files.length);
		assertTrue(files[0].startsWith("auto_"));
		assertEquals(11, MainApp.key.getStartCount());

		// With auto-backup off, the start after increaseStartCount(20) leaves the counter at 20
		// and adds no backup.
		MainApp.key.setAutoBackup(false);
		MainApp.key.increaseStartCount(20);
		welcome();
		assertEquals(1, backups.list().length);
		assertEquals(20, MainApp.key.getStartCount());
	}
}
