package love.staven.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import love.staven.utils.Constant;

/**
 * The one connection to the app's database, Constant.DIR_DATABASE + "lovetime.sqlite": the file
 * that DbRecovery copies from assets, backs up and restores. The file is opened as it is; no
 * schema is ever created here.
 */
public class DbHelper {

	private static final String DB_NAME = "lovetime.sqlite";

	private static DbHelper dao;
	private SQLiteDatabase db;

	private DbHelper() {
	}

	public static DbHelper getDao(Context context) {
		if (dao == null) {
			dao = new DbHelper();
		}
		return dao;
	}

	/**
	 * Serves queries, inserts, updates and deletes alike. Write-ahead logging stays off, so the
	 * file alone holds every committed row (a backup copies just that file) and a restore copied
	 * over it is read afresh by the open connection.
	 */
	public synchronized SQLiteDatabase getReadableDatabase() {
		String path = Constant.DIR_DATABASE + DB_NAME;
		if (db == null || !db.isOpen() || !path.equals(db.getPath())) {
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
			db.disableWriteAheadLogging();
		}
		return db;
	}
}
