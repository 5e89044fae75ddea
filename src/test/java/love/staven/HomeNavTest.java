/*
 * Checks the home screen's three-page pager and the page titles. Back leads from a side page to
 * the middle page and then raises an exit dialog. Menu and the title's right button both open
 * settings. key() calls onKeyDown directly with a down event, so there is no key-up and no view
 * dispatch.
 */
package love.staven;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import love.staven.activity.ActivityHome;
import love.staven.activity.ActivitySetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home screen's pages, Back and Menu. */
public class HomeNavTest extends HomeTestBase {

	private static void key(ActivityHome h, int code) {
		h.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void pagesShareHomeInfoAndBackReturnsHomeThenAsksToExit() {
		ActivityHome h = startHome();
		ViewPager pager = (ViewPager) h.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals(h.getString(R.string.title_home), text(h, R.id.txt_title));

		pager.setCurrentItem(0);
		assertEquals(h.getString(R.string.title_share), text(h, R.id.txt_title));
		// Back on a side page returns to page 1, and no dialog appears (checked after the second
		// side page).
		key(h, KeyEvent.KEYCODE_BACK);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(h.getString(R.string.title_home), text(h, R.id.txt_title));
		pager.setCurrentItem(2);
		assertEquals(h.getString(R.string.title_edit_info), text(h, R.id.txt_title));
		key(h, KeyEvent.KEYCODE_BACK);
		assertEquals(1, pager.getCurrentItem());
		assertNull(ShadowDialog.getLatestDialog());

		// Back on page 1 shows the exit dialog. Cancel leaves the activity running, and only the
		// exit button finishes it.
		key(h, KeyEvent.KEYCODE_BACK);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertFalse(h.isFinishing());
		button(d, h.getString(R.string.app_cancel)).performClick();
		assertFalse(h.isFinishing());
		key(h, KeyEvent.KEYCODE_BACK);
		button(ShadowDialog.getLatestDialog(), h.getString(R.string.dialog_btn_exit)).performClick();
		assertTrue(h.isFinishing());
	}

	@Test
	public void menuKeyAndTitleButtonOpenSettings() {
		ActivityHome h = startHome();
		key(h, KeyEvent.KEYCODE_MENU);
		// Each route starts ActivitySetting by itself, so started() is checked once after each.
		started(h, ActivitySetting.class);
		click(h, R.id.btn_right);
		started(h, ActivitySetting.class);
	}
}
