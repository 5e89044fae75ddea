// Stand-in for the Sina Weibo SDK: an error the network answers.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
	public WeiboException(String message) {
		super(message);
	}
}
