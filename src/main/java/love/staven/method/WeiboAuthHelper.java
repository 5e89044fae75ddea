/*
 * Runs third-party login for Tencent Weibo and Renren and reports the outcome through a
 * WeiboCallBack. For Tencent, authTencentWeibo reads the app key and secret from the SDK config
 * and registers a listener with the SSO AuthHelper before starting auth. If the client app is
 * missing or too old, it falls back to the SDK's Authorize activity, whose result comes back to
 * the calling activity under RequestCode.QQ_AUTH. On SSO success the token, open id, key and times
 * go both into the SDK's shared store and into SetKeyManager, with expiry stored as an absolute ms
 * timestamp. saveTencentWeiboAuthInfo copies the SDK's stored values into SetKeyManager in the
 * same format. For Renren, the public renrenListener field saves auth info on success and posts
 * error handling onto a Handler bound to the thread that built this helper.
 */
package love.staven.method;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.renren.api.connect.android.exception.RenrenAuthError;
import com.renren.api.connect.android.view.RenrenAuthListener;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.umeng.analytics.MobclickAgent;

import love.staven.MainApp;
import love.staven.R;
import love.staven.model.RequestCode;
import love.staven.utils.SetKeyManager;

public class WeiboAuthHelper {

	private Context context;
	/**
	 * Only the two-argument constructor sets this; renrenListener calls it on success and error,
	 * so a helper built with the one-argument constructor must not be used for Renren login.
	 */
	private WeiboCallBack callBack;

	public WeiboAuthHelper(Context c) {
		context = c;
	}

	public WeiboAuthHelper(Context c, WeiboCallBack callback) {
		context = c;
		callBack = callback;
	}

	/**
	 * The callBack parameter shadows the field and is the one used for the Tencent flow.
	 * Long.valueOf throws NumberFormatException if APP_KEY is absent or not numeric.
	 */
	public void authTencentWeibo(WeiboCallBack callBack) {
		long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
		String app_secket = Util.getConfig().getProperty("APP_KEY_SEC");
		this.doAuthTencent(appid, app_secket, callBack);
	}

	private void doAuthTencent(long appid, String app_secket,
			final WeiboCallBack callBack) {
		// The listener has to be registered before AuthHelper.auth is called, so that the SSO
		// result has a receiver.
		AuthHelper.register(context, appid, app_secket, new OnAuthListener() {
			// 未安装微博客户端时使用普通授权
			public void onWeiBoNotInstalled() {
				// Neither fallback calls callBack; the outcome then arrives through the activity
				// result instead.
				openTencentWeiboNormalAuth();
			}

			// 微博客户端版本不支持时使用普通授权
			public void onWeiboVersionMisMatch() {
				openTencentWeiboNormalAuth();
			}

			public void onAuthFail(int result, String err) {
				callBack.onError();
			}

			/**
			 * 授权成功后， 返回WeiboToken
			 */
			public void onAuthPassed(String name, WeiboToken token) {
				String access_token = token.accessToken;
				String expires_in = String.valueOf(token.expiresIn);
				String open_id = token.openID;
				String open_key = token.omasKey;
				// 把授权信息保存在本地
				Util.saveSharePersistent(context, "ACCESS_TOKEN", access_token);
				Util.saveSharePersistent(context, "EXPIRES_IN", expires_in);
				Util.saveSharePersistent(context, "OPEN_ID", open_id);
				Util.saveSharePersistent(context, "OPEN_KEY", open_key);
				Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
				Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig()
						.getProperty("APP_KEY"));
				// AUTHORIZETIME is stored in seconds, while the expiry passed to SetKeyManager is
				// in milliseconds.
				Util.saveSharePersistent(context, "AUTHORIZETIME",
						String.valueOf(System.currentTimeMillis() / 1000l));
				// 保存授权的时间
				SetKeyManager keyManager = new SetKeyManager(context);
				keyManager.saveAuthInfo(access_token,
						open_id,
						open_key,
						String.valueOf(System.currentTimeMillis()
								+ Long.valueOf(expires_in) * 1000));
				MobclickAgent.onEvent(context, "qqAuthSucc");
				callBack.onSuccess();
			}
		});
		// 进行登录
		AuthHelper.auth(context, "");
	}

	/**
	 * 以普通模式进入授权页面
	 */
	private void openTencentWeiboNormalAuth() {
		// context must be an Activity, or the cast throws ClassCastException; the result goes to
		// that activity's onActivityResult with QQ_AUTH.
		Intent i = new Intent(context, Authorize.class);
		((Activity) context).startActivityForResult(i, RequestCode.QQ_AUTH);
	}

	/**
	 * 保存授权信息
	 * 
	 * @param context
	 */
	public static void saveTencentWeiboAuthInfo(Context context) {
		// Long.valueOf throws if EXPIRES_IN was never stored or is not numeric, so call this only
		// after the SDK has saved a login.
		SetKeyManager keyManager = new SetKeyManager(context);
		String expires_in = Util.getSharePersistent(context, "EXPIRES_IN");
		String access_token = Util.getSharePersistent(context, "ACCESS_TOKEN");
		String open_id = Util.getSharePersistent(context, "OPEN_ID");
		String open_key = Util.getSharePersistent(context, "OPEN_KEY");
		keyManager.saveAuthInfo(
				access_token,
				open_id,
				open_key,
				String.valueOf(System.currentTimeMillis() + Long
						.valueOf(expires_in) * 1000));
	}

	/**
	 * Renren授权监听器
	 */
	public RenrenAuthListener renrenListener = new RenrenAuthListener() {

		/**
		 * 授权成功后调用
		 */
		@Override
		public void onComplete(Bundle values) {
			// Unlike the error path, this runs on whatever thread the SDK calls it from, not
			// posted to handlerRenren.
			MainApp.toast(R.string.tips_auth_succ_renren);

			SetKeyManager keyManager = new SetKeyManager(context);
			// 保存授权信息
			keyManager.saveRenrenAuthInfo();
			MobclickAgent.onEvent(context, "renrenAuthSucc");
			callBack.onSuccess();
		}

		@Override
		public void onRenrenAuthError(RenrenAuthError renrenAuthError) {
			// The toast and callback are posted to handlerRenren so they run on the thread whose
			// Looper the Handler captured.
			handlerRenren.post(new Runnable() {
				@Override
				public void run() {
					MainApp.toast(R.string.tips_auth_fail);
					callBack.onError();
				}
			});
		}

		/**
		 * 用户取消登录后被调用
		 */
		@Override
		public void onCancelLogin() {
		}

		/**
		 * 用户取消授权后被调用
		 */
		@Override
		public void onCancelAuth(Bundle values) {
		}
	};

	/**
	 * new Handler() binds to the Looper of the thread that runs the constructor, so the helper
	 * must be created on a thread that has one, usually the UI thread. It is first used only when
	 * a Renren error arrives, after construction has finished.
	 */
	private Handler handlerRenren = new Handler();
}
