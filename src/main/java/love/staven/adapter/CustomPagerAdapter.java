package love.staven.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager over a list of ready-made views. Page i is added as child i of the pager, so callers can
 * reach a page with getChildAt(i).
 */
public class CustomPagerAdapter extends PagerAdapter {

	private ArrayList<View> views = new ArrayList<View>();

	public void addAll(ArrayList<View> datas) {
		views.addAll(datas);
		notifyDataSetChanged();
	}

	public void removeAll() {
		views.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = views.get(position);
		container.addView(v, Math.min(position, container.getChildCount()));
		return v;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	// views are replaced as a whole, so every old page is dropped on a refresh
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
}
