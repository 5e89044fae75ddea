// Stand-in for the Renren SDK (a sign-in service): a failed sign-in.
package com.renren.api.connect.android.exception;

public class RenrenAuthError extends Exception {
	public RenrenAuthError(String message) {
		super(message);
	}
}
