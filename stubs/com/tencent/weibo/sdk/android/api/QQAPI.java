// Stand-in for the Tencent Weibo SDK's API base: runs a request against standin.social.SocialStore off the UI thread and hands its ModelResult to the main thread.
package com.tencent.weibo.sdk.android.api;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONObject;

import standin.social.SocialStore;

abstract class QQAPI {

	interface Request {
		/** The answer's "data" for the user. */
		Object data(String user) throws Exception;
	}

	private final AccountModel account;

	QQAPI(AccountModel account) {
		this.account = account;
	}

	/**
	 * Unlike the SDK, which sends an HTTP request to Tencent's servers, this stub reads and writes
	 * SocialStore in-process; an unknown token answers ret 3.
	 */
	void request(final HttpCallback callback, final Request request) {
		SocialStore.inBackground(new Runnable() {
			@Override
			public void run() {
				ModelResult result;
				String user = SocialStore.userOf(account == null ? null : account.getAccessToken());
				try {
					if (user == null) {
						result = answer(false, 3, "invalid access token", JSONObject.NULL);
					} else {
						Object data = request.data(user);
						result = answer(true, 0, data instanceof String ? (String) data : "ok",
								data instanceof String ? JSONObject.NULL : data);
					}
				} catch (Exception e) {
					result = new ModelResult(false, e.toString());
				}
				final ModelResult r = result;
				SocialStore.onMainThread(new Runnable() {
					@Override
					public void run() {
						callback.onResult(r);
					}
				});
			}
		});
	}

	private static ModelResult answer(boolean success, int ret, String msg, Object data) throws Exception {
		return new ModelResult(success, new JSONObject().put("ret", ret).put("msg", msg).put("data", data).toString());
	}
}
