/*
 * A list that turns touch drags into refresh and load-more requests. onTouchEvent tracks raw Y
 * between moves. At the top it opens the header by the drag divided by PULL_RATIO; at the bottom
 * it adds the upward drag to footerPull. On release it starts a refresh or a load if either went
 * past headerHeight. startRefresh and startLoadMore set flags that block repeat requests and call
 * the listener; only stopRefresh and stopLoadMore clear those flags.
 */
package love.staven.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import love.staven.R;

/**
 * A ListView with a pull-down header that refreshes and a footer that loads more (pulled up or
 * tapped). The header is the list's only header row, so adapter rows start at position 1.
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final float PULL_RATIO = 1.8f;
	private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_LOADING = 2;

	private IXListViewListener listener;
	private View headerContent, footerContent, headerArrow, headerProgress, footerProgress;
	private TextView headerHint, headerTime, footerHint;
	private int headerHeight; // height of the header when fully shown
	private boolean pullRefresh = true, pullLoad = true, refreshing = false, loading = false;
	private float lastY = -1;
	private int footerPull = 0;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// Fixed at 60 dp; this is also the pull distance that arms a refresh or a load-more.
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		setHeaderHeight(0);
		// The header is added with no data and as unselectable.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderHeight(0);
			setHeaderState(STATE_NORMAL);
			headerTime.setText(new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		}
	}

	/** noData true tells the user there is nothing more to load. */
	public void stopLoadMore(boolean noData) {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setText(noData ? R.string.xlistview_footer_nodata : R.string.xlistview_footer_hint_normal);
	}

	private void startRefresh() {
		refreshing = true;
		setHeaderHeight(headerHeight);
		setHeaderState(STATE_LOADING);
		if (listener != null)
			listener.onRefresh();
	}

	private void startLoadMore() {
		// Blocks a second load while one is running, whether it comes from a tap or a pull.
		if (!pullLoad || loading)
			return;
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_header_hint_loading);
		if (listener != null)
			listener.onLoadMore();
	}

	private int visibleHeight() {
		return headerContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// A drag back past closed gives a negative height, which is clamped to 0. Layout is
		// requested only when the height really changes.
		height = Math.max(0, height);
		if (headerContent.getLayoutParams().height != height) {
			headerContent.getLayoutParams().height = height;
			headerContent.requestLayout();
		}
	}

	private void setHeaderState(int state) {
		headerHint.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
				: state == STATE_LOADING ? R.string.xlistview_header_hint_loading : R.string.xlistview_header_hint_normal);
		headerArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		headerArrow.setRotation(state == STATE_READY ? 180 : 0);
		headerProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// lastY is -1 when no DOWN was seen for this gesture, so the first move then counts as
			// no movement.
			float dy = lastY == -1 ? 0 : ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// Takes over only while the header row is first on screen and the header is already
			// open or the finger moves down, so ordinary scrolls reach the list; returning true
			// stops the list scrolling meanwhile.
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (visibleHeight() > 0 || dy > 0)) {
				// pulling the header down (or pushing it back up)
				setHeaderHeight(visibleHeight() + (int) (dy / PULL_RATIO));
				setHeaderState(visibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
				setSelection(0);
				return true;
			}
			if (pullLoad && !loading && getLastVisiblePosition() == getCount() - 1 && (footerPull > 0 || dy < 0)) {
				// pulling up past the last row
				footerPull = Math.max(0, footerPull - (int) dy);
				footerHint.setText(footerPull > headerHeight ? R.string.xlistview_footer_hint_ready
						: R.string.xlistview_footer_hint_normal);
			}
			break;
		// Every other action, including UP and CANCEL, ends the gesture: an armed header starts a
		// refresh, otherwise the header collapses, and a footer pull beyond headerHeight starts a
		// load.
		default:
			lastY = -1;
			if (!refreshing) {
				if (pullRefresh && visibleHeight() > headerHeight)
					startRefresh();
				else
					setHeaderHeight(0);
			}
			if (footerPull > headerHeight)
				startLoadMore();
			footerPull = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
