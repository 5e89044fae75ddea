/*
 * Receives the result of the Sina Weibo login dialog and turns it into a single success or error
 * signal on a WeiboCallBack. On completion it reads the token, lifetime and uid from the returned
 * Bundle, stores them through SetKeyManager with an absolute expiry time, logs an analytics event
 * and reports success. Every failure path, including a user cancel, is reported as an error.
 */
package love.staven.method;

import android.content.Context;
import android.os.Bundle;

import com.umeng.analytics.MobclickAgent;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;

import love.staven.utils.SetKeyManager;

public class SinaAuthDialogListener implements WeiboAuthListener {
	private Context context;
	private WeiboCallBack callBack;

	public SinaAuthDialogListener(Context c, WeiboCallBack callback) {
		context = c;
		callBack = callback;
	}

	@Override
	public void onComplete(Bundle values) {
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		String uid = values.getString("uid");

		SetKeyManager keyManager = new SetKeyManager(context);
		Oauth2AccessToken accessToken = new Oauth2AccessToken(token, expires_in);

		// If the token is not valid, nothing is saved and neither callback method runs. Expiry is
		// stored as now in ms plus expires_in seconds times 1000, e.g. 3600 gives now + 3,600,000;
		// Long.valueOf throws NumberFormatException if expires_in is not numeric.
		if (accessToken.isSessionValid()) {
			// 保存授权的时间
			keyManager.saveSinaAuthInfo(token, String.valueOf(System
					.currentTimeMillis()
					+ Long.valueOf(expires_in) * 1000), expires_in, uid);
			MobclickAgent.onEvent(context, "sinaAuthSucc");
			callBack.onSuccess();
		}
	}

	@Override
	public void onError(WeiboDialogError e) {
		callBack.onError();
	}

	/**
	 * A cancel is not told apart from a failure; the caller gets onError in both cases.
	 */
	@Override
	public void onCancel() {
		callBack.onError();
	}

	@Override
	public void onWeiboException(WeiboException e) {
		callBack.onError();
	}
}
