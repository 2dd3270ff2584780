/*
 * Does nothing beyond inflating its blank layout, and it ignores every message passed to
 * receiveMessage.
 */
package com.elmerio.jiaoyou.activity;

import android.os.Bundle;

import com.elmerio.jiaoyou.R;

/**
 * 空白页：TabBuyActivity 的 TabHost 需要一个 Intent 形式的标签内容
 */
public class EmptyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_empty);
	}

	@Override
	public void receiveMessage(Object msg) {
	}
}
