// Stand-in for the Sina Weibo SDK (the network can't be had): follows a user, recorded in standin.social.SocialStore.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;

import standin.social.SocialStore;

public class FriendshipsAPI extends SinaAPI {

	public FriendshipsAPI(Oauth2AccessToken token) {
		super(token);
	}

	/** Answers the followed user. */
	public void create(final long uid, final String screen_name, RequestListener listener) {
		request(listener, new Request() {
			@Override
			public String answer(String user) throws JSONException, WeiboException {
				if (!SocialStore.follow(SocialStore.SINA, user, uid)) {
					throw new WeiboException("already followed");
				}
				return user(String.valueOf(uid)).put("screen_name", screen_name).toString();
			}
		});
	}
}
