package love.staven.utils;

import android.os.Environment;

import love.staven.MainApp;

/**
 * The app's folders, each ending in "/": its home folder on the SD card with the sub folders, and
 * the app's own databases folder. First used from MainApp.onCreate, after MainApp.app is set.
 */
public class Constant {

	public static String DIR_HOME;			// SD卡上的主目录
	public static String DIR_DATA;			// user.properties, photo.properties
	public static String DIR_FILE;			// 录音和视频
	public static String DIR_EXPRESSION;	// 表情图片
	public static String DIR_CACHE;			// 下载的文件
	public static String DIR_IMAGES;		// 相片、头像、分享图片
	public static String DIR_BACKUP;		// 数据库备份
	public static String DIR_DATABASE;		// 应用自己的数据库目录

	static {
		init();
	}

	private static void init() {
		DIR_HOME = Environment.getExternalStorageDirectory().getAbsolutePath() + "/love.staven/";
		DIR_DATA = DIR_HOME + "data/";
		DIR_FILE = DIR_HOME + "file/";
		DIR_EXPRESSION = DIR_HOME + "expression/";
		DIR_CACHE = DIR_HOME + "cache/";
		DIR_IMAGES = DIR_HOME + "images/";
		DIR_BACKUP = DIR_HOME + "backup/";
		DIR_DATABASE = MainApp.app.getDatabasePath("lovetime.sqlite").getParent() + "/";
	}
}
