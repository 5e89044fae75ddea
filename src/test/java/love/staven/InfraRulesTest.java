/*
 * Checks rules the screens rest on. AccessControl.canAccess is tested against the stored PIN and
 * lock list, and goToEnterPassword against the intent it starts. DialogHandler.showAlertDialog is
 * tested for its default button labels and its callbacks. DbRecovery is tested for backup and
 * restore, with notes added through DbNote. addNote writes one fixed NoteLove in which only the
 * title varies.
 */
package love.staven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import love.staven.activity.ActivityPsdEdit;
import love.staven.database.DbNote;
import love.staven.database.DbRecovery;
import love.staven.method.DialogCallback;
import love.staven.model.DialogInfo;
import love.staven.model.NoteLove;
import love.staven.utils.AccessControl;
import love.staven.utils.DialogHandler;

/** Rules the screens rest on: PIN locks, the two-button dialog, backup and restore of the database. */
public class InfraRulesTest extends AppTestBase {

	@Test
	public void locksFollowPinAndStoredList() {
		// An all-false list with no PIN opens entry 4.
		MainApp.key.savePsdControlList("[false,false,false,false,false,false]");
		assertTrue("no PIN: all open", AccessControl.canAccess(MainApp.app, 4));

		MainApp.key.saveAccessPassword("1234");
		// With a PIN saved and an empty list, even entry 0 is locked.
		MainApp.key.savePsdControlList("");
		assertFalse("PIN, no list yet: all locked", AccessControl.canAccess(MainApp.app, 0));

		// lockWithPin(4) locks entry 4 only, so entry 0 stays open.
		lockWithPin(4);
		assertFalse(AccessControl.canAccess(MainApp.app, 4));
		assertTrue(AccessControl.canAccess(MainApp.app, 0));

		// Index 5 is past the end of this two-entry list, and such an entry counts as open.
		MainApp.key.savePsdControlList("[false,false]");
		assertTrue("entry the list lacks: open", AccessControl.canAccess(MainApp.app, 5));

		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The default passed to getBooleanExtra is true, so reading false proves is_new is really
		// set to false. The request code comes back unchanged.
		AccessControl.goToEnterPassword(activity, 303);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ActivityPsdEdit.class.getName(), started.intent.getComponent().getClassName());
		assertFalse(started.intent.getBooleanExtra("is_new", true));
		assertEquals(303, started.requestCode);
	}

	@Test
	public void dialogFallsBackToOkCancelAndCallsBack() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> calls = new ArrayList<String>();
		DialogCallback callback = new DialogCallback() {
			@Override
			public void onOK() {
				calls.add("ok");
			}

			@Override
			public void onCancel() {
				calls.add("cancel");
			}
		};

		// Null button labels fall back to app_ok on the right button and app_cancel on the left.
		// Clicking OK dismisses the dialog.
		DialogHandler.showAlertDialog(activity, new DialogInfo("提示", "确定删除吗？", null, null), callback);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定删除吗？", ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString());
		Button ok = (Button) dialog.findViewById(R.id.dialog_btn_right);
		assertEquals(activity.getString(R.string.app_ok), ok.getText().toString());
		assertEquals(activity.getString(R.string.app_cancel),
				((Button) dialog.findViewById(R.id.dialog_btn_left)).getText().toString());
		ok.performClick();
		assertFalse(dialog.isShowing());

		// Labels that are given replace the defaults, and the left button shows the second label.
		DialogHandler.showAlertDialog(activity, new DialogInfo("提示", "", "删除", "保留"), callback);
		Button cancel = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left);
		assertEquals("保留", cancel.getText().toString());
		cancel.performClick();
		// Each button fired only its own callback, in click order.
		assertEquals("[ok, cancel]", calls.toString());
	}

	private static void addNote(String title) {
		DbNote.getIntance(MainApp.app).addOneNote(new NoteLove("小明", "小红", 1, title, "内容", "f000",
				0, 0, 0, "", "", "", "2013-6-1", 13, "2013-5-20", "2013-06-01", "2013-06-01"), false, 0);
	}

	@Test
	public void restoreIsWhatTheOpenDatabaseServes() throws Exception {
		installDb();
		addNote("备份前");
		// The backup is taken while the database holds one note; the second note is added after
		// it, so the file counts 1 and its last title is the earlier note.
		String backup = DbRecovery.backupDatabase(false);
		addNote("备份后");
		assertEquals(1, DbRecovery.getDataCountFromDbFile(backup));
		assertEquals("备份前", DbRecovery.getLastDataFromDbFile(backup));

		// After the restore, the open DbNote serves the restored file's single note. The note
		// added next is written into that same data, because a fresh backup counts 2.
		DbRecovery.recoveryDatabase(backup);
		android.database.Cursor cursor = DbNote.getIntance(MainApp.app).getNoteList(1);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("备份前", cursor.getString(cursor.getColumnIndex("title")));
		cursor.close();
		addNote("还原后");
		assertEquals(2, DbRecovery.getDataCountFromDbFile(DbRecovery.backupDatabase(false)));
	}
}
