package love.staven;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

import love.staven.database.DbRecovery;
import love.staven.model.LTUserInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of every test: the app runs as MountedApp (SD card mounted, see robolectric.properties),
 * each test gets fresh folders (Robolectric's temp dirs) and no single instance of the last test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/** Classes in love.staven.database whose single instance ("dao") is dropped between tests. */
	private static final String[] SINGLE_INSTANCES = { "DbHelper", "DbNote", "DbMemorialDay",
			"DbSms", "DbExpression", "DbNoteOld", "DbVipOld", "DbNoteOld2", "DbVipOld2" };

	/** AsyncTasks run inline, so a screen has done its background work once it is started. */
	@Before
	public void runAsyncTasksInline() {
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	/** Called by MountedApp before MainApp.onCreate: points the app's statics at this test's app. */
	static void resetStatics(MainApp app) {
		MainApp.app = app;
		MainApp.mLocClient = null;
		try {
			// Constant's folders follow this test's SD card and data dir (Robolectric's temp dirs).
			Method init = Class.forName("love.staven.utils.Constant").getDeclaredMethod("init");
			init.setAccessible(true);
			init.invoke(null);
			for (String name : SINGLE_INSTANCES) {
				setStatic(Class.forName("love.staven.database." + name), "dao", null);
			}
			setStatic(Class.forName("com.umeng.update.UmengUpdateAgent"), "listener", null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		allowClick();
	}

	/** Copies the bundled database into place, as the first start does. */
	protected static void installDb() throws IOException {
		DbRecovery.copyNewDbFile(MainApp.app);
	}

	/** Stores a couple: 小明 (man), 小红, 13812345678, together since 2013-5-20. */
	protected static void seedCouple() {
		MainApp.key.saveUserInfo(new LTUserInfo("小明", "小红", "13812345678", 2013, 5, 20, true));
	}

	/** Stores PIN "1234" with the given lock entries (0-5) locked and the others open. */
	protected static void lockWithPin(int... locked) {
		JSONArray list = new JSONArray();
		for (int i = 0; i < 6; i++) {
			list.put(true);
		}
		try {
			for (int i : locked) {
				list.put(i, false);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		MainApp.key.saveAccessPassword("1234");
		MainApp.key.savePsdControlList(list.toString());
	}

	/** Text of the last toast shown (MainApp.toast's toast_txt, else its plain text), or null. */
	protected static String lastToast() {
		Toast toast = ShadowToast.getLatestToast();
		if (toast == null) {
			return null;
		}
		if (toast.getView() != null) {
			return ((TextView) toast.getView().findViewById(R.id.toast_txt)).getText().toString();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Forgets the last click, so Utils.isFastDoubleClick lets the next click through. */
	protected static void allowClick() {
		try {
			setStatic(Class.forName("love.staven.utils.Utils"), "lastClickTime", 0L);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A user can see and hit the view: it is shown and laid out with a size. */
	static void assertShown(View v) {
		assertTrue(v + " shows as " + v.getWidth() + "x" + v.getHeight(),
				v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
	}

	/** The next screen the activity started, checked to be the given one. */
	protected static Intent started(Activity a, Class<?> screen) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The button with the given text in a dialog's window. */
	protected static Button button(Dialog d, String label) {
		Button b = find(d.getWindow().getDecorView(), Button.class, label);
		assertNotNull("no button " + label, b);
		return b;
	}

	/** The first view of that type in v's tree showing exactly this text, or null. */
	static <T extends TextView> T find(View v, Class<T> type, String label) {
		if (type.isInstance(v) && label.equals(((TextView) v).getText().toString())) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T b = find(((ViewGroup) v).getChildAt(i), type, label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static void setStatic(Class<?> c, String field, Object value) throws Exception {
		Field f = c.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}
}
