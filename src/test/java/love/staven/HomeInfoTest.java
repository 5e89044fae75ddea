/*
 * Drives the couple-info page, which is the third pager item of the home activity. The tests type
 * into the fields, pick the first day in the date dialog and press the edit/save button. They then
 * check the stored LTUserInfo, user.properties and whether the form is locked. The helpers
 * infoPage, type, pickDate and saveToast turn user actions into single calls, and the base class's
 * click idles the main looper so toasts and dialogs exist before they are read. Tests share state
 * through MainApp.key and the properties file, and couple(daysAgo, …) gives the expected date.
 */
package love.staven;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Properties;

import love.staven.activity.ActivityHome;
import love.staven.activity.ActivityPsdEdit;
import love.staven.model.LTUserInfo;
import love.staven.utils.Constant;
import love.staven.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The couple's info page. */
public class HomeInfoTest extends HomeTestBase {

	/**
	 * Index 2 is the info page, while home opens on index 1 (see HomeNavTest).
	 */
	private static ActivityHome infoPage() {
		ActivityHome h = startHome();
		((ViewPager) h.findViewById(R.id.viewPager)).setCurrentItem(2);
		return h;
	}

	private static void type(ActivityHome h, int id, String s) {
		((EditText) h.findViewById(id)).setText(s);
	}

