// Stand-in for the Renren SDK: an error the network answers.
package com.renren.api.connect.android.exception;

public class RenrenError extends Exception {
	public RenrenError(String message) {
		super(message);
	}
}
