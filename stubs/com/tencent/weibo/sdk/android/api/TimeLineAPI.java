// Stand-in for the Tencent Weibo SDK (the network can't be had): the posts of standin.social.SocialStore on a topic, newest first, reqnum at a time after the tweetid cursor.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.util.List;

import standin.social.SocialStore;

public class TimeLineAPI extends QQAPI {

	public TimeLineAPI(AccountModel account) {
		super(account);
	}

	/** pageflag 0 is the first page, 1 the page after the post tweetid; httext is URL-encoded. */
	public void getHTTimeLine(Context context, String format, final int reqnum, final String tweetid, String time,
			final int pageflag, int flag, final String httext, String htid, int type, int contenttype,
			HttpCallback callback, Class<?> cls, int resultType) {
		request(callback, new Request() {
			@Override
			public Object data(String user) throws Exception {
				List<SocialStore.Post> found = SocialStore.find(SocialStore.QQ, URLDecoder.decode(httext, "UTF-8"));
				int from = 0;
				if (pageflag == 1) {
					while (from < found.size() && !String.valueOf(found.get(from).id).equals(tweetid)) {
						from++;
					}
					from++;
				}
				JSONArray info = new JSONArray();
				for (int i = from; i < found.size() && i < from + reqnum; i++) {
					SocialStore.Post p = found.get(i);
					info.put(new JSONObject().put("id", String.valueOf(p.id)).put("head", "")
							.put("nick", SocialStore.nameOf(p.author)).put("text", p.text)
							.put("image", p.picture.length() == 0 ? JSONObject.NULL : new JSONArray().put(SocialStore.pictureUrl(p)))
							.put("timestamp", p.time / 1000).put("from", "Android"));
				}
				if (info.length() == 0) {
					return pageflag == 0 ? "no data" : "have no tweet";
				}
				return new JSONObject().put("totalnum", found.size()).put("info", info);
			}
		});
	}
}
