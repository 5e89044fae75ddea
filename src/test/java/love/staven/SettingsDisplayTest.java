/*
 * Checks display settings on ActivityMoreSwitcher: each one is changed through its view, then read
 * back from MainApp.key and from a screen that uses it (note editor, style grid, dialogs, home
 * widget, home day count). bgRes and style turn a background and a style position into drawable
 * resource ids, so the two can be compared as plain ints. touch sends synthetic motion events to
 * the ColorPicker, after the test has measured and laid it out itself.
 */
package love.staven;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAppWidgetManager;

import love.staven.activity.ActivityHome;
import love.staven.activity.ActivityMoreSwitcher;
import love.staven.activity.ActivityNoteEdit;
import love.staven.activity.StyleChooseActivity;
import love.staven.utils.Utils;
import love.staven.view.ColorPicker;
import love.staven.widget.WidgetAlbum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Time display type, background style, widget clock, day-count colour. */
public class SettingsDisplayTest extends SettingsTestBase {

	private static int bgRes(View v) {
		// Gives the resource id the background drawable was created from, as recorded by
		// Robolectric's shadow.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static int style(Activity a, int p) {
		// Maps position p in bg_img_names to a drawable by name; getIdentifier returns 0 when no
		// drawable of that name exists.
		String name = a.getResources().getStringArray(R.array.bg_img_names)[p];
		return a.getResources().getIdentifier(name, "drawable", a.getPackageName());
	}

	@Test
	public void timeTypeSavedAndUsedInDefaultText() throws Exception {
		installDb();
		seedCouple();
		ActivityMoreSwitcher a = start(ActivityMoreSwitcher.class);
		Spinner spinner = (Spinner) a.findViewById(R.id.spinner_time_types);
		assertEquals(0, spinner.getSelectedItemPosition());
		// Spinner position 3 is stored as time type 111; a second switcher opened afterwards shows
		// position 3 again.
		spinner.setSelection(3);
		idle();
		assertEquals(111, MainApp.key.getTimeType());
		assertEquals(3, start(ActivityMoreSwitcher.class).<Spinner>findViewById(R.id.spinner_time_types)
				.getSelectedItemPosition());
		// the new note's default text counts in weeks
		ActivityNoteEdit edit = start(ActivityNoteEdit.class);
		// The expected count comes from the same Utils helper, for type 111 at the current time;
		// the default text must end with it followed by the weeks suffix.
		String weeks = Utils.computeTimeBefore(111, 2013, 5, 20, System.currentTimeMillis());
		assertTrue(text(edit, R.id.note_edit_content).endsWith(weeks + "周了！"));
	}

	@Test
	public void backgroundStyleSavedAndPreviewed() {
		ActivityMoreSwitcher a = start(ActivityMoreSwitcher.class);
		assertEquals(style(a, 0), bgRes(a.findViewById(R.id.img_bg_style)));
		click(a, R.id.relative_switcher_bg);
		// The same intent is used to start the chooser and later to deliver its result back to the
		// switcher.
		Intent i = started(a, StyleChooseActivity.class);
		StyleChooseActivity choose = start(StyleChooseActivity.class, i);
		GridView grid = (GridView) choose.findViewById(R.id.grid_styles);
		assertEquals(a.getResources().getStringArray(R.array.bg_img_names).length, grid.getCount());
		shadowOf(grid).populateItems();
		assertEquals(style(a, 2), bgRes(grid.getChildAt(2).findViewById(R.id.item_bg_style)));
		// Tapping item 2 saves position 2 and finishes with RESULT_OK before the switcher receives
		// anything.
		shadowOf(grid).performItemClick(2);
		assertTrue(choose.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		assertEquals(2, MainApp.key.getBgStyleP());
		// The switcher's preview changes only once this result is delivered.
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, null);
		assertEquals(style(a, 2), bgRes(a.findViewById(R.id.img_bg_style)));
		// the dialogs take the chosen style too
		click(a, R.id.relative_switcher_color_days);
		assertEquals(style(a, 2), bgRes(dialog().findViewById(R.id.relative_bg_dialog)));
	}

	@Test
	public void widgetClockSwitch() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(MainApp.app));
		// A placed album widget gives the clock switch a view to update, which getViewFor then
		// returns.
		int id = widgets.createWidget(WidgetAlbum.class, R.layout.layout_widget_album);
		ActivityMoreSwitcher a = start(ActivityMoreSwitcher.class);
		assertEquals(R.drawable.icon_psd_dot_blue, bgRes(a.findViewById(R.id.check_img_clock)));
		click(a, R.id.relative_switcher_clock);
		assertFalse(MainApp.key.isWidgetClockShow());
		assertEquals(R.drawable.icon_psd_dot_white, bgRes(a.findViewById(R.id.check_img_clock)));
		assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.clock_widget).getVisibility());
		click(a, R.id.relative_switcher_clock);
		assertTrue(MainApp.key.isWidgetClockShow());
		assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.clock_widget).getVisibility());
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now, and the meta state is 0; each event is recycled
		// after dispatch.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	@Test
	public void dayColourPickedOnTheWheelShownOnHome() {
		seedCouple();
		ActivityMoreSwitcher a = start(ActivityMoreSwitcher.class);
		click(a, R.id.relative_switcher_color_days);
		Dialog d = dialog();
		assertEquals(str(R.string.dialog_title_color), text(d, R.id.dialog_title));
		ColorPicker picker = (ColorPicker) d.findViewById(R.id.colorPicker);
		// The dialog is never laid out by a window, so the picker is measured to at most 600x600
		// by hand; c is used for both x and y, treating the wheel as square.
		picker.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
		picker.layout(0, 0, picker.getMeasuredWidth(), picker.getMeasuredHeight());
		float c = picker.getWidth() / 2f;
		int first = picker.getColor();
		// the middle is no part of the wheel
		touch(picker, MotionEvent.ACTION_DOWN, c, c);
		assertEquals(first, picker.getColor());
		// the wheel's left point (half way round from red) is cyan; then drag to its bottom
		float wheel = c * 0.86f;
		touch(picker, MotionEvent.ACTION_DOWN, c - wheel, c);
		touch(picker, MotionEvent.ACTION_UP, c - wheel, c);
		assertEquals(0xFF00FFFF, picker.getColor());
		touch(picker, MotionEvent.ACTION_DOWN, c - wheel, c);
		// The drag ends at the wheel's bottom, a different hue, so the chosen colour must differ
		// from cyan.
		touch(picker, MotionEvent.ACTION_MOVE, c, c + wheel);
		touch(picker, MotionEvent.ACTION_UP, c, c + wheel);
		int chosen = picker.getColor();
		assertNotEquals(0xFF00FFFF, chosen);
		click(d, R.id.dialog_btn_right);
		assertFalse(d.isShowing());
		assertEquals(chosen, MainApp.key.getDaysTxtColor());
		// The switcher's preview and the home screen's day count both show the chosen colour.
		assertEquals(chosen, ((ColorDrawable) a.findViewById(R.id.img_color_preview).getBackground()).getColor());
		ActivityHome home = start(ActivityHome.class);
		assertEquals(chosen, ((TextView) home.findViewById(R.id.txt_days)).getCurrentTextColor());
	}
}
