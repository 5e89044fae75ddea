/*
 * Keeps the app's settings in one private SharedPreferences file and gives each setting a typed
 * save method and a getter with its own default. Every save method queues its values on the single
 * shared editor and then flushes through commitOrApplyChange, while getters read straight from
 * prefs. Settings come in groups that are saved and cleared together: screen size, the user
 * profile, photo paths, location, the login data of three sharing platforms, and display options.
 * saveUserInfo also replaces MainApp.user, so the in-memory profile follows the stored one.
 */
package love.staven.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import love.staven.MainApp;
import love.staven.model.LTUserInfo;

public class SetKeyManager {
	/**
	 * Returned by getScreenWidth and getScreenHeight until saveScreenInfo has stored real values.
	 */
	private final static int 	DEFAULT_SCREEN_WIDTH 	= 480;
	private final static int 	DEFAULT_SCREEN_HEIGHT	= 800;
	/**
	 * Name of the only preferences file; every key below lives in it, opened in MODE_PRIVATE.
	 */
	private final static String SHARED_PREFERENCE 		= "love.staven_preferences";
	
	/**
	 * The key strings are the stored names, so renaming one leaves values saved under the old name
	 * unreachable.
	 */
	private static final String KEY_SCREEN_WIDTH 		= "key_screen_width"; 		// 屏幕宽度
	private static final String KEY_SCREEN_HEIGHT 		= "key_screen_height"; 		// 屏幕高度
	
	private final static String KEY_FIRST_NAME 			= "firstname";
	private final static String KEY_SECOND_NAME 		= "secondname";
	private static final String KEY_NUM_PHONE 			= "numphone";
	private final static String KEY_YEAR 				= "year";
	private final static String KEY_MONTH 				= "month";
	private final static String KEY_DAY 				= "day";
	private static final String KEY_IS_MAN 				= "is_man";
	
	private static final String KEY_ALBUM_PHOTO 		= "key_album_photo";
	private static final String KEY_AVATAR_MAN 			= "key_avatar_man";
	private static final String KEY_AVATAR_WOMAN		= "key_avatar_woman";
	
	private static final String KEY_MAP_ADDRESS 		= "address";
	private static final String KEY_LAT 				= "lat";
	private static final String KEY_LON 				= "lon";
	
	/**
	 * Login data for the first platform; saveAuthInfo writes all four with the flag set to true,
	 * and removeAuthInfo clears them with the flag set to false.
	 */
	private static final String KEY_ACCESS_TOKEN 	= "key_access_token";
	private static final String KEY_OPEN_ID 			= "key_open_id";
	private static final String KEY_OPEN_KEY 		= "key_open_key";
	private static final String KEY_EXPIRES 			= "key_expires";
	private static final String KEY_WEIBO_FLAG 		= "key_weibo_flag";
	
	/**
	 * Login data for the second platform, saved and cleared the same way as the group above.
	 */
	private static final String KEY_ACCESS_TOKEN_SINA 	= "key_access_token_sina";
	private static final String KEY_EXPIRES_SINA 	= "key_expires_sina";
	private static final String KEY_EXPIRES_IN_SINA 	= "key_expires_in_sina";
	private static final String KEY_UID_SINA 		= "key_uid_sina";
	private static final String KEY_WEIBO_FLAG_SINA 	= "key_weibo_flag_sina";
	
	private static final String KEY_RENREN_FLAG 		= "key_renren_flag";
	
	private static final String KEY_SHARE_IMG_HASH 	= "share_img_hash";
	private static final String KEY_SHARE_IMG_PATH 	= "share_img_path";
	private static final String KEY_START_COUNT 		= "key_start_count";
	private static final String KEY_ACCESS_PASSWORD  = "key_access_password";
	private static final String KEY_PSD_CONTROL_LIST = "key_psd_control_list";
	private static final String KEY_WIDGET_CLOCK 	  = "key_widget_clock";
	private static final String KEY_AUTO_BACKUP 		= "key_auto_backup";
	private static final String KEY_DAYS_TXT_COLOR 	 = "key_days_txt_color";
	private static final String KEY_TIME_TYPE 		= "key_time_type";
	private static final String KEY_IS_LOCATION_ON 	 = "key_is_location_on";
	private static final String KEY_BG_STYLE_P 	     = "key_bg_style_p";
	
