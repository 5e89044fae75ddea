/*
 * Mutable holder for the four strings a confirm dialog shows: title, message body and the labels
 * of its confirm and cancel buttons. The constructor sets all four in that order and nothing is
 * checked, so null or empty values pass through to whoever builds the dialog.
 */
package love.staven.model;

public class DialogInfo {

	private String title;
	private String content;
	private String okStr;
	private String cancelStr;

	/**
	 * Arguments are positional and all Strings, so swapping the two button labels still compiles.
	 */
	public DialogInfo(String title, String content, String okStr, String cancelStr) {
		this.title = title;
		this.content = content;
		this.okStr = okStr;
		this.cancelStr = cancelStr;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getOkStr() {
		return okStr;
	}

	public void setOkStr(String okStr) {
		this.okStr = okStr;
	}

	public String getCancelStr() {
		return cancelStr;
	}

	public void setCancelStr(String cancelStr) {
		this.cancelStr = cancelStr;
	}
}
