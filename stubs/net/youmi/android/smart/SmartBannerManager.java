// Stand-in for the ads SDK (an ad service): plain; the floating banner shows nothing.
package net.youmi.android.smart;

import android.content.Context;

public class SmartBannerManager {

	public static void init(Context context) {
	}

	public static void show(Context context) {
	}
}
