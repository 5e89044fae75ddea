/*
 * Helpers shared by the settings and sharing tests. Activities are built through their full
 * Robolectric lifecycle. Clicks run the paused main looper afterwards, so posted work and
 * delivered results land before the next assertion. waitFor polls a condition for work finishing
 * on other threads. Activity clicks also go through allowClick and assertShown from the parent
 * class before performClick.
 */
package love.staven;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the settings area's tests. */
public abstract class SettingsTestBase extends AppTestBase {

	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup() runs create, start, post-create, resume and visible, so views exist and
		// first-frame work has run.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected static <T extends Activity> T start(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	protected static void idle() {
		// Runs every task queued on the paused main looper; without this, posted runnables stay
		// pending.
		shadowOf(Looper.getMainLooper()).idle();
	}

	interface Check {
		boolean ok();
	}

	/** Runs the main looper until the check holds (work of other threads), at most 5 s. */
	protected static void waitFor(Check check) throws InterruptedException {
		// 250 rounds of 20 ms give the 5 s limit, and the check runs before each round, so a
		// condition that already holds costs no sleep.
		for (int i = 0; i < 250 && !check.ok(); i++) {
			Thread.sleep(20);
			idle();
		}
		// Checking again makes a timeout fail as an assertion instead of returning silently.
		assertTrue(check.ok());
	}

	protected static void click(Activity a, int id) {
		allowClick();
		assertShown(a.findViewById(id));
		a.findViewById(id).performClick();
		idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static String str(int id) {
		return MainApp.app.getString(id);
	}

	protected static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		return d;
	}

	protected static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	protected static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
	}
}
