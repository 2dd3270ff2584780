/*
 * Advances the selection every INTERVAL ms from construction until destroy() removes the pending
 * runnable.
 */
package com.elmerio.jiaoyou.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 广告栏画廊：每 4 秒自动滑到下一张，页面销毁时调用 destroy 停止。
 */
public class MyGallery extends Gallery {

	private static final int INTERVAL = 4000;

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			int next = getSelectedItemPosition() + 1;
			// The selection wraps from the last item back to 0. With no adapter or no items
			// nothing moves, but the runnable still reschedules itself.
			if (getAdapter() != null && getCount() > 0)
				setSelection(next < getCount() ? next : 0);
			postDelayed(this, INTERVAL);
		}
	};

	public MyGallery(Context context) {
		super(context);
		postDelayed(turn, INTERVAL);
	}

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		postDelayed(turn, INTERVAL);
	}

	public void destroy() {
		removeCallbacks(turn);
	}
}
