/*
 * One settings-list entry: a display title paired with its catlog string.
 */
package love.staven.model;

public class SettingItem {
	private String title;
	private String catlog;

	public SettingItem(String title, String catlog) {
		this.title = title;
		this.catlog = catlog;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCatlog() {
		return catlog;
	}

	public void setCatlog(String catlog) {
		this.catlog = catlog;
	}
}
