// Stand-in for the Renren SDK: what a request answers, called off the UI thread.
package com.renren.api.connect.android.common;

import com.renren.api.connect.android.exception.RenrenError;

public abstract class AbstractRequestListener<T> {
	public abstract void onComplete(T bean);

	public abstract void onRenrenError(RenrenError error);

	public abstract void onFault(Throwable fault);
}
