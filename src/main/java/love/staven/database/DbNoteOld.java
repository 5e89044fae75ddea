package love.staven.database;

import android.content.Context;
import android.database.Cursor;

/**
 * Reader of the older version's notes: the file "lovetime_note.db" in Constant.DIR_DATABASE,
 * table note (title, body, time as "2013年5月20日"). It is only read, never created.
 */
public class DbNoteOld extends OldDbFile {

	private static DbNoteOld dao;

	private DbNoteOld(Context context) {
		super("lovetime_note.db");
	}

	public static DbNoteOld getIntance(Context context) {
		if (dao == null) {
			dao = new DbNoteOld(context);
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
