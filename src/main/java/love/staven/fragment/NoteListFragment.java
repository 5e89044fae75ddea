/*
 * Lists notes for one status, loaded by NoteListLoader into NoteListAdapter. A long press toggles
 * a single open item in the adapter, where -1 means none is open. Scrolling hides
 * ActivityNoteList's buttons unless that activity is in trash view. A tap records pNow and opens
 * ActivityNoteDetail when level 1 access is granted; otherwise it opens the password screen with
 * RequestCode.ACC_NOTE_DETAIL. goToNoteDetail is public and reads pNow, so it can open the note
 * later.
 */
package love.staven.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import love.staven.R;
import love.staven.activity.ActivityNoteDetail;
import love.staven.activity.ActivityNoteList;
import love.staven.adapter.NoteListAdapter;
import love.staven.loader.NoteListLoader;
import love.staven.model.NoteLove;
import love.staven.model.RequestCode;
import love.staven.utils.AccessControl;

/**
 * 信条列表
 */
public class NoteListFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<ArrayList<NoteLove>> {
	private NoteListAdapter adapter;
	private NoteListLoader loader;
	/**
	 * The status is handed to the loader when it is created and again in refreshNoteList.
	 * setStatus alone does not reload anything.
	 */
	private int status;

	/**
	 * Set on every tap and read by goToNoteDetail, so it must still index a loaded note when the
	 * details are opened.
	 */
	public int pNow = 0;// 当前被查看的信条位置

	/**
	 * The system rebuilds the fragment with this after a rotation or a restored process; the
	 * rebuilt screen shows the note list.
	 */
	public NoteListFragment() {
		this(1);
	}

	public NoteListFragment(int status) {
		this.status = status;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new NoteListAdapter(getActivity());
		setListAdapter(adapter);
		setListShown(false);
		setEmptyText(getString(R.string.note_list_none));

		// 初始化loader
		loader = (NoteListLoader) getLoaderManager().initLoader(0, null, this);
		// The explicit forceLoad starts the query as soon as the loader is created or reattached.
		loader.forceLoad();

		// listView属性
		getListView().setDivider(null);

		// 长按打开或关闭
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// -1 means no item is open. A long press on any row while one is open closes that
				// item instead of opening the pressed row.
				if (adapter.getPopen() == -1) {// 找不到打开项，就打开当前View
					adapter.setPopen(position);
				} else {// 已打开就关闭
					adapter.setPopen(-1);
				}
				return true;
			}

		});
		
		
		//隐藏或者显示按钮
		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// In trash view the buttons are left as they are while scrolling.
				if(!((ActivityNoteList) getActivity()).isNowTrash){
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 停止滚动时
						((ActivityNoteList) getActivity()).showButtons();//显示按钮
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						((ActivityNoteList) getActivity()).hideButtons();//隐藏按钮
						break;
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	public void setPopen(int p) {
		adapter.setPopen(p);
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * The status is pushed to the loader before reloading, because the loader was built with the
	 * status it had at creation.
	 */
	public void refreshNoteList() {
		loader.setStatus(status);
		loader.reset();
		loader.onContentChanged();
		loader.forceLoad();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// 动作
		pNow = position;
		// Any open item is closed before the note's details are opened.
		if (adapter.getPopen() != -1) {// 有打开的item，就关闭
			adapter.setPopen(-1);
		}

		// 查看密码是否可用
		if (AccessControl.canAccess(getActivity(), 1)) {
			goToNoteDetail();
		} else {
			// 跳转到输入密码界面
			AccessControl.goToEnterPassword(getActivity(), RequestCode.ACC_NOTE_DETAIL);
		}
	}

	@Override
	public Loader<ArrayList<NoteLove>> onCreateLoader(int id, Bundle bundle) {
		return new NoteListLoader(getActivity(), status);
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<NoteLove>> loader,
			ArrayList<NoteLove> datas) {
		// Rows are replaced rather than appended, so repeated loads do not duplicate notes.
		adapter.removeAll();
		adapter.addAll(datas);

		if (isResumed())
			setListShown(true);
		else
			setListShownNoAnimation(true);
	}

	@Override
	public void onLoaderReset(Loader<ArrayList<NoteLove>> loader) {
		adapter.removeAll();
	}

	public void goToNoteDetail() {
		Intent intent = new Intent(getActivity(), ActivityNoteDetail.class);
		// pNow must still index a loaded note.
		intent.putExtra("note_id", adapter.getOneNote(pNow).get_id());
		startActivityForResult(intent, RequestCode.NOTE_DETAIL);
	}
}
