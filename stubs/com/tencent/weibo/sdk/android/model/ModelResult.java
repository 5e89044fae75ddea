// Stand-in for the Tencent Weibo SDK: a request's answer, its JSON text in obj.
package com.tencent.weibo.sdk.android.model;

public class ModelResult {

	private boolean success;
	private Object obj;

	public ModelResult(boolean success, Object obj) {
		this.success = success;
		this.obj = obj;
	}

	public boolean isSuccess() {
		return success;
	}

	public Object getObj() {
		return obj;
	}
}