	/**
	 * Writes go through editor and reads through prefs, so a getter sees a value once the editor
	 * has flushed it.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences prefs;
	
	public SetKeyManager(Context context){
		// One editor is kept for the object's lifetime, so any put that is not flushed rides along
		// with the next save.
		prefs 	= context.getSharedPreferences(SHARED_PREFERENCE, Context.MODE_PRIVATE);
		editor 		= prefs.edit();
	}
	
	////////////////////////////////////////////////////屏幕信息 读写////////////////////////////////////////////////////
	@SuppressWarnings("static-access")
	public void saveScreenInfo(int screenWidth, int screenHeight){
		// Both sizes go out in one flush, so a reader never sees a new width paired with an old
		// height.
		editor.putInt(KEY_SCREEN_WIDTH, screenWidth);
		editor.putInt(KEY_SCREEN_HEIGHT, screenHeight);
		commitOrApplyChange();
	}
	
	/**
	 * Returns 480 (and getScreenHeight returns 800) until saveScreenInfo has run once.
	 */
	public int getScreenWidth(){
		return prefs.getInt(KEY_SCREEN_WIDTH, DEFAULT_SCREEN_WIDTH);
	}
	
	public int getScreenHeight(){
		return prefs.getInt(KEY_SCREEN_HEIGHT, DEFAULT_SCREEN_HEIGHT);
	}
	////////////////////////////////////////////////////屏幕信息 读写////////////////////////////////////////////////////
	
	
	////////////////////////////////////////////////////用户信息 读写////////////////////////////////////////////////////
	@SuppressWarnings("static-access")
	public void saveUserInfo(LTUserInfo user){
		// Stores all seven profile fields in one flush; user must be non-null because its getters
		// are called directly.
		editor.putString(KEY_FIRST_NAME, user.getFirstName());
		editor.putString(KEY_SECOND_NAME, user.getSecondName());
		editor.putString(KEY_NUM_PHONE, user.getPhoneNumber());
		editor.putInt(KEY_YEAR, user.getYear());
		editor.putInt(KEY_MONTH, user.getMonth());
		editor.putInt(KEY_DAY, user.getDay());
		editor.putBoolean(KEY_IS_MAN, user.isMan());
		commitOrApplyChange();
		// The app-wide user is replaced only after the flush has been queued, so code reading
		// MainApp.user sees the profile that was just stored.
		MainApp.user = user;
	}
	
	public boolean isInfoNull(){
		// The first name alone marks a saved profile: it counts as missing when absent, empty or
		// the text "null" (see Utils.isNull).
		return Utils.isNull(prefs.getString(KEY_FIRST_NAME, ""));
	}
	
	public LTUserInfo getLtUserInfo(){
		// With nothing stored this builds a profile with empty names and phone, year, month and
		// day all 0, and isMan true.
		return new LTUserInfo(
				prefs.getString(KEY_FIRST_NAME, ""),
				prefs.getString(KEY_SECOND_NAME, ""),
				prefs.getString(KEY_NUM_PHONE, ""),
				prefs.getInt(KEY_YEAR, 0),
				prefs.getInt(KEY_MONTH, 0),
				prefs.getInt(KEY_DAY, 0),
				prefs.getBoolean(KEY_IS_MAN, true));
	}
	
	
	@SuppressWarnings("static-access")
	public void changeSex(boolean is_man){
		// Changes only the stored flag; unlike saveUserInfo it leaves MainApp.user as it was.
		editor.putBoolean(KEY_IS_MAN, is_man);
		commitOrApplyChange();
	}
	
	@SuppressWarnings("static-access")
	public void correctOldMonth(int month) {
		// Overwrites only the stored month; the other date fields keep their values.
		editor.putInt(KEY_MONTH, month);
		commitOrApplyChange();
	}
	////////////////////////////////////////////////////用户信息 读写////////////////////////////////////////////////////
	
	
	////////////////////////////////////////////////////头像与背景读写////////////////////////////////////////////////////
	@SuppressWarnings("static-access")
	public void saveAlbumPhotoLocal(String path_photo){
		// The path is stored as given; getAlbumPhotoLocal returns "" when none was saved.
		editor.putString(KEY_ALBUM_PHOTO, path_photo);
		commitOrApplyChange();
	}
	
