/*
 * Shows user faces in a grid and reloads them in the background. refreshagain starts
 * ExchangePhoneRunnable with the activity's handler, and that handler later calls refresh with the
 * result. refresh swaps the adapter data and toggles between the grid and the empty text. The
 * adapter starts with an empty list, so the grid has data before the first load returns.
 */
package com.elmerio.jiaoyou.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.adapter.FaceAdapter;
import com.elmerio.jiaoyou.dao.domain.ChangePhoneLink;
import com.elmerio.jiaoyou.handler.ExchangePhoneHandler;
import com.elmerio.jiaoyou.runnable.ExchangePhoneRunnable;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 互换手机号：与我有互换请求或已互换号码的用户头像，点击头像由 FaceAdapter 处理
 */
public class ExchangePhoneActivity extends BaseActivity {

	private GridView grid;
	private TextView empty;
	private FaceAdapter adapter;
	private ExchangePhoneHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_exchange_phone);
		setStatuebar(this, true);

		((TextView) findViewById(R.id.title_name)).setText("互换手机号");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		grid = (GridView) findViewById(R.id.grid);
		empty = (TextView) findViewById(R.id.empty);
		adapter = new FaceAdapter(this);
		adapter.setData(new ArrayList<ChangePhoneLink>());
		grid.setAdapter(adapter);

		// The handler must exist before refreshagain, because the runnable is built with it.
		handler = new ExchangePhoneHandler(this);
		refreshagain();
	}

	/** ExchangePhoneHandler 收到列表后调用 */
	public void refresh(List<ChangePhoneLink> list) {
		// A null result is treated as an empty list, so the empty text shows instead of the grid.
		if (list == null) {
			list = new ArrayList<ChangePhoneLink>();
		}
		adapter.setData(list);
		adapter.notifyDataSetChanged();
		empty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		grid.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/** 重新拉取列表（申请互换成功后 AskPhoneHandler 调用） */
	public void refreshagain() {
		ThreadUtil.execute(new ExchangePhoneRunnable(handler));
	}

	@Override
	public void receiveMessage(Object msg) {
	}
}
