/*
 * Integer request codes given when starting a screen for a result, so the returned result can be
 * routed by code. Values run from 200 to 215 and from 300 to 311, apart from ResultCode's 100 to
 * 111, so one onActivityResult can tell a request code from a result code. A new constant needs a
 * value not already used in either class.
 */
package love.staven.model;

public class RequestCode {

	public static final int FILETER = 200;
	public static final int CAMERA = 201;
	public static final int GALLERY = 202;
	public static final int NOTE_EDIT = 203;
	public static final int NOTE_DETAIL = 204;
	public static final int VIDEO = 205;
	public static final int SHARE = 206;
	public static final int PSD = 207;
	public static final int PSD_EDIT = 208;
	public static final int PSD_LIST_EDIT = 209;
	public static final int YNOTE_AUTH = 210;
	public static final int WIDGET_NOTE = 211;
	public static final int WIDGET_SMS = 212;
	public static final int WIDGET_HOME = 213;
	/**
	 * WeiboAuthHelper uses this when it opens the SDK's Authorize activity for Tencent login.
	 */
	public static final int QQ_AUTH = 214;
	public static final int MDAY_EDIT = 215;
	
    /**
     * Second block, starting at 300 to stay clear of the first.
     */
    public static final int ACC_NOTE_LIST = 300;
	public static final int ACC_NOTE_DETAIL = 301;
	public static final int ACC_ATTACH_LIST = 302;
	public static final int ACC_PERSON_INFO = 303;
	public static final int ACC_APP_ENTER = 304;
	public static final int ACC_MDAY_LIST = 305;
	public static final int EXPRESSION = 306;
	public static final int IMAGE_ADD = 307;
	public static final int IMAGE_CROP = 308;
	public static final int AUDIO_ADD = 309;
	public static final int VIDEO_ADD = 310;
	public static final int STYLE_CHOOSE = 311;
}
