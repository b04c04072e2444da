/*
 * A ListView with a pull-to-refresh header and a load-more footer. onTouchEvent tracks a downward
 * drag from the top and moves the header by its top padding through DONE, PULL_TO_REFRESH,
 * RELEASE_TO_REFRESH and REFRESHING, calling the refresh listener on release; the caller must then
 * call onRefreshComplete. startLoadMore, reached by a footer tap or by idle scrolling to the
 * bottom in auto mode, sets isLoading and calls the load listener until onLoadMoreComplete clears
 * it. Neither action can start while the other runs.
 */
package com.tech.bridgebetweencolleges.mywidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tech.bridgebetweencolleges.R;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部（下拉刷新）总是第一行，所以适配器的第i行在列表中的位置是i+1。
 * 底部（加载更多）在设置了加载监听后才加入；自动加载时滑到底部就加载，否则点击底部加载。
 */
public class CustomListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新监听 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 加载更多监听 */
	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	/* 头部状态 */
	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;

	/* 手指移动距离与头部移动距离之比 */
	private static final int RATIO = 3;

	private View headView;
	private TextView headTv;
	private ProgressBar headPb;
	/**
	 * Natural header height, measured once in the constructor; a top padding of minus this hides
	 * the header completely.
	 */
	private int headHeight;

	private View footView;
	private TextView footTv;
	private ProgressBar footPb;

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;

	/**
	 * REFRESHING blocks drag handling and load-more until onRefreshComplete resets it.
	 */
	private int state = DONE;
	/**
	 * True from startLoadMore until onLoadMoreComplete; blocks repeated loads and pull-to-refresh.
	 */
	private boolean isLoading = false;
	/**
	 * True loads on reaching the bottom; false needs a footer tap. Footer taps load in both modes.
	 */
	private boolean autoLoadMore = false;

	/* 本次手势是否从顶部开始记录 */
	private boolean isRecorded = false;
	/**
	 * Touch y where recording began; the drag offset is measured from here.
	 */
	private int startY;

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.customlistview_head, this, false);
		headTv = (TextView) headView.findViewById(R.id.customlistview_head_tv);
		headPb = (ProgressBar) headView.findViewById(R.id.customlistview_head_pb);
		// Measured with no constraints before any layout so its natural height is known in time to
		// hide it.
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headView.getMeasuredHeight();
		setHeadPadding(-headHeight);
		// Not selectable: a tap on the header never reaches the item listener
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.customlistview_foot, this, false);
		footTv = (TextView) footView.findViewById(R.id.customlistview_foot_tv);
		footPb = (ProgressBar) footView.findViewById(R.id.customlistview_foot_pb);
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
		// The footer is added once, on the first non-null listener; setting null later leaves it
		// in place.
		if (listener != null && getFooterViewsCount() == 0) {
			addFooterView(footView, null, false);
		}
	}

	public boolean isAutoLoadMore() {
		return autoLoadMore;
	}

	public void setAutoLoadMore(boolean autoLoadMore) {
		this.autoLoadMore = autoLoadMore;
		footTv.setText(autoLoadMore ? "上拉加载更多" : "点击加载更多");
	}

	/** 刷新结束，收起头部 */
	public void onRefreshComplete() {
		// Until this is called after a refresh, drags and load-more stay blocked.
		state = DONE;
		updateHead();
		setHeadPadding(-headHeight);
	}

	/** 加载结束，底部恢复可再次加载 */
	public void onLoadMoreComplete() {
		// Must follow every onLoadMore call, or the footer stays in loading state and no further
		// load or pull can start.
		isLoading = false;
		footPb.setVisibility(View.GONE);
		footTv.setText(autoLoadMore ? "上拉加载更多" : "点击加载更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a refresh listener, or while refreshing or loading, drags are not tracked; the
		// event still reaches the list below.
		if (refreshListener != null && state != REFRESHING && !isLoading) {
			int y = (int) ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Recording starts only when the header row is first visible, that is, the list is
				// at its top.
				if (getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// A drag that began mid-list starts recording once the list reaches its top,
				// measuring from that point.
				if (!isRecorded && getFirstVisiblePosition() == 0) {
					isRecorded = true;
					startY = y;
				}
				if (isRecorded) {
					// Finger travel is divided by RATIO: with headHeight 60, a 90px drag gives
					// offset 30 (pull), and 180px or more gives release.
					int offset = (y - startY) / RATIO;
					int old = state;
					if (offset >= headHeight) {
						state = RELEASE_TO_REFRESH;
					} else if (offset > 0) {
						state = PULL_TO_REFRESH;
					} else {
						state = DONE;
					}
					// Header text and spinner change only on a state change, not on every move.
					if (state != old) {
						updateHead();
					}
					if (state != DONE) {
						// Offset 30 with height 60 gives padding -30, half the header shown; past
						// the threshold it keeps stretching.
						setHeadPadding(offset - headHeight);
						// Keeps the list pinned to its top while the header grows.
						setSelection(0);
					} else {
						setHeadPadding(-headHeight);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isRecorded = false;
				if (state == RELEASE_TO_REFRESH) {
					state = REFRESHING;
					updateHead();
					// Zero padding shows the header at its natural height while refreshing.
					setHeadPadding(0);
					refreshListener.onRefresh();
				} else if (state == PULL_TO_REFRESH) {
					state = DONE;
					updateHead();
					setHeadPadding(-headHeight);
				}
				break;
			default:
				break;
			}
		}
		// Super always runs, so normal scrolling and clicks still work during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Auto mode: loads when the list comes to rest with the footer in sight
		if (autoLoadMore && scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1 && hasRows()) {
			// hasRows keeps a list holding only header and footer from loading on its own.
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void startLoadMore() {
		// Ignores the call with no listener, during a load, or during a refresh.
		if (loadMoreListener == null || isLoading || state == REFRESHING) {
			return;
		}
		isLoading = true;
		footPb.setVisibility(View.VISIBLE);
		footTv.setText("正在加载...");
		loadMoreListener.onLoadMore();
	}

	private boolean hasRows() {
		ListAdapter adapter = getAdapter();
		// The wrapping adapter's count includes header and footer rows, so with one of each the
		// count must be at least 3.
		return adapter != null && adapter.getCount() > getHeaderViewsCount() + getFooterViewsCount();
	}

	private void updateHead() {
		switch (state) {
		case PULL_TO_REFRESH:
			headPb.setVisibility(View.GONE);
			headTv.setText("下拉刷新");
			break;
		case RELEASE_TO_REFRESH:
			headPb.setVisibility(View.GONE);
			headTv.setText("松开刷新");
			break;
		case REFRESHING:
			headPb.setVisibility(View.VISIBLE);
			headTv.setText("正在刷新...");
			break;
		default:
			headPb.setVisibility(View.GONE);
			headTv.setText("下拉刷新");
			break;
		}
	}

	private void setHeadPadding(int top) {
		// Only the top padding changes; the other three sides are kept.
		headView.setPadding(headView.getPaddingLeft(), top, headView.getPaddingRight(), headView.getPaddingBottom());
	}
}