	public String getAlbumPhotoLocal(){
		return prefs.getString(KEY_ALBUM_PHOTO, "");
	}
		
	@SuppressWarnings("static-access")
	public void saveAvatarManLocal(String path_avatar_man){
		editor.putString(KEY_AVATAR_MAN, path_avatar_man);
		commitOrApplyChange();
	}
	
	public String getAvatarManLocal(){
		return prefs.getString(KEY_AVATAR_MAN, "");
	}
	
	@SuppressWarnings("static-access")
	public void saveAvatarWomanLocal(String path_avatar_woman){
		editor.putString(KEY_AVATAR_WOMAN, path_avatar_woman);
		commitOrApplyChange();
	}
	
	public String getAvatarWomanLocal(){
		return prefs.getString(KEY_AVATAR_WOMAN, "");
	}
	////////////////////////////////////////////////////头像与背景读写//////////////////////////////////////////////////
	
	
	////////////////////////////////////////////////////地图地址读写////////////////////////////////////////////////////
	@SuppressWarnings("static-access")
	public void saveLocationInfo(String latitude, String longitude, String mapAddr){
		// Latitude and longitude are kept as strings exactly as passed, and no number check is
		// made here.
		editor.putString(KEY_LAT, latitude); //纬度
		editor.putString(KEY_LON, longitude); //经度
		editor.putString(KEY_MAP_ADDRESS, mapAddr);
		commitOrApplyChange();
	}
	
	public boolean isLocationNull(){
		// Only the address decides whether a location counts as saved; the coordinates are not
		// checked.
		return Utils.isNull(prefs.getString(KEY_MAP_ADDRESS, ""));
	}
	
	public String getLocLat(){
		return prefs.getString(KEY_LAT, "");
	}
	
	public String getLocLon(){
		return prefs.getString(KEY_LON, "");
	}

	public String getLocAddr(){
		return prefs.getString(KEY_MAP_ADDRESS, "");
	}
	////////////////////////////////////////////////////地图地址读写////////////////////////////////////////////////////
	
	
	////////////////////////////////////////////////////微博开放平台使用////////////////////////////////////////////////////
	/**access_token--open id--open key---expires-----***/
	@SuppressWarnings("static-access")
	public void saveAuthInfo(String access_token, String open_id, String open_key, String expires){
		// The flag is written with the credentials, so getWeiboFlag turns true in the same flush.
		editor.putString(KEY_ACCESS_TOKEN, access_token);
		editor.putString(KEY_OPEN_ID, open_id);
		editor.putString(KEY_OPEN_KEY, open_key);
		editor.putString(KEY_EXPIRES, expires);
		editor.putBoolean(KEY_WEIBO_FLAG, true);
		commitOrApplyChange();
	}

	public String getToken(){
		// These getters default to null rather than "", so callers must check for null when
		// nothing is stored.
		return prefs.getString(KEY_ACCESS_TOKEN, null);
	}

	public String getOpenId(){
		return prefs.getString(KEY_OPEN_ID, null);
	}

	public String getOpenKey(){
		return prefs.getString(KEY_OPEN_KEY, null);
	}

	public String getExpires(){
		return prefs.getString(KEY_EXPIRES, null);
	}

	/**
	 * Boxed from the primitive read with a false default, so the result is never null.
	 */
	public Boolean getWeiboFlag(){
		return prefs.getBoolean(KEY_WEIBO_FLAG, false);
	}

