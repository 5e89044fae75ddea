// Stand-in for the Sina Weibo SDK's API base: runs a request against standin.social.SocialStore off the UI thread and answers the listener there.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.social.SocialStore;

abstract class SinaAPI {

	interface Request {
		String answer(String user) throws IOException, JSONException, WeiboException;
	}

	private final Oauth2AccessToken token;

	SinaAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	void request(final RequestListener listener, final Request request) {
		SocialStore.inBackground(new Runnable() {
			@Override
			public void run() {
				// Unlike the Weibo server, this stub never checks expiry and accepts any token
				// shaped like one SocialStore makes.
				String user = SocialStore.userOf(token == null ? null : token.getToken());
				try {
					if (user == null) {
						throw new WeiboException("invalid_access_token");
					}
					listener.onComplete(request.answer(user));
				} catch (WeiboException e) {
					listener.onError(e);
				} catch (IOException e) {
					listener.onIOException(e);
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.toString()));
				}
			}
		});
	}

	static JSONObject user(String uid) throws JSONException {
		// The Weibo API answers an avatar address in avatar_large, but this stub always answers
		// "".
		return new JSONObject().put("id", Long.parseLong(uid)).put("screen_name", SocialStore.nameOf(uid))
				.put("avatar_large", "");
	}

	static JSONObject status(SocialStore.Post p) throws JSONException, IOException {
		JSONObject o = new JSONObject().put("id", p.id).put("text", p.text)
				.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date(p.time)))
				.put("source", "<a href=\"\" rel=\"nofollow\">Android</a>").put("user", user(p.author));
		if (p.picture.length() > 0) {
			o.put("bmiddle_pic", SocialStore.pictureUrl(p) + "/460");
		}
		return o;
	}
}
