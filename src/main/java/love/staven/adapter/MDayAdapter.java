/*
 * Lists MemorialDay entries as rows. The constructor works out love_days once from the current
 * user's start date and the current time. Each row compares its stored day count with love_days. A
 * larger count is shown as the days still remaining with an hourglass icon, and any other count is
 * shown as it stands with a calendar icon. All rows share one background drawable, chosen by name
 * from bg_img_names at the style index read in the constructor.
 */
package love.staven.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import love.staven.MainApp;
import love.staven.R;
import love.staven.model.MemorialDay;
import love.staven.utils.Utils;

public class MDayAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MemorialDay> mdays = null;
	/**
	 * Set once in the constructor by parsing the string from Utils.computeTimeBefore;
	 * Integer.valueOf throws NumberFormatException if that string is not a whole number.
	 */
	private int love_days = 0;
	private int style_p = 0;
	private String[] bgImgs;

	public MDayAdapter(Context _context) {
		this.context = _context;
		mdays = new ArrayList<MemorialDay>();

		/** 获取恋爱天数 */
		love_days = Integer.valueOf(Utils.computeTimeBefore(
				108, MainApp.user.getYear(),
				MainApp.user.getMonth(), MainApp.user.getDay(),
				System.currentTimeMillis()));
		
		bgImgs = context.getResources().getStringArray(R.array.bg_img_names);
		// Read once; it must be a valid index into bgImgs.
		style_p = MainApp.key.getBgStyleP();
	}

	/**
	 * Appends; call removeAll first to replace the list.
	 */
	public void addAll(ArrayList<MemorialDay> datas) {
		this.mdays.addAll(datas);
		notifyDataSetChanged();
	}
	
	public void removeAll() {
		this.mdays.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mdays.size();
	}

	/**
	 * Returns the value computed in the constructor, not one recalculated now.
	 */
	public int getLoveDays() {
		return love_days;
	}

	public MemorialDay getOneMDay(int p) {
		return mdays.get(p);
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
		MDayViewHolder h;

		if (view == null) {
			h = new MDayViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.list_row_memorial_day, null);
			
			h.relative_bg_style = (RelativeLayout) view.findViewById(R.id.relative_bg_style);
			h.item_img_type = (ImageView) view.findViewById(R.id.item_img_type);
			h.item_date = (TextView) view.findViewById(R.id.item_date);
			h.item_date_title = (TextView) view.findViewById(R.id.item_date_title);
			h.item_date_days = (TextView) view.findViewById(R.id.item_date_days);

			view.setTag(h);
		} else
			h = (MDayViewHolder) view.getTag();

		MemorialDay data = mdays.get(position);

		int icon_res_id;
		int days = data.getDays();

		// 判断：纪念日 or 倒数日
		if (love_days < days) {
			// 倒数日
			icon_res_id = R.drawable.icon_hourglass;
			// For example, a stored count of 1000 with love_days 365 shows 635 with the hourglass;
			// 100 shows 100 with the calendar, and equal counts also take the calendar branch.
			days = days - love_days;
		} else {
			// 纪念日
			icon_res_id = R.drawable.icon_calendar;
			days = data.getDays();
		}

		/** 设置背景样式 */
		h.relative_bg_style.setBackgroundResource(context.getResources().getIdentifier(
				bgImgs[style_p], "drawable", context.getPackageName()));
		
		h.item_img_type.setBackgroundResource(icon_res_id);
		h.item_date_title.setText(data.getTitle());
		h.item_date.setText(data.getDate());
		// Concatenation turns the int into text, because setText with a bare int would treat it as
		// a string resource ID.
		h.item_date_days.setText(days + "");

		return view;
	}

	private static class MDayViewHolder {
		private ImageView item_img_type;
		private TextView item_date_title;
		private TextView item_date;
		private TextView item_date_days;
		private RelativeLayout relative_bg_style;
	}

}
