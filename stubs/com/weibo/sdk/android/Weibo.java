// Stand-in for the Sina Weibo SDK (a sign-in service and the network's API; see standin.social.SocialStore): the client handle that sign-in is made with.
package com.weibo.sdk.android;

public class Weibo {

	private static final Weibo instance = new Weibo();

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return instance;
	}
}
