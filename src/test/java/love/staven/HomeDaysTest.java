/*
 * Robolectric tests of the home page, built on HomeTestBase's startHome, click and text helpers.
 * They cover the day number's colour, tap and long press; the move to the info page when no couple
 * is stored; and the switcher revealing the notepad and SMS buttons, with the notepad behind the
 * PIN screen when lock entry 0 is set.
 */
package love.staven;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import love.staven.activity.ActivityHome;
import love.staven.activity.ActivityNoteList;
import love.staven.activity.ActivityPsdEdit;
import love.staven.activity.ActivitySMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The day counter on the home page, and the switcher's buttons. */
public class HomeDaysTest extends HomeTestBase {

	@Test
	public void daysInChosenColourTapTogglesClockLongPressShowsBreakdown() {
		MainApp.key.saveUserInfo(couple(99, true));
		MainApp.key.saveDaysTxtColor(Color.RED);
		ActivityHome h = startHome();
		TextView days = (TextView) h.findViewById(R.id.txt_days);
		// Shows 100, while the breakdown below counts 99 full days plus part of today.
		assertEquals("100", days.getText().toString());
		assertEquals(View.VISIBLE, days.getVisibility());
		assertEquals(Color.RED, days.getCurrentTextColor());
		assertEquals("小明 ♥ 小红", text(h, R.id.txt_status));

		// A tap swaps the day count and status for the analog and digital clocks; a second tap
		// swaps them back.
		click(h, R.id.frame_days_show);
		assertEquals(View.VISIBLE, h.findViewById(R.id.analog_clock).getVisibility());
		assertEquals(View.VISIBLE, h.findViewById(R.id.digital_clock).getVisibility());
		assertEquals(View.GONE, days.getVisibility());
		assertEquals(View.GONE, h.findViewById(R.id.txt_status).getVisibility());
		click(h, R.id.frame_days_show);
		assertEquals(View.GONE, h.findViewById(R.id.analog_clock).getVisibility());
		assertEquals(View.VISIBLE, days.getVisibility());
		assertEquals(View.VISIBLE, h.findViewById(R.id.txt_status).getVisibility());

		// 99 days and a part of today: 3 months of 30 days and 9 days.
		assertTrue(h.findViewById(R.id.frame_days_show).performLongClick());
		// Only the prefix is compared because more text follows the comma; the message argument
		// prints the full text on failure.
		assertTrue(text(h, R.id.txt_status), text(h, R.id.txt_status).startsWith("0年3月9天,"));
	}

	@Test
	public void withoutInfoTapJumpsToInfoPage() {
		ActivityHome h = startHome();
		assertEquals(View.VISIBLE, h.findViewById(R.id.img_first_edit).getVisibility());
		assertEquals(View.GONE, h.findViewById(R.id.txt_days).getVisibility());
		// With no couple stored, the long press is not handled, so performLongClick returns false.
		assertTrue(!h.findViewById(R.id.frame_days_show).performLongClick());

		click(h, R.id.frame_days_show);
		assertEquals(2, ((ViewPager) h.findViewById(R.id.viewPager)).getCurrentItem());
		assertEquals(h.getString(R.string.title_edit_info), text(h, R.id.txt_title));
		assertEquals(h.getString(R.string.tips_first_edit), lastToast());
	}

	@Test
	public void switcherShowsNotepadBehindLockZeroAndSms() {
		lockWithPin(0);
		ActivityHome h = startHome();
		View notepad = h.findViewById(R.id.linear_btn_notepad);
		assertEquals(View.GONE, notepad.getVisibility());
		assertEquals(View.GONE, h.findViewById(R.id.linear_btn_sms).getVisibility());
		click(h, R.id.linear_btn_switcher);
		assertEquals(View.VISIBLE, notepad.getVisibility());
		assertEquals(View.VISIBLE, h.findViewById(R.id.linear_btn_sms).getVisibility());

		click(h, R.id.linear_btn_notepad);
		Intent pin = started(h, ActivityPsdEdit.class);
		// A result code of 0 from the PIN screen opens nothing; only 105 lets the note list open.
		shadowOf(h).receiveResult(pin, 0, null);
		assertNull(shadowOf(h).getNextStartedActivity());
		shadowOf(h).receiveResult(pin, 105, null);
		started(h, ActivityNoteList.class);

		click(h, R.id.linear_btn_sms);
		started(h, ActivitySMS.class);
	}
}
