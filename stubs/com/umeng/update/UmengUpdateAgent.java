// Stand-in for the update service SDK (an update service): every check answers that there is no newer version.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener listener;

	/**
	 * Checks for a newer version; the answer (none) reaches the listener set at that time, on the
	 * main thread after the caller's code, as a checked answer would.
	 */
	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	/** Shows nothing: no newer version exists to offer. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
