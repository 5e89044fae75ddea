/*
 * Backs a picker grid of ImageCell entries, each either a folder or a single image. Folder cells
 * show the folder's last path segment and up to three previews from a comma-separated thumbnail
 * list, and image cells show one preview. Selection state lives on the ImageCell objects.
 * selectAll and changeSelection change it and redraw, while getSelected, isAnySelected and
 * isAllSelected scan it. The constructor clears both caches of the supplied ImageLoader, so that
 * loader must not be null.
 */
package love.staven.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import love.staven.R;
import love.staven.model.ImageCell;

public class ImageGridAdapter extends BaseAdapter {
	private ArrayList<ImageCell> datas = new ArrayList<ImageCell>();

	/**
	 * Read only when a cell is first inflated, so set it before the grid first draws; cells that
	 * already exist keep their checkbox visibility.
	 */
	private boolean isActionMultiplePick;

	private Context context;
	private ImageLoader imageLoader;

	public ImageGridAdapter(Context c, ImageLoader imageLoader) {
		context = c;
		this.imageLoader = imageLoader;
		clearCache();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public ImageCell getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setMultiplePick(boolean isMultiplePick) {
		this.isActionMultiplePick = isMultiplePick;
	}

	public void selectAll(boolean selection) {
		for (int i = 0; i < datas.size(); i++) {
			datas.get(i).setSeleted(selection);
		}
		notifyDataSetChanged();
	}

	/**
	 * Returns true for an empty list because no entry fails the test.
	 */
	public boolean isAllSelected() {
		boolean isAllSelected = true;

		for (int i = 0; i < datas.size(); i++) {
			if (!datas.get(i).isSeleted()) {
				isAllSelected = false;
				break;
			}
		}

		return isAllSelected;
	}

	/**
	 * Returns false for an empty list.
	 */
	public boolean isAnySelected() {
		boolean isAnySelected = false;

		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).isSeleted()) {
				isAnySelected = true;
				break;
			}
		}

		return isAnySelected;
	}

	/**
	 * Builds a new list holding the same ImageCell objects, so later changes to their selection
	 * show through it.
	 */
	public ArrayList<ImageCell> getSelected() {
		ArrayList<ImageCell> selected = new ArrayList<ImageCell>();

		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).isSeleted()) {
				selected.add(datas.get(i));
			}
		}

		return selected;
	}

	/**
	 * Replaces the contents. If files is null, clear has already run and addAll throws, which is
	 * caught, so the grid ends empty and is still told to redraw.
	 */
	public void addAll(ArrayList<ImageCell> files) {

		try {
			datas.clear();
			datas.addAll(files);
		} catch (Exception e) {
			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	/**
	 * Flips the selection of the entry at position and redraws the grid so cells rebind with the
	 * new state.
	 */
	public void changeSelection(View v, int position) {
		ImageCell data = datas.get(position);
		datas.get(position).setSeleted(!data.isSeleted());
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder h;

		if (v == null) {

			v = LayoutInflater.from(context).inflate(R.layout.item_images, null);
			h = new ViewHolder();
			h.imgPreview = (ImageView) v.findViewById(R.id.imgPreview);
			h.imgPreview1 = (ImageView) v.findViewById(R.id.imgPreview1);
			h.imgPreview2 = (ImageView) v.findViewById(R.id.imgPreview2);
			h.imgSelect = (CheckBox) v.findViewById(R.id.imgSelect);
			h.txt_folder = (TextView) v.findViewById(R.id.txt_folder);

			if (isActionMultiplePick) {
				h.imgSelect.setVisibility(View.VISIBLE);
			} else {
				h.imgSelect.setVisibility(View.GONE);
			}

			v.setTag(h);

		} else {
			h = (ViewHolder) v.getTag();
		}

		ImageCell data = datas.get(position);
		if (data.isDir()) {

			h.txt_folder.setVisibility(View.VISIBLE);

			String dirName = data.getPath();
			// Shows the text after the last slash, for example "/sdcard/DCIM/Camera" gives
			// "Camera"; a path with no slash is shown whole, because lastIndexOf returns -1.
			h.txt_folder.setText(dirName.substring(dirName.lastIndexOf("/") + 1));

			// "a.jpg,b.jpg" gives two entries. An empty string still gives one empty entry, and
			// only commas alone give zero. With four or more entries no case below matches and the
			// previews are left as they were.
			String[] thumbs = data.getThumbs().split(",");

			try {
				switch (thumbs.length) {
				case 0:
					// Each preview first gets the placeholder, so the image loaded for an earlier
					// cell is not shown while the loader fetches this one.
					h.imgPreview.setImageResource(R.drawable.default_image);
					h.imgPreview1.setVisibility(View.GONE);
					h.imgPreview2.setVisibility(View.GONE);
					break;
				case 1:

					h.imgPreview.setImageResource(R.drawable.default_image);
					imageLoader.displayImage("file://"+thumbs[0], h.imgPreview);

					h.imgPreview1.setVisibility(View.GONE);
					h.imgPreview2.setVisibility(View.GONE);
					break;
				case 2:

					h.imgPreview.setImageResource(R.drawable.default_image);
					h.imgPreview1.setImageResource(R.drawable.default_image);
					imageLoader.displayImage("file://"+thumbs[0], h.imgPreview);
					imageLoader.displayImage("file://"+thumbs[1],h.imgPreview1);
					
					h.imgPreview1.setVisibility(View.VISIBLE);
					h.imgPreview2.setVisibility(View.GONE);
					break;
				case 3:

					h.imgPreview.setImageResource(R.drawable.default_image);
					h.imgPreview1.setImageResource(R.drawable.default_image);
					h.imgPreview2.setImageResource(R.drawable.default_image);
					imageLoader.displayImage("file://"+thumbs[0], h.imgPreview);
					imageLoader.displayImage("file://"+thumbs[1],h.imgPreview1);
					imageLoader.displayImage("file://"+thumbs[2],h.imgPreview2);

					h.imgPreview1.setVisibility(View.VISIBLE);
					h.imgPreview2.setVisibility(View.VISIBLE);
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			h.txt_folder.setVisibility(View.GONE);
			// Stores the cell's position on the preview view.
			h.imgPreview.setTag(position);

			try {
				h.imgPreview.setImageResource(R.drawable.default_image);
				imageLoader.displayImage("file://"+data.getPath(), h.imgPreview);

				h.imgPreview1.setVisibility(View.GONE);
				h.imgPreview2.setVisibility(View.GONE);

				// The checkbox state is written only in multiple-pick mode.
				if (isActionMultiplePick) {
					h.imgSelect.setSelected(data.isSeleted());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return v;
	}

	public boolean isFolder(int position) {
		return datas.get(position).isDir();
	}

	public String getPath(int position) {
		return datas.get(position).getPath();
	}

	/**
	 * Clears the loader's disc and memory caches, which also affects other users of the same
	 * loader.
	 */
	public void clearCache() {
		imageLoader.clearDiscCache();
		imageLoader.clearMemoryCache();
	}

	public void clear() {
		datas.clear();
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		private ImageView imgPreview;
		private ImageView imgPreview1;
		private ImageView imgPreview2;
		private CheckBox imgSelect;
		private TextView txt_folder;
	}

}
