package love.staven;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONArray;
import org.junit.Test;

import love.staven.activity.ActivityMemorialDay;
import love.staven.activity.ActivityNoteList;
import love.staven.activity.ActivityPsdEdit;
import love.staven.activity.ActivityPsdSet;
import love.staven.activity.ActivityWelcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PIN and the six locks. */
public class SettingsPsdTest extends SettingsTestBase {

	private static final int[] NUMS = { R.id.btn_psd_num_0, R.id.btn_psd_num_1, R.id.btn_psd_num_2,
			R.id.btn_psd_num_3, R.id.btn_psd_num_4, R.id.btn_psd_num_5, R.id.btn_psd_num_6,
			R.id.btn_psd_num_7, R.id.btn_psd_num_8, R.id.btn_psd_num_9 };

	private static void type(Activity edit, String digits) {
		for (char c : digits.toCharArray()) {
			edit.findViewById(NUMS[c - '0']).performClick();
		}
	}

	/** Opens the PIN screen the activity started, checks its mode and types each PIN in turn. */
	private static ActivityPsdEdit pin(Activity from, boolean isNew, String... pins) {
		Intent i = started(from, ActivityPsdEdit.class);
		assertEquals(isNew, i.getBooleanExtra("is_new", false));
		ActivityPsdEdit edit = start(ActivityPsdEdit.class, i);
		assertEquals(str(isNew ? R.string.title_psd_set : R.string.title_psd_verify),
				text(edit, R.id.txt_title));
		for (String p : pins) {
			type(edit, p);
		}
		return edit;
	}

	/** Hands the PIN screen's result back to the screen that asked for it. */
	private static void back(Activity from, ActivityPsdEdit edit) {
		assertTrue(edit.isFinishing());
		shadowOf(from).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
		idle();
	}

	private static int dot(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private static boolean lock(int i) throws Exception {
		return new JSONArray(MainApp.key.getPsdControlList()).getBoolean(i);
	}

	@Test
	public void setToggleChangeAndTurnOff() throws Exception {
		installDb();
		ActivityPsdSet set = start(ActivityPsdSet.class);
		assertEquals(R.drawable.icon_psd_dot_white, dot(set, R.id.set_img_psd_check));
		// no PIN yet: no change, and the lock rows ignore taps
		click(set, R.id.relative_psd_edit);
		assertEquals(str(R.string.tips_no_password), lastToast());
		click(set, R.id.psd_item_app_enter);
		assertNull(shadowOf(set).getNextStartedActivity());

		// set: a different second entry starts over, then the same PIN twice
		click(set, R.id.relative_psd_check);
		ActivityPsdEdit edit = pin(set, true, "1234");
		assertEquals(str(R.string.psd_tips_need_twice), text(edit, R.id.txt_psd_tips));
		type(edit, "1243");
		assertEquals(str(R.string.psd_tips_error), lastToast());
		assertFalse(edit.isFinishing());
		type(edit, "1234");
		assertFalse(edit.isFinishing());
		type(edit, "1234");
		assertEquals(104, shadowOf(edit).getResultCode());
		assertEquals("1234", MainApp.key.getAccessPsd());
		back(set, edit);
		assertEquals(R.drawable.icon_psd_dot_blue, dot(set, R.id.set_img_psd_check));
		assertEquals("[false,false,false,false,false,false]", MainApp.key.getPsdControlList());

		// open lock #5: a wrong PIN is refused, the right one opens it
		click(set, R.id.psd_item_mday_list);
		edit = pin(set, false, "4321");
		assertEquals(str(R.string.psd_tips_error), lastToast());
		assertFalse(edit.isFinishing());
		type(edit, "1234");
		assertEquals(105, shadowOf(edit).getResultCode());
		back(set, edit);
		assertTrue(lock(5));
		assertEquals(R.drawable.icon_psd_dot_white, dot(set, R.id.img_psd_mday_list));
		// once verified, lock #4 turns off and on again without the PIN
		click(set, R.id.psd_item_app_enter);
		assertTrue(lock(4));
		click(set, R.id.psd_item_app_enter);
		assertFalse(lock(4));
		assertNull(shadowOf(set).getNextStartedActivity());
		assertEquals(R.drawable.icon_psd_dot_blue, dot(set, R.id.img_psd_app_enter));

		// change: the old PIN first, then the new one twice
		click(set, R.id.relative_psd_edit);
		edit = pin(set, false, "1234");
		back(set, edit);
		edit = pin(set, true, "5678", "5678");
		back(set, edit);
		assertEquals("5678", MainApp.key.getAccessPsd());

		// the locks hold: the app entry asks for the new PIN, the memorial days don't
		ActivityWelcome welcome = start(ActivityWelcome.class);
		edit = pin(welcome, false, "1234");
		assertFalse(edit.isFinishing());
		type(edit, "5678");
		assertEquals(105, shadowOf(edit).getResultCode());
		ActivityNoteList list = start(ActivityNoteList.class);
		click(list, R.id.btn_right);
		started(list, ActivityMemorialDay.class);

		// turn off: the PIN first
		click(set, R.id.relative_psd_check);
		edit = pin(set, false, "5678");
		back(set, edit);
		assertEquals("", MainApp.key.getAccessPsd());
		assertEquals(R.drawable.icon_psd_dot_white, dot(set, R.id.set_img_psd_check));
		click(set, R.id.psd_item_app_enter);
		assertNull(shadowOf(set).getNextStartedActivity());
		welcome = start(ActivityWelcome.class);
		assertNull(shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void deleteKeyTakesBackTheLastDigit() {
		lockWithPin(4);
		ActivityPsdEdit edit = start(ActivityPsdEdit.class);
		type(edit, "129");
		edit.findViewById(R.id.btn_psd_delete).performClick();
		assertEquals(R.drawable.icon_psd_dot_white, dot(edit, R.id.psd_dot_img_3));
		type(edit, "34");
		assertEquals(105, shadowOf(edit).getResultCode());
	}

	/** Cancelling the new PIN of a change keeps the old one asked for before turning off. */
	@Test
	public void cancelledChangeStillVerifies() {
		lockWithPin(0);
		ActivityPsdSet set = start(ActivityPsdSet.class);
		click(set, R.id.relative_psd_edit);
		back(set, pin(set, false, "1234"));
		ActivityPsdEdit edit = pin(set, true);
		edit.findViewById(R.id.btn_left).performClick();
		back(set, edit);
		assertEquals("1234", MainApp.key.getAccessPsd());
		click(set, R.id.relative_psd_check);
		pin(set, false);
	}

	/** A lock list of an older version (fewer entries) gets the new entries open. */
	@Test
	public void newLockEntriesStartOpen() throws Exception {
		MainApp.key.saveAccessPassword("1234");
		MainApp.key.savePsdControlList("[false,true,false,true]");
		ActivityPsdSet set = start(ActivityPsdSet.class);
		assertEquals("[false,true,false,true,true,true]", MainApp.key.getPsdControlList());
		assertEquals(R.drawable.icon_psd_dot_blue, dot(set, R.id.img_psd_note_list));
		assertEquals(R.drawable.icon_psd_dot_white, dot(set, R.id.img_psd_mday_list));
	}
}
