/*
 * A FrameLayout with its two usual constructors and nothing more, so its children lay out and draw
 * exactly as in a FrameLayout.
 */
package com.elmerio.jiaoyou.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 分页容器（Tab5LoveActivity 仅声明了此类型的字段）。
 */
public class PagedView extends FrameLayout {

	public PagedView(Context context) {
		super(context);
	}

	public PagedView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
