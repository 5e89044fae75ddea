/*
 * Turns a list of attachment file paths into list rows, styled by one attachment type code fixed
 * when the adapter is created. The constructor also configures the shared ImageLoader with disc
 * caching, exact-stretch scaling, RGB_565 bitmaps and a weak memory cache. getView reuses rows
 * through a holder and picks the visible views by type code. For photo and avatar types it loads
 * the file into an image view, and for the other two types it shows a type icon. The second text
 * line comes from the file name for photos and from a DbNote lookup for records and videos.
 */
package love.staven.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import love.staven.R;
import love.staven.database.DbNote;
import love.staven.utils.Utils;

public class AttachListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The same code is used for every row; a value outside 301 to 304 falls to the default branch,
	 * which touches no visibility and leaves the type label empty.
	 */
	private int type;// 附件类型
	private ArrayList<String> filePaths;
	private ImageLoader imageLoader;

	public AttachListAdapter(Context context, int type) {
		super();
		this.context = context;
		this.type = type;
		filePaths = new ArrayList<String>();

		initImageLoader();
	}

	private void initImageLoader() {
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The defaults built above apply to every displayImage call that passes no options of its
		// own, including both calls in getView.
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				context).defaultDisplayImageOptions(defaultOptions)
				.memoryCache(new WeakMemoryCache());
		ImageLoaderConfiguration config = builder.build();
		// getInstance hands back the process-wide singleton, so this configuration is not private
		// to this adapter.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	/**
	 * Appends without clearing, so call removeAll first to replace the list; notifyDataSetChanged
	 * makes the attached list rebind its rows.
	 */
	public void addAll(ArrayList<String> datas) {
		filePaths.addAll(datas);
		notifyDataSetChanged();
	}

	public void removeAll() {
		filePaths.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return filePaths.size();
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
		AttachViewHolder h;
		// Only a newly inflated row runs findViewById; a recycled row gets its views back from the
		// holder stored in its tag.
		if (v == null) {
			v = LayoutInflater.from(context).inflate(R.layout.list_row_attach,
					null);
			h = new AttachViewHolder();
			h.linear_avatar = (LinearLayout) v
					.findViewById(R.id.linear_avatar);
			h.img_attach_photo = (ImageView) v
					.findViewById(R.id.img_attach_photo);
			h.img_attach_avatar = (ImageView) v
					.findViewById(R.id.img_attach_avatar);
			h.img_ico_type = (ImageView) v.findViewById(R.id.img_ico_type);
			h.txt_attach_name = (TextView) v.findViewById(R.id.txt_attach_name);
			h.txt_attach_type = (TextView) v.findViewById(R.id.txt_attach_type);
			v.setTag(h);
		} else {
			h = (AttachViewHolder) v.getTag();
		}

		String path = filePaths.get(position);
		String fileName = Utils.getFileNameFromPath(path);
		// Stays empty for avatars and for photos whose name matches neither test below, so a
		// reused row never keeps an old label.
		String typeName = "";
		switch (type) {
		case 301: // photo
			h.linear_avatar.setVisibility(View.GONE);
			h.img_attach_photo.setVisibility(View.VISIBLE);
			h.img_ico_type.setVisibility(View.GONE);
			// "photo" is tested first, so a name such as "share_photo.jpg" gets the album label.
			if (fileName.contains("photo")) {
				typeName = context.getString(R.string.attach_type_album);
			} else if (fileName.contains("share")) {
				typeName = context.getString(R.string.attach_type_share);
			}
			imageLoader.displayImage("file://" + path, h.img_attach_photo);
			break;
		case 302: // avatar
			h.linear_avatar.setVisibility(View.VISIBLE);
			h.img_attach_photo.setVisibility(View.GONE);
			h.img_ico_type.setVisibility(View.GONE);
			imageLoader.displayImage("file://" + path, h.img_attach_avatar);
			break;
		case 303: // record
			h.linear_avatar.setVisibility(View.GONE);
			h.img_attach_photo.setVisibility(View.GONE);
			h.img_ico_type.setVisibility(View.VISIBLE);
			h.img_ico_type
					.setBackgroundResource(R.drawable.img_attach_type_record);
			// The label is the name of the note that owns this attachment file; the boolean passed
			// is false here and true in the video branch.
			typeName = DbNote.getIntance(context).getNoteNameByAttachFile(
					path, false);
			break;
		case 304: // video
			h.linear_avatar.setVisibility(View.GONE);
			h.img_attach_photo.setVisibility(View.GONE);
			h.img_ico_type.setVisibility(View.VISIBLE);
			h.img_ico_type
					.setBackgroundResource(R.drawable.img_attach_type_video);
			typeName = DbNote.getIntance(context).getNoteNameByAttachFile(path,
					true);
			break;
		default:
			break;
		}
		// Both texts are set after the switch, so every type code writes them.
		h.txt_attach_name.setText(fileName);
		h.txt_attach_type.setText(typeName);
		return v;
	}

	private static class AttachViewHolder {
		private LinearLayout linear_avatar;
		private ImageView img_attach_photo;
		private ImageView img_attach_avatar;
		private ImageView img_ico_type;
		private TextView txt_attach_name;
		private TextView txt_attach_type;
	}

}
