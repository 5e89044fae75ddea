// Stand-in for the Sina Weibo SDK (a sign-in service): signs the user in at once, with a token, an expiry and a user id made on the spot, no server.
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

import standin.social.SocialStore;

public class SsoHandler {

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(WeiboAuthListener listener) {
		String uid = SocialStore.newUserId();
		Bundle values = new Bundle();
		values.putString("access_token", SocialStore.newToken(uid));
		values.putString("expires_in", String.valueOf(30L * 24 * 3600));
		values.putString("uid", uid);
		listener.onComplete(values);
	}

	/** Nothing waits for another screen's result: authorize has answered already. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
