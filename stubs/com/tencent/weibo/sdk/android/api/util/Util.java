// Stand-in for the Tencent Weibo SDK: its configuration and its store of sign-in values, kept in the app's preferences.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Properties;

public class Util {

	private static final String PREFS = "tencent_weibo";

	/** The client's app key (a number) and secret. */
	public static Properties getConfig() {
		Properties p = new Properties();
		p.setProperty("APP_KEY", "801000000");
		p.setProperty("APP_KEY_SEC", "YOUR_TENCENT_APP_SECRET");
		return p;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	public static String getSharePersistent(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void clearSharePersistent(Context context) {
		prefs(context).edit().clear().commit();
	}
}
