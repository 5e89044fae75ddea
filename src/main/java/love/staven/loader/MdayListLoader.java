/*
 * Reads every memorial day from the database in the background and builds one MemorialDay per
 * cursor row, in the order the query returns them.
 */
package love.staven.loader;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

import java.util.ArrayList;

import love.staven.database.DbMemorialDay;
import love.staven.model.MemorialDay;

/**
 * 纪念日数据加载类
 **/
public class MdayListLoader extends AsyncTaskLoader<ArrayList<MemorialDay>> {
	
	private Context context;
	
	public MdayListLoader(Context context) {
		super(context);
		this.context = context;
	}


	@Override
	public ArrayList<MemorialDay> loadInBackground() {
		ArrayList<MemorialDay> mdays = new ArrayList<MemorialDay>();
		Cursor cursor = DbMemorialDay.getIntance(context).getMemorialDayList();
		while (cursor.moveToNext()) {
			mdays.add(new MemorialDay(cursor));
		}
		// The cursor is closed here because only the built objects leave this method.
		cursor.close();
		return mdays;
	}
	
}
