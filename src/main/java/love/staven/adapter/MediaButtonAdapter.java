/*
 * Shows a grid of drawable resource IDs, one cell each, drawn as the background of an ImageView.
 * addAll appends IDs and removeAll clears them, and both tell the grid to redraw.
 */
package love.staven.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

import love.staven.R;

public class MediaButtonAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Each value must be a drawable resource ID, because getView passes it to
	 * setBackgroundResource.
	 */
	private ArrayList<Integer> btnIds = null;

	public MediaButtonAdapter(Context context) {
		super();
		this.context = context;
		btnIds = new ArrayList<Integer>();
	}

	/**
	 * Appends without checking for duplicates, so a repeated ID shows as a second cell.
	 */
	public void addAll(ArrayList<Integer> datas) {
		this.btnIds.addAll(datas);
		notifyDataSetChanged();
	}
	
	public void removeAll() {
		this.btnIds.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return btnIds.size();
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
	public View getView(int position, View v, ViewGroup parent) {
		MediaBtnViewHolder h;
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.item_grid_media,
					null);
			h = new MediaBtnViewHolder();
			
			h.img_media = (ImageView) v.findViewById(R.id.img_media);
			v.setTag(h);
		} else {
			h = (MediaBtnViewHolder)v.getTag();
		}

		// The ID is applied as the background, not as the image source.
		h.img_media.setBackgroundResource(btnIds.get(position));
		return v;
	}

	private static class MediaBtnViewHolder {
		private ImageView img_media;
	}
}
