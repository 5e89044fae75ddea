/*
 * Callback pair a dialog reports to: onOK when confirmed, onCancel when dismissed.
 */
package love.staven.method;

public abstract interface DialogCallback {
	void onOK();
	void onCancel();
}
