/*
 * Loads the notes for one status from the database in the background and builds one NoteLove per
 * cursor row.
 */
package love.staven.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;

import love.staven.database.DbNote;
import love.staven.model.NoteLove;

/**
 * 纸条数据加载类
 **/
public class NoteListLoader extends AsyncTaskLoader<ArrayList<NoteLove>> {
	
	private Context context;
	private int status;
	
	public NoteListLoader(Context context, int status) {
		super(context);
		this.context = context;
		this.status = status;
	}


	@Override
	public ArrayList<NoteLove> loadInBackground() {
		ArrayList<NoteLove> notes = new ArrayList<NoteLove>();
		Cursor cursor = DbNote.getIntance(context).getNoteList(status);
		while(cursor.moveToNext()) {
			notes.add(new NoteLove(cursor));
		}
		cursor.close();
		return notes;
	}
	
	/**
	 * Only stores the value. The next loadInBackground run uses it, and nothing here starts that
	 * run.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
}
