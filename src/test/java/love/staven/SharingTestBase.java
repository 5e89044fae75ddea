package love.staven;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.weibo.sdk.android.component.Authorize;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the sharing area's tests (accounts, share screen, topic square, follow). */
public abstract class SharingTestBase extends AppTestBase {

	interface Check {
		boolean ok();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the check holds (the networks answer from other threads), at most 5 s. */
	protected static void waitFor(Check check) throws InterruptedException {
		for (int i = 0; i < 250 && !check.ok(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(check.ok());
	}

	protected static <T extends Activity> T start(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	protected static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	protected static void click(View v) {
		allowClick();
		assertShown(v);
		v.performClick();
		idle();
	}

	/** The drawable resource a view's background was set from. */
	protected static int bg(Activity a, int id) {
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	/** Presses OK of the app's alert dialog (DialogHandler). */
	protected static void okAlert() {
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", d);
		click(d.findViewById(R.id.dialog_btn_right));
	}

	/** Runs the Tencent web sign-in the activity opened (request 214) and hands its result back. */
	protected static void tencentWebSignIn(Activity a) {
		ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
		assertNotNull("no sign-in page opened", next);
		assertEquals(Authorize.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(214, next.requestCode);
		ActivityController<Authorize> page = Robolectric.buildActivity(Authorize.class, next.intent).create();
		assertTrue(page.get().isFinishing());
		shadowOf(a).receiveResult(next.intent, shadowOf(page.get()).getResultCode(), null);
		idle();
	}

	/** Texts of every toast shown so far, oldest first. */
	protected static List<String> toasts() {
		List<String> out = new ArrayList<String>();
		for (Toast t : shadowOf(MainApp.app).getShownToasts()) {
			out.add(((TextView) t.getView().findViewById(R.id.toast_txt)).getText().toString());
		}
		return out;
	}

	protected static String str(int id) {
		return MainApp.app.getString(id);
	}
}