	@SuppressWarnings("static-access")
	public void removeAuthInfo(){
		// The four values are removed, and the flag is written as false instead of being removed;
		// getWeiboFlag reads false either way.
		editor.remove(KEY_ACCESS_TOKEN);
		editor.remove(KEY_OPEN_ID);
		editor.remove(KEY_OPEN_KEY);
		editor.remove(KEY_EXPIRES);
		editor.putBoolean(KEY_WEIBO_FLAG, false);
		commitOrApplyChange();
	}
	////////////////////////////////////////////////////微博开放平台使用////////////////////////////////////////////////////
	
	
	////////////////////////////////////////////////////新浪微博开放平台使用////////////////////////////////////////////////////
	/**access_token--expires--expires_in--uid---***/
	@SuppressWarnings("static-access")
	public void saveSinaAuthInfo(String access_token, String expires, String expires_in, String uid){
		// Same pattern as saveAuthInfo: the four values and a true flag go out in one flush.
		editor.putString(KEY_ACCESS_TOKEN_SINA, access_token);
		editor.putString(KEY_EXPIRES_SINA, expires);
		editor.putString(KEY_EXPIRES_IN_SINA, expires_in);
		editor.putString(KEY_UID_SINA, uid);
		editor.putBoolean(KEY_WEIBO_FLAG_SINA, true);
		commitOrApplyChange();
	}

	public String getSinaToken(){
		return prefs.getString(KEY_ACCESS_TOKEN_SINA, null);
	}

	public String getSinaExpires(){
		return prefs.getString(KEY_EXPIRES_SINA, null);
	}

	public String getSinaExpiresIn(){
		return prefs.getString(KEY_EXPIRES_IN_SINA, null);
	}

	public String getSinaUID(){
		return prefs.getString(KEY_UID_SINA, null);
	}

	public Boolean getSinaWeiboFlag(){
		return prefs.getBoolean(KEY_WEIBO_FLAG_SINA, false);
	}

	@SuppressWarnings("static-access")
	public void removeSinaAuthInfo(){
		// Clears the four values and stores the flag as false, so getSinaWeiboFlag then reads
		// false.
		editor.remove(KEY_ACCESS_TOKEN_SINA);
		editor.remove(KEY_EXPIRES_SINA);
		editor.remove(KEY_EXPIRES_IN_SINA);
		editor.remove(KEY_UID_SINA);
		editor.putBoolean(KEY_WEIBO_FLAG_SINA, false);
		commitOrApplyChange();
	}
	////////////////////////////////////////////////////新浪微博开放平台使用////////////////////////////////////////////////////

	
	////////////////////////////////////////////////////人人网开放平台使用////////////////////////////////////////////////////
	@SuppressWarnings("static-access")
	public void saveRenrenAuthInfo(){
		// This platform keeps only a flag, with no token or id.
		editor.putBoolean(KEY_RENREN_FLAG, true);
		commitOrApplyChange();
	}

	public boolean getRenrenAuthFlag(){
		return prefs.getBoolean(KEY_RENREN_FLAG, false);
	}

	@SuppressWarnings("static-access")
	public void removeRenrenAuthInfo(){
		// Removes the key, so getRenrenAuthFlag falls back to its default of false.
		editor.remove(KEY_RENREN_FLAG);
		commitOrApplyChange();
	}
	///////////////////////////////////////////////////人人网开放平台使用////////////////////////////////////////////////////
	
	
	////////////////////////////////////////////////////分享图片///////////////////////////////////////////////////////
	@SuppressWarnings("static-access")
	public void saveShareImageInfoHash(int hash){
		// getShareImageInfoHash returns 0 until a hash has been saved.
		editor.putInt(KEY_SHARE_IMG_HASH, hash);
		commitOrApplyChange();
	}
	
	public int getShareImageInfoHash(){
		return prefs.getInt(KEY_SHARE_IMG_HASH, 0);
	}
	
	@SuppressWarnings("static-access")
	public void saveShareImagePath(String path){
		editor.putString(KEY_SHARE_IMG_PATH, path);
		commitOrApplyChange();
	}
	
	public String getShareImagePath(){
		return prefs.getString(KEY_SHARE_IMG_PATH, "");
	}
	////////////////////////////////////////////////////分享图片///////////////////////////////////////////////////////
	

	@SuppressWarnings("static-access")
	public void increaseStartCount(int count){
		// Stores the count as passed and adds nothing, so the caller must pass the new total.
		editor.putInt(KEY_START_COUNT, count);
		commitOrApplyChange();
	}
	
	public int getStartCount(){
		// Reads 1 before any count has been stored.
		return prefs.getInt(KEY_START_COUNT, 1);
	}
	
	
	////////////////////////////////////////////Private One Key///////////////////////////////////////////////////////
	@SuppressWarnings("static-access")
	public void saveAccessPassword(String psd){
		editor.putString(KEY_ACCESS_PASSWORD, psd);
		commitOrApplyChange();
	}
	
