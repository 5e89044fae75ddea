// Stand-in for the Tencent Weibo SDK's web sign-in page (a sign-in service): signs the user in at once, stores the token, expiry, open id and key made on the spot in Util's store, and finishes.
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.weibo.sdk.android.api.util.Util;

import standin.social.SocialStore;

public class Authorize extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String openId = SocialStore.newUserId();
		Util.saveSharePersistent(this, "ACCESS_TOKEN", SocialStore.newToken(openId));
		Util.saveSharePersistent(this, "EXPIRES_IN", String.valueOf(30L * 24 * 3600));
		Util.saveSharePersistent(this, "OPEN_ID", openId);
		Util.saveSharePersistent(this, "OPEN_KEY", Long.toHexString(System.nanoTime()));
		Util.saveSharePersistent(this, "AUTHORIZETIME", String.valueOf(System.currentTimeMillis() / 1000));
		setResult(RESULT_OK);
		finish();
	}
}
