package love.staven;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The application every test runs (robolectric.properties): the SD card is mounted and the app's
 * static state of the previous test is reset before MainApp.onCreate.
 */
public class MountedApp extends MainApp {

	/** Override with false (and @Config(application = ...)) to start the app with no card. */
	protected boolean cardMounted() {
		return true;
	}

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(cardMounted() ? Environment.MEDIA_MOUNTED
				: Environment.MEDIA_REMOVED);
		AppTestBase.resetStatics(this);
		super.onCreate();
	}
}
