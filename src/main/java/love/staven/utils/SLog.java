package love.staven.utils;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class SLog {

	private static final String TAG = "love.staven";

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}
