package love.staven;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Properties;

import love.staven.utils.Constant;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app under Robolectric from the launcher activity of the manifest,
 * with the SD card mounted (MountedApp), waits on the welcome screen until it opens the next one,
 * and prints what the home page shows. Run: mvn -B -o test -Dtest=AppStart
 * The SD card holds the user.properties an earlier install left (小明 ♥ 小红 since 2013-5-20), which
 * the home page restores, so it shows a day count.
 */
public class AppStart extends AppTestBase {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Properties user = new Properties();
		user.setProperty("USER_ONE", "小明");
		user.setProperty("USER_TWO", "小红");
		user.setProperty("PHONE", "13812345678");
		user.setProperty("YEAR", "2013");
		user.setProperty("MONTH", "5");
		user.setProperty("DAY", "20");
		user.setProperty("IS_MAN", "1");
		user.store(new FileOutputStream(Constant.DIR_DATA + "user.properties"), null);

		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
		Intent intent = new Intent(main).setClassName(app, launchers.get(0).activityInfo.name);
		Activity screen = start(intent);
		System.out.println("启动: " + screen.getClass().getSimpleName());

		// Each screen that opens another in its place (the welcome after 2 s) is followed.
		for (int i = 0; i < 5 && screen.isFinishing(); i++) {
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertNotNull(next);
			screen = start(next);
			System.out.println("进入: " + screen.getClass().getSimpleName());
		}
		System.out.println("标题: " + shown(screen, R.id.txt_title));
		System.out.println("天数: " + shown(screen, R.id.txt_days));
		System.out.println("状态: " + shown(screen, R.id.txt_status));
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		Activity a = Robolectric.buildActivity(c, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return a;
	}

	private static String shown(Activity a, int id) {
		View v = a.findViewById(id);
		if (!(v instanceof TextView) || !v.isShown()) {
			return "(不显示)";
		}
		return ((TextView) v).getText().toString();
	}
}
