/*
 * Drives the memorial day screens under Robolectric and checks both what they show and what lands
 * in the database. Each test seeds data directly, through DbMemorialDay or the stored couple, then
 * starts ActivityMemorialDay. It waits for the loader-backed ListView to reach an expected row
 * count, then clicks through dialogs and the editor. Robolectric does not deliver activity results
 * on its own, so each test hands the editor's code back to the list with receiveResult. In these
 * tests, handing back 107 is what makes the list reload.
 */
package love.staven;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import love.staven.activity.ActivityMDayEdit;
import love.staven.activity.ActivityMemorialDay;
import love.staven.activity.ActivityNoteList;
import love.staven.activity.ActivityPsdEdit;
import love.staven.database.DbMemorialDay;
import love.staven.model.MemorialDay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The memorial day list, adding, viewing and editing, deleting. */
public class MdayDaysTest extends MdayTestBase {

	/**
	 * Stores a day without going through the editor, always with the same couple and type 1. The
	 * content is the title with a fixed prefix, which the details test later looks for in the
	 * dialog.
	 */
	private static void addDay(String title, String date, int days) {
		DbMemorialDay.getIntance(MainApp.app).addOneMemorialDay(new MemorialDay("小明", "小红", 1, title,
				"备注" + title, date, days, "", "", ""), false, 0);
	}

	/** Every memorial day in the database, newest first. */
	private static List<MemorialDay> stored() {
		List<MemorialDay> list = new ArrayList<MemorialDay>();
		// Reads through the same cursor the list uses, so get(0) in the tests is the most recently
		// stored row.
		Cursor c = DbMemorialDay.getIntance(MainApp.app).getMemorialDayList();
		while (c.moveToNext()) {
			list.add(new MemorialDay(c));
		}
		// Closed on every call, since each test may read the table several times.
		c.close();
		return list;
	}

	private static ListView list(ActivityMemorialDay a, final int rows) throws Exception {
		final ListView lv = (ListView) a.findViewById(android.R.id.list);
		// Polls through waitUntil until the adapter exists and holds exactly rows items. An
		// expected count therefore also waits out a reload started by receiveResult, and the test
		// fails with "timed out" if the count never arrives.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
		return lv;
	}

	private static View row(ListView lv, int p) {
		// Builds a fresh view with no convertView, so it reflects the adapter's current data even
		// when the list has not been laid out. A long press needs a real child instead.
		return lv.getAdapter().getView(p, null, lv);
	}

	private static ActivityMemorialDay startList() {
		return Robolectric.buildActivity(ActivityMemorialDay.class).setup().get();
	}

	@Test
	public void noteListOpensDaysBehindLock5WithCountAndCountdownRows() throws Exception {
		// Today becomes love day 100. The day counted 130 lies ahead and should show 130 − 100 =
		// 30 with the hourglass. The day counted 10 is already past and shows its own 10 with the
		// calendar.
		coupleSince(99); // love day 100
		addDay("初吻", "2020-1-1", 10);
		addDay("一百三十天", "2020-1-1", 130);
		lockWithPin(5);
		ActivityNoteList notes = Robolectric.buildActivity(ActivityNoteList.class).setup().get();
		click(notes.findViewById(R.id.btn_right));
		Intent pin = started(notes, ActivityPsdEdit.class);
		// A PIN result of 0 must not open anything; only 105 goes on to the memorial day list.
		shadowOf(notes).receiveResult(pin, 0, null);
		assertNull(shadowOf(notes).getNextStartedActivity());
		shadowOf(notes).receiveResult(pin, 105, null);
		ActivityMemorialDay a = start(ActivityMemorialDay.class, started(notes, ActivityMemorialDay.class));

		ListView lv = list(a, 2);
		// newest first; a day past today counts down, one before it counts up
		View countdown = row(lv, 0), count = row(lv, 1);
		assertEquals("一百三十天", text(countdown, R.id.item_date_title));
		assertEquals("30", text(countdown, R.id.item_date_days));
		assertEquals(R.drawable.icon_hourglass, icon(countdown));
		assertEquals("初吻", text(count, R.id.item_date_title));
		assertEquals("2020-1-1", text(count, R.id.item_date));
		assertEquals("10", text(count, R.id.item_date_days));
		assertEquals(R.drawable.icon_calendar, icon(count));
	}

	private static int icon(View row) {
		// Compares by the resource id the background drawable was inflated from, because the
		// drawables themselves are distinct objects.
		return shadowOf(((ImageView) row.findViewById(R.id.item_img_type)).getBackground()).getCreatedFromResId();
	}