	/**
	 * Opens the date dialog from its row, sets today minus daysAgo and confirms it, then idles the
	 * looper so the date callback and any toast run first. A negative daysAgo gives a future date,
	 * so -1 is tomorrow. The month is passed zero-based as DatePicker expects, without the +1 that
	 * couple() adds.
	 */
	private static void pickDate(ActivityHome h, int daysAgo) {
		click(h, R.id.relative_choose_first_day);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The same button saves the form, so the reply to a save is read from the newest toast.
	 */
	private static String saveToast(ActivityHome h) {
		click(h, R.id.btn_info_edit);
		return lastToast();
	}

	@Test
	public void saveStoresInfoWithSexAndLocksForm() {
		ActivityHome h = infoPage();
		type(h, R.id.edit_name_my, "小明");
		type(h, R.id.edit_name_other, "小红");
		type(h, R.id.edit_phone_other, "13812345678");
		click(h, R.id.radio_woman);
		// 99 days back shows "100" in txt_days below, so the displayed count is one more than the
		// days elapsed.
		pickDate(h, 99);
		assertEquals(h.getString(R.string.tips_save_succ), saveToast(h));

		LTUserInfo u = MainApp.key.getLtUserInfo();
		LTUserInfo want = couple(99, false);
		assertEquals("小明", u.getFirstName());
		assertEquals("小红", u.getSecondName());
		assertEquals("13812345678", u.getPhoneNumber());
		// Joining the three fields into one string makes a failure show the whole date; couple()
		// gives a one-based month.
		assertEquals(want.getYear() + "-" + want.getMonth() + "-" + want.getDay(), u.getYear() + "-" + u.getMonth() + "-" + u.getDay());
		assertFalse(u.isMan());
		Properties p = Utils.getUserConfig(Constant.DIR_DATA + "user.properties");
		assertEquals("小红", p.getProperty("USER_TWO"));
		// The woman radio is stored as IS_MAN "0".
		assertEquals("0", p.getProperty("IS_MAN"));

		// After a successful save the form is disabled and the button goes back to the edit label.
		assertFalse(h.findViewById(R.id.edit_name_my).isEnabled());
		assertEquals(h.getString(R.string.home_info_edit), text(h, R.id.btn_info_edit));
		assertEquals("100", text(h, R.id.txt_days));
	}

	@Test
	public void saveRefusesEachMissingOrWrongField() {
		ActivityHome h = infoPage();
		assertEquals(h.getString(R.string.tips_need_name_a), saveToast(h));
		type(h, R.id.edit_name_my, "小明");
		assertEquals(h.getString(R.string.tips_need_name_b), saveToast(h));
		type(h, R.id.edit_name_other, "小红");
		assertEquals(h.getString(R.string.tips_need_phone), saveToast(h));
		type(h, R.id.edit_phone_other, "12345678901");
		assertEquals(h.getString(R.string.tips_need_date), saveToast(h));

		// Tomorrow is refused with tips_date_before and the date field stays empty, so a save
		// still asks for the date.
		pickDate(h, -1);
		assertEquals(h.getString(R.string.tips_date_before), lastToast());
		assertEquals("", text(h, R.id.txt_first_day));
		assertEquals(h.getString(R.string.tips_need_date), saveToast(h));

		// Today is accepted as the date, which leaves the phone "12345678901" as the field to
		// refuse, and nothing has been stored.
		pickDate(h, 0);
		assertEquals(h.getString(R.string.tips_need_right_number), saveToast(h));
		assertTrue(MainApp.key.isInfoNull());
	}

	@Test
	public void editBehindLockThreeOpensOnlyWithPin() {
		// With stored info and entry 3 locked, the page opens read-only and shows the stored
		// values.
		MainApp.key.saveUserInfo(couple(99, false));
		lockWithPin(3);
		ActivityHome h = infoPage();
		assertEquals("小红", text(h, R.id.edit_name_other));
		assertFalse(h.findViewById(R.id.edit_name_my).isEnabled());

		// Under the lock the button opens the PIN screen instead of enabling the form, and the
		// form stays disabled until a result comes back.
		click(h, R.id.btn_info_edit);
		Intent pin = started(h, ActivityPsdEdit.class);
		assertFalse(h.findViewById(R.id.edit_name_my).isEnabled());
		// Result code 105 from the PIN screen unlocks editing: a toast appears, the fields become
		// enabled, and the button and title switch to their edit texts.
		shadowOf(h).receiveResult(pin, 105, null);
		assertEquals(h.getString(R.string.tips_can_reedit), lastToast());
		assertTrue(h.findViewById(R.id.edit_name_my).isEnabled());
		assertEquals(h.getString(R.string.home_info_save), text(h, R.id.btn_info_edit));
		assertEquals(h.getString(R.string.title_edit_info), text(h, R.id.txt_title));
		// the stored sex is shown and kept by a re-save
		assertTrue(((android.widget.RadioButton) h.findViewById(R.id.radio_woman)).isChecked());
		// A re-save without touching the radio buttons keeps isMan false.
		click(h, R.id.btn_info_edit);
		assertFalse(MainApp.key.getLtUserInfo().isMan());
	}

	@Test
	public void emptyPrefsAreRestoredFromUserPropertiesWithSex() throws Exception {
		// Both IS_MAN values are run so that each sex round-trips from the file. The preferences
		// are emptied each time by saving blank names and a zero date.
		for (String isMan : new String[] { "1", "0" }) {
			MainApp.key.saveUserInfo(new LTUserInfo("", "", "", 0, 0, 0, true));
			LTUserInfo c = couple(99, true);
			Properties p = new Properties();
			p.setProperty("USER_ONE", "小明");
			p.setProperty("USER_TWO", "小红");
			p.setProperty("PHONE", "13812345678");
			p.setProperty("YEAR", "" + c.getYear());
			p.setProperty("MONTH", "" + c.getMonth());
			p.setProperty("DAY", "" + c.getDay());
			p.setProperty("IS_MAN", isMan);
			// The file is written before home starts, so startup restores from it.
			p.store(new FileOutputStream(Constant.DIR_DATA + "user.properties"), null);

			ActivityHome h = startHome();
			assertEquals("小明", MainApp.key.getLtUserInfo().getFirstName());
			assertEquals("1".equals(isMan), MainApp.key.getLtUserInfo().isMan());
			// The restored sex reaches MainApp.user as well as the stored info.
			assertEquals("1".equals(isMan), MainApp.user.isMan());
			assertEquals("100", text(h, R.id.txt_days));
		}
	}
}
