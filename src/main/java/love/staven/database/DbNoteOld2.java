package love.staven.database;

import android.content.Context;
import android.database.Cursor;

/**
 * Reader of the oldest version's notes: the file "data" in Constant.DIR_DATABASE,
 * table note (title, body). It is only read, never created.
 */
public class DbNoteOld2 extends OldDbFile {

	private static DbNoteOld2 dao;

	private DbNoteOld2(Context context) {
		super("data");
	}

	public static DbNoteOld2 getIntance(Context context) {
		if (dao == null) {
			dao = new DbNoteOld2(context);
		}
		return dao;
	}

	public boolean isTabNoteExist() {
		return isTableExist("note");
	}

	public Cursor getNoteList() {
		return getList("note");
	}
}
