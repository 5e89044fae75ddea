/*
 * Fills the square's list with posts from one of two feed sources. Each row shows an avatar, an
 * optional photo, the nickname, the text, the source and the time, with images fetched through
 * AsyncImageViewLoader. The activity's typeNow decides how the source and timestamp fields are
 * read, so the context must be an ActivitySquare. Tapping a photo opens ImagePreviewActivity with
 * the image path as the "image_path" extra.
 */
package love.staven.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import love.staven.MainApp;
import love.staven.R;
import love.staven.activity.ActivitySquare;
import love.staven.activity.ImagePreviewActivity;
import love.staven.model.WeiboData;
import love.staven.network.AsyncImageViewLoader;
import love.staven.utils.Utils;

/**
 * 功能：广场适配器
 */
public class TopicsAdapter extends BaseAdapter {

	/**
	 * One formatter is shared by all rows to format post times.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
	
	private Context context;
	/**
	 * One loader serves every row of this adapter.
	 */
	private AsyncImageViewLoader loader;//异步图片加载器
	private ArrayList<WeiboData> data;

	private String[] bgImgs;

	private int style_p = 0;
	
	public TopicsAdapter(Context _context) {
		context = _context;
		loader = new AsyncImageViewLoader(context);
		data = new ArrayList<WeiboData>();
		bgImgs = context.getResources().getStringArray(R.array.bg_img_names);
		style_p = MainApp.key.getBgStyleP();
	}
	
	public void addAll(ArrayList<WeiboData> adds){
		data.addAll(adds);
		notifyDataSetChanged();
	}
	
	public void removeAll(){
		data.clear();
	}

	@Override
	public int getCount() {
		return data.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicViewHolder holder;
		if(convertView == null){
			holder = new TopicViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_row_square, null);
			holder.relative_bg_style = (RelativeLayout) convertView.findViewById(R.id.relative_bg_style);
			holder.img_weibo_avatar = (ImageView) convertView.findViewById(R.id.img_weibo_avatar);
			holder.img_weibo_photo = (ImageView) convertView.findViewById(R.id.img_weibo_photo);
			holder.txt_weibo_name = (TextView) convertView.findViewById(R.id.txt_weibo_name);
			holder.txt_weibo_content = (TextView) convertView.findViewById(R.id.txt_weibo_content);
			holder.txt_weibo_time = (TextView) convertView.findViewById(R.id.txt_weibo_time);
			holder.txt_weibo_from = (TextView) convertView.findViewById(R.id.txt_weibo_from);
			holder.frame_weibo_photo = (FrameLayout) convertView.findViewById(R.id.frame_weibo_photo);
			convertView.setTag(holder);
		}else{
			holder = (TopicViewHolder)convertView.getTag();
		}
		final WeiboData weibo = data.get(position);
		
		holder.relative_bg_style.setBackgroundResource(context.getResources().getIdentifier(bgImgs[style_p],"drawable",context.getPackageName()));
		// Cleared before loading, so a recycled row does not keep showing the previous post's
		// pictures while the new ones load.
		holder.img_weibo_avatar.setImageBitmap(null);
		holder.img_weibo_photo.setImageBitmap(null);
		
		String image = weibo.getImage();
		// With no image the photo frame is hidden; with one it is shown and the photo is loaded
		// into it.
		if(Utils.isNull(image)){
			holder.frame_weibo_photo.setVisibility(View.GONE);
		}else{
			holder.frame_weibo_photo.setVisibility(View.VISIBLE);
			loader.load(weibo.getImage(), holder.img_weibo_photo);
		}

		String avatar = weibo.getHead();
		if(Utils.isNull(avatar)){
			// Posts without an avatar get a white backing instead.
			holder.img_weibo_avatar.setBackgroundColor(Color.WHITE);
		}else{
			loader.load(weibo.getHead(), holder.img_weibo_avatar);
		}
		
		String weibo_from = "";
		String weibo_time = "";
		// Any typeNow other than 111 or 222 leaves the source and time empty.
		switch(((ActivitySquare)context).typeNow){
			case 111:{
				String oriStr = weibo.getFrom();
				String fromWhere = "";
				// The source may be an HTML link, and only the text between the first '>' and the
				// last '<' is kept; for example "<a href=x>Client</a>" gives "Client". Text
				// without "</a>" gives an empty name.
				if(oriStr.contains("</a>")){
					fromWhere = oriStr.substring(oriStr.indexOf(">")+1, oriStr.lastIndexOf("<"));
				}
				
				weibo_from = context.getString(R.string.square_from) + fromWhere;
				// Here the timestamp is Sina's created_at text, parsed by Date(String).
				weibo_time = sdf.format(new Date(weibo.getTimestamp()));
				break;
			}
			case 222:{
				weibo_from = context.getString(R.string.square_from) + weibo.getFrom();
				
				// This source gives seconds, and multiplying by 1000 gives milliseconds for the
				// formatter; for example "60" becomes 60000.
				long time = Long.valueOf(weibo.getTimestamp());
				weibo_time = sdf.format(Long.valueOf(time*1000));
				break;
			}
		}
		
		holder.txt_weibo_name.setText(weibo.getNickname());
		holder.txt_weibo_content.setText(weibo.getText());
		holder.txt_weibo_from.setText(weibo_from);
		holder.txt_weibo_time.setText(weibo_time);
		
		// Set on every bind, so the click opens the image of the post now in this row.
		holder.img_weibo_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ImagePreviewActivity.class);
				intent.putExtra("image_path", weibo.getImage());
				context.startActivity(intent);
			}
		});
		return convertView;
	}
	
	/**
	 * Caches one row's child views, filled once at inflation.
	 */
	private static class TopicViewHolder {
		RelativeLayout relative_bg_style;
		ImageView img_weibo_avatar;
		ImageView img_weibo_photo;
		TextView txt_weibo_name;
		TextView txt_weibo_content;
		TextView txt_weibo_time;
		TextView txt_weibo_from;
		FrameLayout frame_weibo_photo;
	}

}
