/*
 * A pull on the first row stretches the header; past 60dp a release starts refreshing and calls
 * onRefresh, otherwise the header collapses. Loading more starts from a footer tap or from
 * scrolling to the end and calls onLoadMore. Each stays busy, and refuses repeat calls, until the
 * owner calls stopRefresh or stopLoadMore.
 */
package com.ixtebex.alat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtebex.alat.R;

/**
 * 下拉刷新、上拉加载更多的列表。
 * 列表前面固定有两个表头行（下拉刷新头和一条细分隔行），所以条目点击的 position 要减 2。
 * 底部的"查看更多"在点击或滚动到底时调用 onLoadMore()。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	private IXListViewListener mListViewListener;

	private View mHeaderView;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private TextView mHeaderArrow;
	private ProgressBar mHeaderProgress;
	/**
	 * The pull distance in pixels that separates READY from NORMAL, and the height the header
	 * holds while refreshing.
	 */
	private int mHeaderHeight;
	private int mHeaderState = STATE_NORMAL;

	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;

	private boolean mEnablePullRefresh = true;
	/**
	 * While a busy flag is true, the matching gesture or footer action is ignored. Only
	 * stopRefresh clears the refresh flag; stopLoadMore and setPullLoadEnable(true) clear the
	 * loading flag.
	 */
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	private float mLastY = -1;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Example: at density 2 the threshold is 120 pixels.
		mHeaderHeight = (int) (60 * context.getResources().getDisplayMetrics().density);

		// 第一个表头：下拉刷新头，平时高度为 0
		mHeaderView = inflater.inflate(R.layout.xlistview_header_view, null);
		mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderArrow = (TextView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		setHeaderHeight(0);
		// Added unselectable. Headers are added in the constructor so they precede any adapter,
		// which older ListView versions require.
		addHeaderView(mHeaderView, null, false);

		// 第二个表头：一条细分隔行
		View line = new View(context);
		line.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
		line.setBackgroundColor(0xffdddddd);
		addHeaderView(line, null, false);

		// 底部：查看更多
		mFooterView = inflater.inflate(R.layout.xlistview_footer_view, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterContent.setVisibility(View.GONE);
		// The footer row stays in the list even with its content gone, so it always counts in
		// getFooterViewsCount.
		addFooterView(mFooterView, null, false);

		// setOnScrollListener is not overridden, so a caller that sets its own listener replaces
		// this one and scroll-to-end loading stops.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterProgress.setVisibility(View.GONE);
			mFooterHint.setText("查看更多");
		} else {
			mFooterContent.setVisibility(View.GONE);
		}
	}

	/**
	 * The owner must call this after each onRefresh; until then pulls are ignored and the header
	 * stays open at the threshold.
	 */
	public void stopRefresh() {
		mPullRefreshing = false;
		setHeaderState(STATE_NORMAL);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		// Counterpart of startLoadMore; without it the footer keeps its spinner and further loads
		// are refused.
		mPullLoading = false;
		mFooterProgress.setVisibility(View.GONE);
		mFooterHint.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void startLoadMore() {
		// This guard stops a footer tap and a scroll to the end from triggering two loads at once.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterProgress.setVisibility(View.VISIBLE);
		mFooterHint.setText("正在加载...");
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		lp.height = height < 0 ? 0 : height;
		mHeaderContent.setLayoutParams(lp);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderState(int state) {
		// Repeated calls during a drag return here, so the texts change only when the state does.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText("正在加载...");
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.INVISIBLE);
			if (state == STATE_READY) {
				mHeaderArrow.setText("↑");
				mHeaderHint.setText("松开刷新数据");
			} else {
				mHeaderArrow.setText("↓");
				mHeaderHint.setText("下拉刷新");
			}
		}
		mHeaderState = state;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// If no DOWN was seen, the first event becomes the reference point.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderHeight() > 0 || deltaY > 0)) {
				// 拉动距离减半，手感更沉一些
				setHeaderHeight(getHeaderHeight() + (int) (deltaY / 2));
				// Example: pulling 300 pixels raises the header by 150, which is over 120, so the
				// hint switches to release-to-refresh.
				setHeaderState(getHeaderHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				// Pins the list at its first row while the header grows; returning true keeps
				// ListView from scrolling on the same move.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& getHeaderHeight() > 0) {
				// Example with threshold 120: released at 150, the header snaps to 120 and
				// onRefresh runs; released at 80, it collapses to 0.
				if (getHeaderHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					setHeaderHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 用户滑动停下时，若已滚动到最后一行（底部"查看更多"）就自动加载
		if (scrollState == SCROLL_STATE_IDLE
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
}
