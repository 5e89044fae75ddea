// Stand-in for the Sina Weibo SDK (a sign-in service and the network's API; see standin.social.SocialStore): the client's app key and callback address.
package com.weibo.sdk.android;

public class Weibo {

	private static Weibo instance;

	public String appKey;
	public String redirectUrl;

	public static synchronized Weibo getInstance(String appKey, String redirectUrl) {
		if (instance == null) {
			instance = new Weibo();
		}
		instance.appKey = appKey;
		instance.redirectUrl = redirectUrl;
		return instance;
	}
}
