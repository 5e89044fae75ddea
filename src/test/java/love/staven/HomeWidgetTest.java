/*
 * Creates album and small widgets through Robolectric's ShadowAppWidgetManager and pushes stored
 * data to them with WidgetUpdater.updateAllWidgets. It then reads back the inflated views: names,
 * day count, the clock setting, the size of the album photo, and where each button leads. The
 * local text(View, int) reads from a widget's view instead of an activity.
 */
package love.staven;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import love.staven.activity.ActivityNoteEdit;
import love.staven.activity.ActivitySMS;
import love.staven.activity.ActivityWelcome;
import love.staven.utils.Constant;
import love.staven.widget.WidgetAlbum;
import love.staven.widget.WidgetSmall;
import love.staven.widget.WidgetUpdater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The album and small widgets. */
public class HomeWidgetTest extends HomeTestBase {

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void widgetsShowNamesDaysAndClockSetting() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// Each createWidget returns an id, and getViewFor uses it to fetch that widget's current
		// views.
		int album = widgets.createWidget(WidgetAlbum.class, R.layout.layout_widget_album);
		int small = widgets.createWidget(WidgetSmall.class, R.layout.layout_widget_small);

		// Saved info reaches both widgets through WidgetUpdater, as the info page does.
		MainApp.key.saveUserInfo(couple(99, true));
		WidgetUpdater.updateAllWidgets(app);
		View a = widgets.getViewFor(album);
		assertEquals("小明", text(a, R.id.txt_widget_name_left));
		assertEquals("小红", text(a, R.id.txt_widget_name_right));
		// A first day 99 days back shows "100", the same count as the home screen.
		assertEquals("100", text(a, R.id.txt_widget_days));
		assertEquals(View.VISIBLE, a.findViewById(R.id.clock_widget).getVisibility());
		assertEquals("100", text(widgets.getViewFor(small), R.id.txt_widget_days));

		// The clock flag takes effect only through a new updateAllWidgets call, after which the
		// clock is GONE.
		MainApp.key.setWidgetClockShow(false);
		WidgetUpdater.updateAllWidgets(app);
		assertEquals(View.GONE, widgets.getViewFor(album).findViewById(R.id.clock_widget).getVisibility());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void albumWidgetSendsTheCameraPhotoScaledDown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		int album = widgets.createWidget(WidgetAlbum.class, R.layout.layout_widget_album);
		// The photo is 2048×1536, a 4:3 ratio. At four bytes a pixel it would take 12,582,912
		// bytes, far above the 1 MB limit.
		String photo = PhotosSupport.write(Constant.DIR_IMAGES + "photo_big.jpg", 2048, 1536).getPath();
		MainApp.key.saveAlbumPhotoLocal(photo);
		WidgetUpdater.updateAllWidgets(app);
		ImageView img = (ImageView) widgets.getViewFor(album).findViewById(R.id.img_widget_album);
		Bitmap b = ((BitmapDrawable) img.getDrawable()).getBitmap();
		// a widget's update goes through a binder transaction of at most 1 MB
		assertTrue(b.getByteCount() < 1024 * 1024);
		// Scaling keeps the 4:3 ratio within 0.01.
		assertEquals(4f / 3f, (float) b.getWidth() / b.getHeight(), 0.01f);
	}

	@Test
	public void widgetButtonsOpenAppNewNoteAndSmsList() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		// These views are read straight after creation, with no updateAllWidgets call before the
		// buttons are clicked.
		View small = widgets.getViewFor(widgets.createWidget(WidgetSmall.class, R.layout.layout_widget_small));
		View album = widgets.getViewFor(widgets.createWidget(WidgetAlbum.class, R.layout.layout_widget_album));

		small.findViewById(R.id.btn_widget_note).performClick();
		Intent note = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityNoteEdit.class.getName(), note.getComponent().getClassName());
		// A note opened from the widget carries is_from_widget true.
		assertTrue(note.getBooleanExtra("is_from_widget", false));
		small.findViewById(R.id.btn_widget_sms).performClick();
		assertEquals(ActivitySMS.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		album.findViewById(R.id.btn_widget_home).performClick();
		assertEquals(ActivityWelcome.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
