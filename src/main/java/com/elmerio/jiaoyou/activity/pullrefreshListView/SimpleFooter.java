/*
 * Identical to SimpleHeader; ZrcListView uses it as its load-more row.
 */
package com.elmerio.jiaoyou.activity.pullrefreshListView;

import android.content.Context;

/**
 * ZrcListView 的加载更多尾部，与下拉头一样是一行状态文字加圆点。
 */
public class SimpleFooter extends SimpleHeader {

	public SimpleFooter(Context context) {
		super(context);
	}
}
