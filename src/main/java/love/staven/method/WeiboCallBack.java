/*
 * Outcome of a login flow: onSuccess once credentials are saved, onError otherwise.
 */
package love.staven.method;

public abstract interface WeiboCallBack {
	void onSuccess();
	void onError();
}
