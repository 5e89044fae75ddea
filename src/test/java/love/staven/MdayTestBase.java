package love.staven;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.Callable;

import love.staven.database.DbHelper;
import love.staven.model.LTUserInfo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the memorial day, love SMS and attachment tests. */
public abstract class MdayTestBase extends AppTestBase {

	@Before
	public void bundledDb() throws IOException {
		installDb();
	}

	/** The couple, together since daysAgo days before today, so today is love day daysAgo + 1. */
	protected static void coupleSince(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		MainApp.key.saveUserInfo(new LTUserInfo("小明", "小红", "13812345678", c.get(Calendar.YEAR),
				c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), true));
	}

	protected static SQLiteDatabase db() {
		return DbHelper.getDao(MainApp.app).getReadableDatabase();
	}

	/** Adds a row to LT_Data from name/value pairs and returns its _id. */
	protected static int insertData(Object... pairs) {
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		return (int) db().insert("LT_Data", null, v);
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	protected static void click(View v) {
		allowClick();
		assertShown(v);
		v.performClick();
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main thread until the condition holds (loaders work on their own threads). */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 300; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The view showing exactly this text in the dialog's window. */
	protected static View withText(Dialog d, String s) {
		View v = find(d.getWindow().getDecorView(), TextView.class, s);
		assertNotNull("no view showing " + s, v);
		return v;
	}

	/** All text the dialog shows, joined. */
	protected static String allText(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				sb.append(allText(((ViewGroup) v).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
