/*
 * After inflation the single child gets weight 1 and zero height, so it fills whatever the header
 * and footer TextViews leave. onInterceptTouchEvent watches each gesture from ACTION_DOWN. Once
 * the finger passes the touch slop toward an edge the list rests on, it claims the gesture.
 * onTouchEvent then updates the label, and on release past the threshold it sets refreshing and
 * calls the listener. While refreshing is set, no gesture is intercepted until a complete call
 * clears it.
 */
package com.elmerio.jiaoyou.activity.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 包住一个列表（布局里的唯一子视图）：列表在顶部时下拉超过 60dp 松手刷新（OnHeaderRefreshListener），
 * 列表在底部时上拉超过 60dp 松手加载更多（OnFooterRefreshListener）。
 * 调用方处理完后调用 onHeaderRefreshComplete / onFooterRefreshComplete。
 */
public class PullToRefreshView extends LinearLayout {

	private TextView header, footer;
	private AdapterView<?> content;
	private OnHeaderRefreshListener onHeaderRefreshListener;
	private OnFooterRefreshListener onFooterRefreshListener;
	private boolean refreshing;
	/**
	 * Y position of the ACTION_DOWN; both pull distances are measured from it.
	 */
	private float downY;
	/** 1 下拉，-1 上拉，0 未拖动 */
	private int pull;

	public PullToRefreshView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		View child = getChildAt(0);
		// Only an AdapterView can be checked for top or bottom. With any other child, content
		// stays null and no pull ever starts.
		if (child instanceof AdapterView)
			content = (AdapterView<?>) child;
		if (child != null)
			child.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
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

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		onHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		onFooterRefreshListener = listener;
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
		// The done message appears only if the header is on screen, and it is hidden 800 ms later.
		if (header.getVisibility() == View.VISIBLE) {
			show(header, "刷新完成");
			postDelayed(hideHeader, 800);
		}
	}

	private final Runnable hideHeader = new Runnable() {
		@Override
		public void run() {
			// A refresh started within those 800 ms keeps its header visible.
			if (!refreshing)
				header.setVisibility(View.GONE);
		}
	};

	public void onFooterRefreshComplete() {
		refreshing = false;
		footer.setVisibility(View.GONE);
	}

	private boolean atTop() {
		// With no children the list counts as at top. Otherwise the first child must not be
		// scrolled above the top padding.
		return content != null && content.getFirstVisiblePosition() == 0
				&& (content.getChildCount() == 0 || content.getChildAt(0).getTop() >= content.getPaddingTop());
	}

	private boolean atBottom() {
		// An empty list is never at the bottom, so load-more needs at least one row.
		if (content == null || content.getCount() == 0)
			return false;
		View last = content.getChildAt(content.getChildCount() - 1);
		return content.getLastVisiblePosition() == content.getCount() - 1
				&& last != null && last.getBottom() <= content.getHeight() - content.getPaddingBottom();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (refreshing)
			return false;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - downY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (dy > slop && onHeaderRefreshListener != null && atTop())
				pull = 1;
			else if (dy < -slop && onFooterRefreshListener != null && atBottom())
				pull = -1;
			// Returning true sends the rest of the gesture to onTouchEvent instead of the list.
			return pull != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pull == 0)
			return false;
		// Multiplying by pull makes both directions positive. An upward drag of 200px with pull -1
		// gives 200, which beats the 180px threshold at density 3.
		float distance = (ev.getY() - downY) * pull;
		boolean enough = distance > 60 * getResources().getDisplayMetrics().density;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Keeps an older pending hide from onHeaderRefreshComplete from hiding a pull in
			// progress.
			removeCallbacks(hideHeader);
			if (pull == 1)
				show(header, enough ? "松开刷新" : "下拉刷新");
			else
				show(footer, enough ? "松开加载更多" : "上拉加载更多");
			break;
		case MotionEvent.ACTION_UP:
			if (enough) {
				refreshing = true;
				if (pull == 1) {
					show(header, "正在刷新…");
					onHeaderRefreshListener.onHeaderRefresh(this);
				} else {
					show(footer, "正在加载…");
					onFooterRefreshListener.onFooterRefresh(this);
				}
			} else {
				// A short pull hides both labels and calls no listener.
				header.setVisibility(View.GONE);
				footer.setVisibility(View.GONE);
			}
			pull = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			header.setVisibility(View.GONE);
			footer.setVisibility(View.GONE);
			pull = 0;
			break;
		}
		return true;
	}

	private void show(TextView tv, String text) {
		tv.setText(text);
		tv.setVisibility(View.VISIBLE);
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
