/*
 * Integer result codes a screen returns to its caller, numbered from 100 to 111 so they do not
 * overlap RequestCode's values.
 */
package love.staven.model;

public class ResultCode {
	public static final int FILTER = 100;
	public static final int PHOTO_DONE = 101;
	public static final int NOTE_LIST = 102;
	public static final int SHAREED = 103;
	public static final int PSD = 104;
	public static final int PSD_OK = 105;
	public static final int YNOTE_OK = 106;
	public static final int MDAY_LIST = 107;
	public static final int EXPRESSION_OK = 108;
	public static final int IMAGES_OK = 109;
	public static final int AUDIO_OK = 110;
	public static final int VIDEO_OK = 111;
}
