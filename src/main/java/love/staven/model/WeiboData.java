package love.staven.model;

/**
 * One post of the topic square: the author's avatar and name, the text, the picture ("" when
 * none), the time and the client it was sent from, as the Tencent or Sina answer gives them.
 */
public class WeiboData {
	private String head;
	private String nickname;
	private String text;
	private String image;
	private String timestamp;
	private String from;

	public WeiboData(String head, String nickname, String text, String image, String timestamp, String from) {
		this.head = head;
		this.nickname = nickname;
		this.text = text;
		this.image = image;
		this.timestamp = timestamp;
		this.from = from;
	}

	public String getHead() {
		return head;
	}

	public String getNickname() {
		return nickname;
	}

	public String getText() {
		return text;
	}

	public String getImage() {
		return image;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getFrom() {
		return from;
	}
}
