package love.staven.model;

/**
 * One cell of the in-app gallery: an image, or a folder with up to three thumbnail paths joined as
 * "a,b,c,".
 */
public class ImageCell {
	private String path;
	private String thumbs;
	private boolean isDir;
	private boolean isSeleted;

	public ImageCell(String path, String thumbs, boolean isDir, boolean isSeleted) {
		this.path = path;
		this.thumbs = thumbs;
		this.isDir = isDir;
		this.isSeleted = isSeleted;
	}

	public String getPath() {
		return path;
	}

	public String getThumbs() {
		return thumbs;
	}

	public boolean isDir() {
		return isDir;
	}

	public boolean isSeleted() {
		return isSeleted;
	}

	public void setSeleted(boolean isSeleted) {
		this.isSeleted = isSeleted;
	}
}
