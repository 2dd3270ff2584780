/*
 * After inflation the single child fills the space between a header and a footer TextView. For
 * pull-to-refresh, onInterceptTouchEvent claims a downward drag past the touch slop at the top.
 * onTouchEvent then updates the label, and on release past the threshold it calls
 * setRefreshing(true) and onRefresh. Load-more starts from the list's scroll listener instead, and
 * only while the list is moving. refreshing and loading each block new pulls and new loads until
 * the caller clears them.
 */
package com.elmerio.jiaoyou.activity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包住一个列表（ListView/GridView，布局里的唯一子视图）：列表在顶部时下拉超过 60dp 松手刷新
 * （OnRefreshListener），手指滑动列表到最后一项时加载更多（OnLoadListener）。
 * 调用方处理完后调用 setRefreshing(false) / setLoading(false)。
 */
public class SwipeRefreshLayout extends LinearLayout {

	/**
	 * PULL_FROM_START turns off load-more, PULL_FROM_END turns off pull-to-refresh, and BOTH, the
	 * default, keeps both.
	 */
	public enum Mode {
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	private TextView header, footer;
	private AbsListView content;
	private OnRefreshListener onRefreshListener;
	private OnLoadListener onLoadListener;
	private Mode mode = Mode.BOTH;
	/**
	 * When false, load-more waits until the rows overflow the list.
	 */
	private boolean loadNoFull;
	private boolean refreshing, loading;
	private float downY;
	private boolean pulling;
	/**
	 * Last scroll state reported by the list; onScroll ignores calls while it is idle.
	 */
	private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

	private final Runnable hideHeader = new Runnable() {
		@Override
		public void run() {
			if (!refreshing)
				header.setVisibility(View.GONE);
		}
	};

	public SwipeRefreshLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View child = getChildAt(0);
		if (child != null)
			child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		if (child instanceof AbsListView) {
			content = (AbsListView) child;
			content.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int state) {
					scrollState = state;
				}

				@Override
				public void onScroll(AbsListView view, int first, int visibleCount, int total) {
					// 只在用户滑动时触发，避免数据刷新后的重新布局反复加载
					if (scrollState != SCROLL_STATE_IDLE && total > 0 && first + visibleCount >= total)
						startLoad();
				}
			});
		}
		header = newStateView();
		footer = newStateView();
		addView(header, 0);
		addView(footer);
	}

	private TextView newStateView() {
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		TextView tv = new TextView(getContext());
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(14);
		tv.setTextColor(0xff999999);
		tv.setPadding(0, pad, 0, pad);
		tv.setVisibility(View.GONE);
		return tv;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnLoadListener(OnLoadListener listener) {
		onLoadListener = listener;
	}

	/** 四个颜色资源 id；状态文字用第一个颜色 */
	public void setColor(int colorRes1, int colorRes2, int colorRes3, int colorRes4) {
		int color = getResources().getColor(colorRes1);
		header.setTextColor(color);
		footer.setTextColor(color);
	}

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	/** 列表不满一屏时是否也加载更多 */
	public void setLoadNoFull(boolean loadNoFull) {
		this.loadNoFull = loadNoFull;
	}

	public void setRefreshing(boolean refreshing) {
		if (refreshing) {
			this.refreshing = true;
			// Cancels a pending hide so the new refresh label stays.
			removeCallbacks(hideHeader);
			show(header, "正在刷新…");
		} else {
			this.refreshing = false;
			// The done text appears only if the header was on screen. It hides after 800 ms unless
			// a new refresh has started by then.
			if (header.getVisibility() == View.VISIBLE) {
				show(header, "刷新完成");
				postDelayed(hideHeader, 800);
			}
		}
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		if (loading)
			show(footer, "正在加载…");
		else
			footer.setVisibility(View.GONE);
	}

	private void startLoad() {
		if (onLoadListener == null || loading || refreshing || mode == Mode.PULL_FROM_START)
			return;
		if (!loadNoFull && !isFull())
			return;
		// Set before calling back, so repeated scroll events stop at the loading check.
		setLoading(true);
		onLoadListener.onLoad();
	}

	private boolean isFull() {
		// Any scroll past the first row means the rows already overflow.
		if (content.getFirstVisiblePosition() > 0)
			return true;
		View last = content.getChildAt(content.getChildCount() - 1);
		// With no children, getChildAt(-1) gives null and the list counts as not full.
		return last != null && last.getBottom() > content.getHeight() - content.getPaddingBottom();
	}

	private boolean atTop() {
		return content != null && content.getFirstVisiblePosition() == 0
				&& (content.getChildCount() == 0 || content.getChildAt(0).getTop() >= content.getPaddingTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing || loading || onRefreshListener == null || mode == Mode.PULL_FROM_END)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Checked on each move until it first returns true; from then on the gesture goes to
			// onTouchEvent.
			pulling = ev.getY() - downY > ViewConfiguration.get(getContext()).getScaledTouchSlop() && atTop();
			return pulling;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling)
			return false;
		// At density 3 the threshold is 180px.
		boolean enough = ev.getY() - downY > 60 * getResources().getDisplayMetrics().density;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			removeCallbacks(hideHeader);
			show(header, enough ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
			if (enough) {
				setRefreshing(true);
				onRefreshListener.onRefresh();
			} else {
				// A short pull hides the header without calling the listener.
				header.setVisibility(View.GONE);
			}
			pulling = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			header.setVisibility(View.GONE);
			pulling = false;
			break;
		}
		return true;
	}

	private void show(TextView tv, String text) {
		tv.setText(text);
		tv.setVisibility(View.VISIBLE);
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad();
	}
}
