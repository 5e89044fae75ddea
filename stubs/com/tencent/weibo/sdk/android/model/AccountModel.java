// Stand-in for the Tencent Weibo SDK: the signed-in account a request is made for.
package com.tencent.weibo.sdk.android.model;

public class AccountModel {

	private String accessToken;

	public AccountModel(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
