/*
 * The list's own scroll listener does two jobs. It animates rows newly revealed at the top or
 * bottom, and while load-more is on it calls onLoadMoreStart once the last row shows. onTouchEvent
 * tracks pulls from the top and updates the header label, then always passes the event on to
 * ListView so scrolling continues. refreshing and loadingMore stay set from their start callback
 * until the caller reports an end, which blocks repeat starts. A running refresh also blocks
 * load-more.
 */
package com.elmerio.jiaoyou.activity.pullrefreshListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * 下拉刷新、滑到底加载更多的 ListView。在顶部下拉超过 60dp 松手开始刷新；
 * startLoadMore 之后滑到最后一项开始加载更多。结果由调用方通过 setRefreshSuccess/Fail、
 * setLoadMoreSuccess、stopLoadMore 告知。
 */
public class ZrcListView extends ListView {

	private SimpleHeader header;
	private SimpleFooter footer;
	private OnStartListener onRefreshStart, onLoadMoreStart;
	/**
	 * Animation resource ids; 0 means no animation.
	 */
	private int topInAnim, bottomInAnim;
	private boolean refreshing, loadMoreEnabled, loadingMore;
	/**
	 * -1 means no pull is being measured.
	 */
	private float downY = -1;
	/**
	 * Previous first and last visible positions. They are -1 until the first onScroll, so nothing
	 * animates on that call.
	 */
	private int lastFirst = -1, lastLast = -1;

	private final Runnable hideHeader = new Runnable() {
		@Override
		public void run() {
			if (!refreshing && header != null)
				header.show(null, false);
		}
	};

	public ZrcListView(Context context) {
		super(context);
		super.setOnScrollListener(scrollListener);
	}

	public ZrcListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(scrollListener);
	}

	public void setHeadable(SimpleHeader header) {
		if (this.header != null)
			removeHeaderView(this.header);
		this.header = header;
		// Added as not selectable, so taps on the header are not item clicks.
		addHeaderView(header, null, false);
	}

	public void setFootable(SimpleFooter footer) {
		if (this.footer != null)
			removeFooterView(this.footer);
		this.footer = footer;
		addFooterView(footer, null, false);
	}

	public void setItemAnimForTopIn(int animRes) {
		topInAnim = animRes;
	}

	public void setItemAnimForBottomIn(int animRes) {
		bottomInAnim = animRes;
	}

	public void setOnRefreshStartListener(OnStartListener listener) {
		onRefreshStart = listener;
	}

	public void setOnLoadMoreStartListener(OnStartListener listener) {
		onLoadMoreStart = listener;
	}

	public void setRefreshSuccess(String message) {
		endRefresh(message);
	}

	public void setRefreshFail(String message) {
		endRefresh(message);
	}

	/**
	 * The message stays for 800 ms. Removing the old callback first keeps an earlier pending hide
	 * from cutting it short.
	 */
	private void endRefresh(String message) {
		refreshing = false;
		if (header != null) {
			header.show(message, false);
			removeCallbacks(hideHeader);
			postDelayed(hideHeader, 800);
		}
	}

	/** 打开加载更多：之后滑到底就会通知 OnLoadMoreStartListener */
	public void startLoadMore() {
		loadMoreEnabled = true;
		loadingMore = false;
		if (footer != null)
			footer.show("加载更多", false);
	}

	/** 关闭加载更多，直到下次 startLoadMore */
	public void stopLoadMore() {
		loadMoreEnabled = false;
		loadingMore = false;
		if (footer != null)
			footer.show("没有更多了", false);
	}

	public void setLoadMoreSuccess() {
		loadingMore = false;
		if (footer != null)
			footer.show("加载更多", false);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (header != null && onRefreshStart != null && !refreshing) {
			float threshold = 60 * getResources().getDisplayMetrics().density;
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// A press that starts below the top does not begin a pull.
				downY = atTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				// 从列表中间往回拉到顶部时，从此处开始算下拉距离
				if (downY < 0 && atTop())
					downY = ev.getY();
				if (downY >= 0) {
					float dy = ev.getY() - downY;
					// Moving back above the start point hides the header.
					header.show(dy <= 0 ? null : dy > threshold ? "松开刷新" : "下拉刷新", false);
				}
				break;
			case MotionEvent.ACTION_UP:
				// At density 2 the threshold is 120px. Releasing 130px below the start refreshes;
				// releasing at 100px only hides the header.
				if (downY >= 0 && ev.getY() - downY > threshold) {
					refreshing = true;
					removeCallbacks(hideHeader);
					header.show("正在刷新…", true);
					onRefreshStart.onStart();
				} else {
					header.show(null, false);
				}
				downY = -1;
				break;
			case MotionEvent.ACTION_CANCEL:
				header.show(null, false);
				downY = -1;
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int first, int visibleCount, int total) {
			// Example: first 3 with 5 visible rows gives last 7.
			int last = first + visibleCount - 1;
			// 新露出的顶部/底部条目播放进入动画
			if (lastFirst >= 0 && getChildCount() > 0) {
				if (first < lastFirst && topInAnim != 0)
					getChildAt(0).startAnimation(AnimationUtils.loadAnimation(getContext(), topInAnim));
				if (last > lastLast && bottomInAnim != 0)
					getChildAt(getChildCount() - 1).startAnimation(AnimationUtils.loadAnimation(getContext(), bottomInAnim));
			}
			lastFirst = first;
			lastLast = last;

			if (loadMoreEnabled && !loadingMore && !refreshing && onLoadMoreStart != null && footer != null
					&& total > getHeaderViewsCount() + getFooterViewsCount() && last >= total - 1) {
				// Set before the callback so later onScroll calls do not start a second load.
				loadingMore = true;
				footer.show("正在加载…", true);
				onLoadMoreStart.onStart();
			}
		}
	};

	public interface OnStartListener {
		void onStart();
	}
}
