/*
 * Shows a list of text messages, one TextView per row holding the message content over the
 * background chosen by the saved style index. Data arrive through addAll, which redraws the list.
 * removeAll only clears the list, so the rows change once the caller adds data or calls
 * notifyDataSetChanged.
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
import love.staven.model.Sms;

/**
 * 功能：短信列表适配器
 */
public class SMSListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Sms> smses;

	private int style_p;//背景样式

	private String[] bgImgs;//背景图集
	
	public SMSListAdapter(Context _context) {
		context = _context;
		smses = new ArrayList<Sms>();
		bgImgs = context.getResources().getStringArray(R.array.bg_img_names);
		style_p = MainApp.key.getBgStyleP();
	}
	
	public void addAll(ArrayList<Sms> datas){
		smses.addAll(datas);
		notifyDataSetChanged();
	}
	
	public void removeAll(){
		smses.clear();
	}
	
	/**
	 * Returns the backing list itself, so changes the caller makes to it show in the adapter.
	 */
	public ArrayList<Sms> getDatas(){
		return smses;
	}

	@Override
	public int getCount() {
		return smses.size();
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
		SmsViewHolder holder;
		if(convertView == null){
			holder = new SmsViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_row_sms, null);
			holder.item_sms = (TextView) convertView.findViewById(R.id.item_sms);
			convertView.setTag(holder);
		}else{
			holder = (SmsViewHolder)convertView.getTag();
		}
		holder.item_sms.setText(smses.get(position).getContent());
		// The background is found by drawable name bgImgs[style_p] on each bind; style_p is read
		// only once, in the constructor.
		holder.item_sms.setBackgroundResource(context.getResources().getIdentifier(bgImgs[style_p],"drawable",context.getPackageName()));
		return convertView;
	}
	
	private static class SmsViewHolder {
		TextView item_sms;
	}
}
