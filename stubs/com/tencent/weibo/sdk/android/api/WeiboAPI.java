// Stand-in for the Tencent Weibo SDK (the network can't be had): posts a status, with or without a picture, into standin.social.SocialStore.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;

import standin.social.SocialStore;

public class WeiboAPI extends QQAPI {

	public WeiboAPI(AccountModel account) {
		super(account);
	}

	public void addWeibo(Context context, String content, String format, double longitude, double latitude,
			int syncflag, int compatibleflag, HttpCallback callback, Class<?> cls, int resultType) {
		addPic(context, content, format, longitude, latitude, null, syncflag, compatibleflag, callback, cls, resultType);
	}

	/**
	 * This stub ignores longitude, latitude, format and the flags, unlike the SDK, which sends
	 * them with the post to Tencent's server.
	 */
	public void addPic(Context context, final String content, String format, double longitude, double latitude,
			final Bitmap pic, int syncflag, int compatibleflag, HttpCallback callback, Class<?> cls, int resultType) {
		request(callback, new Request() {
			@Override
			public Object data(String user) throws Exception {
				File file = null;
				if (pic != null) {
					file = File.createTempFile("pic", ".jpg");
					FileOutputStream out = new FileOutputStream(file);
					pic.compress(Bitmap.CompressFormat.JPEG, 90, out);
					out.close();
				}
				SocialStore.Post p = SocialStore.add(SocialStore.QQ, user, content, file);
				if (file != null) {
					file.delete();
				}
				return new JSONObject().put("id", String.valueOf(p.id)).put("time", p.time / 1000);
			}
		});
	}
}
