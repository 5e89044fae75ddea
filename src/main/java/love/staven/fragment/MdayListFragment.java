/*
 * Lists memorial days that MdayListLoader loads into MDayAdapter. A tap opens a details dialog
 * whose button leads to editing, and a long press opens a delete confirmation; both use
 * showMDayPreviewDialog. Deleting removes the row through DbMemorialDay and reloads the list with
 * refreshData. Editing passes the row id to ActivityMemorialDay.
 */
package love.staven.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import love.staven.R;
import love.staven.activity.ActivityMemorialDay;
import love.staven.adapter.MDayAdapter;
import love.staven.database.DbMemorialDay;
import love.staven.loader.MdayListLoader;
import love.staven.method.DialogCallback;
import love.staven.model.DialogInfo;
import love.staven.model.MemorialDay;
import love.staven.utils.DialogHandler;

// 纪念日
public class MdayListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<ArrayList<MemorialDay>> {

	private MDayAdapter adapter = null;
	private MdayListLoader loader = null;
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new MDayAdapter(getActivity());
		setListAdapter(adapter);
		// The list stays hidden behind the progress indicator until onLoadFinished shows it.
		setListShown(false);
		setEmptyText(getString(R.string.mday_add_one_new));
		getListView().setDivider(null);
		// 读取数据
		loader = (MdayListLoader)getLoaderManager().initLoader(0, null, this);
		loader.forceLoad();
		// 设置长按删除
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				showMDayPreviewDialog(position, true);
				return true;
			}
		});
	}
	
	// 重新刷新列表
	public void refreshData() {
		// Clears the loader and runs a fresh load; the new rows come back through onLoadFinished,
		// which replaces the adapter's contents.
		loader.reset();
    	loader.onContentChanged();
    	loader.forceLoad();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		showMDayPreviewDialog(position, false);
	}
	
	// Loader的回调
	@Override
	public Loader<ArrayList<MemorialDay>> onCreateLoader(int id, Bundle bundle) {
		return new MdayListLoader(getActivity());
	}
	@Override
	public void onLoadFinished(Loader<ArrayList<MemorialDay>> loader, ArrayList<MemorialDay> datas) {
		// Rows are replaced rather than appended, so repeated loads do not duplicate entries.
		adapter.removeAll();
		adapter.addAll(datas);
		// The list fades in only when the fragment is resumed; otherwise it appears without
		// animation.
		if (isResumed()) 
	    	setListShown(true);
	    else 
	    	setListShownNoAnimation(true);
	}
	@Override
	public void onLoaderReset(Loader<ArrayList<MemorialDay>> loader) {
		adapter.removeAll();
	}
	
	// 弹出，显示纪念日
	private void showMDayPreviewDialog(int position, final boolean is_delete) {
		final MemorialDay data = adapter.getOneMDay(position);
		int id_txt_title = R.string.tips_alert, id_txt_right = R.string.note_list_menu_delete;
		String content = getString(R.string.mday_delete_info);
		if (!is_delete) {
			// 查看。配置为编辑
			id_txt_title = R.string.mday_check_title;
			id_txt_right = R.string.mday_check_edit;
			
			// The detail text depends on which is larger. For example, with getLoveDays 100 and
			// getDays 130 the first branch reports 30 days counted from the date. With getDays 80
			// the second branch reports 80 days.
			int days = data.getDays();
			int love_days = adapter.getLoveDays();
			String detail;
			// 纪念日在恋爱开始之后或之前，显示不同的描述
			if (love_days < days)
				detail = new StringBuilder().append(getString(R.string.mday_tip_from)).append(data.getDate()).append(getString(R.string.mday_tip_have)).append(days - love_days).append(getString(R.string.mday_tip_day)).toString();
			else
				detail = new StringBuilder().append(getString(R.string.mday_tip_from_love_time)).append(days).append(getString(R.string.mday_tip_days)).toString();
			content = new StringBuilder().append(getString(R.string.mday_tips_name)).append(data.getTitle()).append("\n")
					.append(getString(R.string.mday_tips_date)).append(data.getDate()).append("\n")
					.append(getString(R.string.mday_tips_describe)).append(detail).append("\n")
					.append(getString(R.string.mday_tips_comment)).append(data.getContent()).toString();
		}
		// The right button reads delete or edit depending on is_delete, and onOK branches on the
		// same flag; cancelling does nothing.
		DialogHandler.showAlertDialog(getActivity(), new DialogInfo(getString(id_txt_title), content, getString(id_txt_right), null), new DialogCallback() {
			@Override
			public void onOK() {
				// 确定
				int id = data.get_id();
				if (is_delete) {
					// 删除
					DbMemorialDay.getIntance(getActivity()).deleteOneMDay(id);
					refreshData();
				}
				else {
					// 编辑
					((ActivityMemorialDay)getActivity()).enterMDayEdit(false, id);
				}
			}
			@Override
			public void onCancel() {
			}
		});
	}
}
