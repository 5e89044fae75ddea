/*
 * Helpers shared by the home-area tests on top of AppTestBase. They build a couple whose first day
 * lies a given number of days back, launch home, advance the main looper, read view text and
 * click.
 */
package love.staven;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Calendar;

import love.staven.activity.ActivityHome;
import love.staven.model.LTUserInfo;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the home area's tests (start, home page, couple info, widgets). */
public abstract class HomeTestBase extends AppTestBase {

	/** The couple 小明 ♥ 小红, together since the given number of days before today. */
	protected static LTUserInfo couple(int daysAgo, boolean isMan) {
		// Calendar.MONTH is zero-based, so the +1 stores the one-based month that LTUserInfo
		// holds. pickDate, by contrast, passes the zero-based value to the picker.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		return new LTUserInfo("小明", "小红", "13812345678", c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), isMan);
	}

	protected static ActivityHome startHome() {
		return Robolectric.buildActivity(ActivityHome.class).setup().get();
	}

	protected static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * assertShown makes the test fail early when the view is not visible. Idling afterwards runs
	 * posted work, such as toasts, dialogs and activity starts, before the caller asserts.
	 */
	protected static void click(Activity a, int id) {
		allowClick();
		assertShown(a.findViewById(id));
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

}