	@Test
	public void addByDateAndByDayCountRefusingNoTitleOrNoDate() throws Exception {
		// The start date is fixed rather than relative to today, so the day numbers below stay the
		// same on any run.
		MainApp.key.saveUserInfo(new love.staven.model.LTUserInfo("小明", "小红", "", 2020, 1, 1, true));
		ActivityMemorialDay a = startList();
		list(a, 0);
		click(a.findViewById(R.id.btn_right));
		Intent intent = started(a, ActivityMDayEdit.class);
		ActivityMDayEdit e = start(ActivityMDayEdit.class, intent);

		// Saving an empty form reports the missing title first; the date is only checked once a
		// title is typed.
		click(e.findViewById(R.id.btn_right));
		assertEquals(e.getString(R.string.mday_need_tilte), lastToast());
		((EditText) e.findViewById(R.id.edit_mday_title)).setText("相识");
		click(e.findViewById(R.id.btn_right));
		assertEquals(e.getString(R.string.mday_need_date), lastToast());
		assertFalse(e.isFinishing());

		// by date: 2020-3-7 is love day 67
		click(e.findViewById(R.id.btn_mday_date));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 2 means March. The button then shows the date
		// unpadded, as 2020-3-7.
		picker.updateDate(2020, 2, 7);
		click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("2020-3-7", text(e.getWindow().getDecorView(), R.id.btn_mday_date));
		((EditText) e.findViewById(R.id.edit_mday_comment)).setText("咖啡馆");
		click(e.findViewById(R.id.btn_right));
		assertTrue(e.isFinishing());
		assertEquals(107, shadowOf(e).getResultCode());
		MemorialDay d = stored().get(0);
		// The count comes from the start date: 31 days of January + 29 of February (2020 is a leap
		// year) + 7 = 67.
		assertEquals("相识|咖啡馆|2020-3-7|67", d.getTitle() + "|" + d.getContent() + "|" + d.getDate() + "|" + d.getDays());
		// The list does not notice the save on its own; only the result hand-off refreshes it to
		// one row.
		shadowOf(a).receiveResult(intent, 107, null);
		ListView lv = list(a, 1);
		assertEquals("相识", text(row(lv, 0), R.id.item_date_title));

		// by day count: 30 days after the start is 2020-01-31, love day 31
		ActivityMDayEdit e2 = start(ActivityMDayEdit.class, intent);
		((EditText) e2.findViewById(R.id.edit_mday_title)).setText("一个月");
		((EditText) e2.findViewById(R.id.edit_mday_days)).setText("30");
		// Typing a count fills the date: 2020-1-1 plus 30 days is 2020-01-31. This path pads the
		// month and day, unlike the picker. The count stored is 30 + 1 = 31, since the start date
		// itself is day 1.
		assertEquals("2020-01-31", text(e2.getWindow().getDecorView(), R.id.btn_mday_date));
		click(e2.findViewById(R.id.btn_right));
		d = stored().get(0);
		assertEquals("一个月|2020-01-31|31", d.getTitle() + "|" + d.getDate() + "|" + d.getDays());
		shadowOf(a).receiveResult(intent, 107, null);
		list(a, 2);
	}

	@Test
	public void detailsThenEditTitleOnlyKeepsDateAndCount() throws Exception {
		coupleSince(99);
		addDay("相识", "2020-3-7", 67);
		ActivityMemorialDay a = startList();
		ListView lv = list(a, 1);
		// Clicking the only row opens a details dialog. idle lets it show before it is read back.
		lv.performItemClick(row(lv, 0), 0, 0);
		idle();
		Dialog details = ShadowDialog.getLatestDialog();
		String shown = allText(details.getWindow().getDecorView());
		assertTrue(shown, shown.contains("相识") && shown.contains("2020-3-7") && shown.contains("备注相识"));
		click(withText(details, a.getString(R.string.mday_check_edit)));
		Intent intent = started(a, ActivityMDayEdit.class);
		// The edit intent marks the day as not new, so the editor loads the stored row instead of
		// starting blank.
		assertFalse(intent.getBooleanExtra("is_new", true));

		ActivityMDayEdit e = start(ActivityMDayEdit.class, intent);
		// The editor's day-count field is prefilled from the stored 67.
		assertEquals("67", text(e.getWindow().getDecorView(), R.id.edit_mday_days));
		((EditText) e.findViewById(R.id.edit_mday_title)).setText("初见");
		click(e.findViewById(R.id.btn_right));
		List<MemorialDay> all = stored();
		// Still one row, so the save updated the day in place. Only the title changed; content,
		// date and count survive.
		assertEquals(1, all.size());
		MemorialDay d = all.get(0);
		assertEquals("初见|备注相识|2020-3-7|67", d.getTitle() + "|" + d.getContent() + "|" + d.getDate() + "|" + d.getDays());
		shadowOf(a).receiveResult(intent, 107, null);
		// The row count stays at one, so the test waits on the row's text changing instead.
		waitUntil(() -> "初见".equals(text(row(lv, 0), R.id.item_date_title)));
	}

	@Test
	public void recreatedListShowsOneListThatASaveRefreshes() throws Exception {
		coupleSince(99);
		ActivityController<ActivityMemorialDay> c = Robolectric.buildActivity(ActivityMemorialDay.class).setup();
		// A recreate runs the whole creation path a second time. The frame must end up holding a
		// single list, not one per creation.
		ActivityMemorialDay a = c.recreate().get();
		list(a, 0);
		assertEquals(1, ((ViewGroup) a.findViewById(R.id.frame_mday_list)).getChildCount());
		click(a.findViewById(R.id.btn_right));
		Intent intent = started(a, ActivityMDayEdit.class);
		// The row is inserted while the editor is nominally open, so the 107 hand-off alone must
		// be what reloads the list.
		addDay("相识", "2020-3-7", 67);
		shadowOf(a).receiveResult(intent, 107, null);
		list(a, 1);
	}

	@Test
	public void longPressDeletesAfterConfirm() throws Exception {
		coupleSince(99);
		addDay("相识", "2020-3-7", 67);
		addDay("初吻", "2020-1-1", 10);
		ActivityMemorialDay a = startList();
		ListView lv = list(a, 2);
		// populateItems lays out real children so one can take a long click. Child 0 is the newest
		// day, the first kiss, which is the one deleted.
		shadowOf(lv).populateItems();
		lv.getChildAt(0).performLongClick();
		idle();
		click(withText(ShadowDialog.getLatestDialog(), a.getString(R.string.note_list_menu_delete)));
		list(a, 1);
		List<MemorialDay> all = stored();
		assertEquals(1, all.size());
		assertEquals("相识", all.get(0).getTitle());
	}
}
