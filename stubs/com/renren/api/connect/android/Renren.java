// Stand-in for the Renren SDK (a sign-in service): signs the user in at once, with a token, an expiry and a user id made on the spot, no server; the session is kept in the app's preferences.
package com.renren.api.connect.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.renren.api.connect.android.view.RenrenAuthListener;

import standin.social.SocialStore;

public class Renren {

	private static final String PREFS = "renren_session";

	private String accessToken;

	public Renren(String apiKey, String secret, String appId, Context context) {
		init(context);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** Takes up the session kept from an earlier sign-in. */
	public void init(Context context) {
		accessToken = prefs(context).getString("access_token", null);
	}

	public void authorize(Activity activity, RenrenAuthListener listener) {
		String uid = SocialStore.newUserId();
		accessToken = SocialStore.newToken(uid);
		prefs(activity).edit().putString("access_token", accessToken).commit();
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(30L * 24 * 3600));
		values.putString("user_id", uid);
		listener.onComplete(values);
	}

	public void logout(Context context) {
		accessToken = null;
		prefs(context).edit().clear().commit();
	}

	String getAccessToken() {
		return accessToken;
	}
}
