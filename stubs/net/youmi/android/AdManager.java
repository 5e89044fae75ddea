// Stand-in for the ads SDK (an ad service): plain; no ads are fetched.
package net.youmi.android;

import android.content.Context;

public class AdManager {

	private static AdManager instance;

	public static AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void init(String appId, String appSecret, boolean testMode) {
	}
}
