package love.staven.database;

import android.content.Context;
import android.database.Cursor;

/**
 * Reader of the older version's dates: the file "lovetime_vip.db" in Constant.DIR_DATABASE,
 * table vip (title, year, month, day). It is only read, never created.
 */
public class DbVipOld extends OldDbFile {

	private static DbVipOld dao;

	private DbVipOld(Context context) {
		super("lovetime_vip.db");
	}

	public static DbVipOld getIntance(Context context) {
		if (dao == null) {
			dao = new DbVipOld(context);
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
