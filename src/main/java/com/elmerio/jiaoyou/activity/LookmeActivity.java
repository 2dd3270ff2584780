/*
 * Shows the "who viewed me" screen, whose background image follows the current user's sex. A
 * cover-flow gallery of visitors appears only once refreshData receives a non-empty list. initView
 * must run before initData, and both before refreshData, which uses the gallery and layout fields.
 * A LookmeHandler is created with this activity on the current looper, and the open-VIP button
 * leads to BuyVipActivity.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.adapter.PhotoGalleryAdpter;
import com.elmerio.jiaoyou.activity.widget.GalleryFlow;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.handler.LookmeHandler;

import java.util.List;

/**
 * 谁看过我页面
 */
public class LookmeActivity extends BaseActivity implements View.OnClickListener {
	TextView title;
	View back;
	Button openVip;
	LookmeHandler handler;
	RelativeLayout background;

	@Override
	public void receiveMessage(Object msg) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_lookme);
		setStatuebar(this, true);

		initView();
		initData();

	}

	View photoLayout;
	GalleryFlow gallery;
	LinearLayout ll_nodata;

	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		back = findViewById(R.id.back);
		photoLayout = findViewById(R.id.photoLayout);
		gallery = (GalleryFlow) findViewById(R.id.gallery);
		openVip = (Button) findViewById(R.id.openVip);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		background = (RelativeLayout) findViewById(R.id.background);
		// Sex value 2 selects the boy background; every other value selects the girl one.
		if (F.user.getSex() == 2) {
			background.setBackgroundResource(R.drawable.lookme_boy_bg);
		} else {
			background.setBackgroundResource(R.drawable.lookme_girl_bg);
		}
		// The gallery stays hidden until refreshData has users to show.
		photoLayout.setVisibility(View.GONE);
	}

	private void initData() {
		handler = new LookmeHandler(Looper.myLooper(), this);
		back.setOnClickListener(this);
		openVip.setOnClickListener(this);
		title.setText("谁看过我");
	}

	public void refreshData(List<UserDo> u) {
		// 由异步handler调用，过滤掉与自己同性别的用户
		if (u != null && u.size() > 0) {
			for (int i = 0; i < u.size(); i++) {
				if (u.get(i).getSex() == F.user.getSex()) {
					u.remove(i);
					i--;
				}
			}
			// A new adapter is built on each call. If filtering empties a non-empty input, the
			// gallery still shows with no items and the no-data view stays hidden.
			adapter = new PhotoGalleryAdpter(LookmeActivity.this, u);
			gallery.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			photoLayout.setVisibility(View.VISIBLE);
			ll_nodata.setVisibility(View.GONE);
		} else {
			photoLayout.setVisibility(View.GONE);
			ll_nodata.setVisibility(View.VISIBLE);
		}
	}

	PhotoGalleryAdpter adapter;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;

		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		case R.id.openVip:
			intent = new Intent(LookmeActivity.this, BuyVipActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("RegisterActivity", requestCode + "/" + resultCode);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("register", "restart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("register", "stop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("register", "pause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("register", "destory");
		// Clearing the background resource drops the view's hold on the large drawable; System.gc
		// only requests a collection.
		background.setBackgroundResource(0);
		System.gc();
	}

}
