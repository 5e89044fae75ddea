package love.staven.database;

import android.content.Context;
import android.database.Cursor;

/**
 * Reader of the oldest version's dates: the file "mydate" in Constant.DIR_DATABASE,
 * table vip (title, year, month, day). It is only read, never created.
 */
public class DbVipOld2 extends OldDbFile {

	private static DbVipOld2 dao;

	private DbVipOld2(Context context) {
		super("mydate");
	}

	public static DbVipOld2 getIntance(Context context) {
		if (dao == null) {
			dao = new DbVipOld2(context);
		}
		return dao;
	}

	public boolean isTabVipExist() {
		return isTableExist("vip");
	}

	public Cursor getVipList() {
		return getList("vip");
	}
}
