/*
 * Shows each BackupFile as a single text row with its file name and time on two lines. Every row
 * gets the same background drawable, chosen by name from the bg_img_names array at the style index
 * read once in the constructor.
 */
package love.staven.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import love.staven.MainApp;
import love.staven.R;
import love.staven.model.BackupFile;

public class BackupListAdapter extends BaseAdapter {

	private ArrayList<BackupFile> backupFiles;
	private Context context;
	private int style_p = 0;
	private String[] bgImgs;

	public BackupListAdapter(Context context) {
		this.context = context;
		backupFiles = new ArrayList<BackupFile>();
		bgImgs = context.getResources().getStringArray(R.array.bg_img_names);
		// Read only here, so a style change made later shows up only in a new adapter; it must be
		// a valid index into bgImgs.
		style_p = MainApp.key.getBgStyleP();
	}

	/**
	 * Appends to the rows already held; call removeAll first to replace them.
	 */
	public void addAll(ArrayList<BackupFile> datas) {
		backupFiles.addAll(datas);
		notifyDataSetChanged();
	}

	public void removeAll() {
		backupFiles.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return backupFiles.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		BackupViewHolder h;
		if (view == null) {
			h = new BackupViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.list_row_sms,
					null);
			h.txt_file_info = (TextView) view.findViewById(R.id.item_sms);
			view.setTag(h);
		} else
			h = (BackupViewHolder) view.getTag();

		BackupFile bfile = backupFiles.get(position);
		h.txt_file_info.setText(bfile.getFileName() + "\n" + bfile.getTime());
		// The drawable is found by name at run time; getIdentifier returns 0 when no drawable has
		// that name.
		h.txt_file_info.setBackgroundResource(context.getResources()
				.getIdentifier(bgImgs[style_p], "drawable",
						context.getPackageName()));
		return view;
	}

	private static class BackupViewHolder {
		private TextView txt_file_info;
	}
}
