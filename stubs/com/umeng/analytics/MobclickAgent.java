// Stand-in for the analytics SDK (an analytics service): nothing is counted or sent; no online parameter is set.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	/** No online parameter is set, so every key answers "" (which keeps ads off). */
	public static String getConfigParams(Context context, String key) {
		return "";
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
