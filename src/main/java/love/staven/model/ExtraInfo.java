/*
 * Holds the string keys shared by the screens, each value the lowercase form of its constant name,
 * so code that writes a value and code that reads it agree on one spelling. Keys cover image,
 * audio and video paths, note and memorial-day ids, share and attachment details, and flags such
 * as avatar, new-note and widget origin. The values must stay distinct, because two constants with
 * the same string would overwrite each other.
 */
package love.staven.model;

public class ExtraInfo {
	public static final String FILTER_IMAGE = "filter_image";
	public static final String INIT_IMAGE_PATH = "init_image_path";
	public static final String IMAGE_PATH = "image_path";
	public static final String AUDIO_PATH = "audio_path";
	public static final String VIDEO_PATH = "video_path";
	public static final String IS_AVATAR = "is_avatar";
	public static final String IS_NEW = "is_new";
	public static final String IS_SHARE = "is_share";
	public static final String EXPRESSION_NAME = "expression_name";
	public static final String CROPPED_IMAGE = "cropped_image";
	public static final String MDAY_ID = "mday_id";
	public static final String NOTE_ID = "note_id";
	public static final String IMAGE_DONE = "image_done";
	public static final String TITLE_RES_ID = "title_res_id";
	public static final String WEB_URL = "web_url";
	public static final String IS_FROM_WIDGET = "is_from_widget";
	/**
	 * Width and height go under separate keys and are meant to be set together.
	 */
	public static final String PREFER_IMAGE_W = "prefer_image_w";
	public static final String PREFER_IMAGE_H = "prefer_image_h";
	public static final String NOTE_IS_NEW = "note_is_new";
	public static final String NOTE_IMAGES = "note_images";
	public static final String ATTACH_SHARE = "attach_share";
	public static final String ATTACH_PATH = "attach_path";
	public static final String ATTACH_TYPE = "attach_type";
}
