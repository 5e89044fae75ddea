// Stand-in for the Sina Weibo SDK (the network can't be had): posts a status, with or without a picture, into standin.social.SocialStore.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

import standin.social.SocialStore;

public class StatusesAPI extends SinaAPI {

	public StatusesAPI(Oauth2AccessToken token) {
		super(token);
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		upload(content, null, lat, lon, listener);
	}

	public void upload(final String content, final String file, String lat, String lon, RequestListener listener) {
		request(listener, new Request() {
			@Override
			public String answer(String user) throws IOException, JSONException {
				return status(SocialStore.add(SocialStore.SINA, user, content, file == null ? null : new File(file))).toString();
			}
		});
	}
}
