// Stand-in for the Sina Weibo SDK (the network can't be had): the posts of standin.social.SocialStore on a topic, newest first, a page at a time.
package com.weibo.sdk.android.api;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.List;

import standin.social.SocialStore;

public class SearchAPI extends SinaAPI {

	public SearchAPI(Oauth2AccessToken token) {
		super(token);
	}

	/** page counts from 1. */
	public void topics(final String q, final int count, final int page, RequestListener listener) {
		request(listener, new Request() {
			@Override
			public String answer(String user) throws JSONException, IOException {
				List<SocialStore.Post> found = SocialStore.find(SocialStore.SINA, q);
				JSONArray statuses = new JSONArray();
				for (int i = (page - 1) * count; i >= 0 && i < found.size() && i < page * count; i++) {
					statuses.put(status(found.get(i)));
				}
				return new JSONObject().put("statuses", statuses).put("total_number", found.size()).toString();
			}
		});
	}
}
