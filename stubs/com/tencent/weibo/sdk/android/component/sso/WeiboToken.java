// Stand-in for the Tencent Weibo SDK (a sign-in service): the values a sign-in through the client app hands back.
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {
	public String accessToken;
	public long expiresIn;
	public String openID;
	public String omasKey;
}
