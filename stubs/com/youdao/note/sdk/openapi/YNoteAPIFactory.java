// Stand-in for the cloud-note app's open API (another program on the phone): installed, new enough, keeps the note it is sent.
package com.youdao.note.sdk.openapi;

import android.content.Context;

public class YNoteAPIFactory {
	/** What the cloud-note app holds: whether this app registered, and the last note received. */
	public static boolean registered = false;
	public static SendNoteRequest received = null;

	public static IYNoteAPI getYNoteAPI(Context context, final String appKey) {
		return new IYNoteAPI() {
			@Override
			public boolean isYNoteAppInstalled() {
				return true;
			}

			@Override
			public boolean isYNoteAppSupportAPI() {
				return true;
			}

			@Override
			public boolean isRegistered() {
				return registered;
			}

			@Override
			public void registerApp() {
				registered = true;
			}

			@Override
			public void sendRequest(SendNoteRequest request) {
				if (registered) {
					received = request;
				}
			}
		};
	}
}
