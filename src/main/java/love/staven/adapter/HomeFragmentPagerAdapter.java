package love.staven.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of the home screen (share, home, info), in the order they are added.
 */
public class HomeFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	public HomeFragmentPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void removeAll() {
		fragments.clear();
		notifyDataSetChanged();
	}

	public void addAll(ArrayList<Fragment> list) {
		fragments.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
