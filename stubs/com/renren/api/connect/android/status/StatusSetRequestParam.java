// Stand-in for the Renren SDK: a status to publish.
package com.renren.api.connect.android.status;

public class StatusSetRequestParam {
	public final String status;

	public StatusSetRequestParam(String status) {
		this.status = status;
	}
}