	public String getAccessPsd(){
		return prefs.getString(KEY_ACCESS_PASSWORD, "");
	}
	
	@SuppressWarnings("static-access")
	public void savePsdControlList(String clist){
		// The list is kept as one string; its format is whatever the caller builds.
		editor.putString(KEY_PSD_CONTROL_LIST, clist);
		commitOrApplyChange();
	}
	
	public String getPsdControlList(){
		return prefs.getString(KEY_PSD_CONTROL_LIST, "");
	}
	////////////////////////////////////////////Private One Key///////////////////////////////////////////////////////
	

	////////////////////////////////////////////hide clock widget///////////////////////////////////////////////////////
	@SuppressWarnings("static-access")
	public void setWidgetClockShow(boolean flag){
		editor.putBoolean(KEY_WIDGET_CLOCK, flag);
		commitOrApplyChange();
	}
	
	public boolean isWidgetClockShow(){
		// The clock widget, auto backup and location settings all default to true when unset.
		return prefs.getBoolean(KEY_WIDGET_CLOCK, true);
	}
	////////////////////////////////////////////hide clock widget///////////////////////////////////////////////////////
	

	////////////////////////////////////////////auto backup///////////////////////////////////////////////////////
	@SuppressWarnings("static-access")
	public void setAutoBackup(boolean flag){
		editor.putBoolean(KEY_AUTO_BACKUP, flag);
		commitOrApplyChange();
	}
	
	public boolean isAutoBackup(){
		return prefs.getBoolean(KEY_AUTO_BACKUP, true);
	}
	////////////////////////////////////////////auto backup///////////////////////////////////////////////////////
	
	
	////////////////////////////////////////////day font color///////////////////////////////////////////////////////
	@SuppressWarnings("static-access")
	public void saveDaysTxtColor(int color){
		editor.putInt(KEY_DAYS_TXT_COLOR, color);
		commitOrApplyChange();
	}
	
	public int getDaysTxtColor(){
		// The gray default is parsed on every call that finds no stored color.
		return prefs.getInt(KEY_DAYS_TXT_COLOR, Color.parseColor("#787979"));
	}
	////////////////////////////////////////////day font color///////////////////////////////////////////////////////
	
	
	////////////////////////////////////////////time type///////////////////////////////////////////////////////
	@SuppressWarnings("static-access")
	public void saveTimeType(int type){
		editor.putInt(KEY_TIME_TYPE, type);
		commitOrApplyChange();
	}
	
	public int getTimeType(){
		// Defaults to 108, the value Utils.computeTimeBefore treats as a count of days.
		return prefs.getInt(KEY_TIME_TYPE, 108);
	}
	////////////////////////////////////////////time type///////////////////////////////////////////////////////
	
	////////////////////////////////////////////get location///////////////////////////////////////////////////////
	@SuppressWarnings("static-access")
	public void setGetLocation(boolean isLoc){
		editor.putBoolean(KEY_IS_LOCATION_ON, isLoc);
		commitOrApplyChange();
	}
	
	public boolean isLocationOn(){
		return prefs.getBoolean(KEY_IS_LOCATION_ON, true);
	}
	////////////////////////////////////////////get location///////////////////////////////////////////////////////
	
	////////////////////////////////////////////背景类型///////////////////////////////////////////////////////
	@SuppressWarnings("static-access")
	public void saveBgStylePosition(int p){
		editor.putInt(KEY_BG_STYLE_P, p);
		commitOrApplyChange();
	}
	
	public int getBgStyleP(){
		// Defaults to position 0 when no style was saved.
		return prefs.getInt(KEY_BG_STYLE_P, 0);
	}
	////////////////////////////////////////////背景类型///////////////////////////////////////////////////////
	
	
	private void commitOrApplyChange(){
		// apply(), present from API 9, updates memory at once and writes to disk in the
		// background; on API 8 and older, commit() writes synchronously. Either way every put
		// waiting on the shared editor goes out.
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO){
			editor.apply();
		} else {
			editor.commit();
		}
	}
	
}
