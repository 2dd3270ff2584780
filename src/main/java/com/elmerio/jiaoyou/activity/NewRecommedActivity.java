/*
 * Shows recommended users in a three-column grid with pull-to-refresh and load-more, and hides the
 * VIP purchase area for VIP users. onCreate builds the views, then initData seeds the grid from
 * the page-0 recommend cache and calls load(false). Fresh cached data is shown directly; otherwise
 * a RecommendV2Runnable fetches page 0 on a worker thread. The two RecommendV2Handler instances
 * both hold this activity, and the results arrive through refresh (first page) and nextPage
 * (appended pages), which redraw the adapter and stop the matching spinner.
 */
package com.elmerio.jiaoyou.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.adapter.NewRecommedAdpter;
import com.elmerio.jiaoyou.activity.view.SwipeRefreshLayout;
import com.elmerio.jiaoyou.activity.widget.dialog.RecommedVIPDialog;
import com.elmerio.jiaoyou.dao.RecommendDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.handler.RecommendV2Handler;
import com.elmerio.jiaoyou.runnable.RecommendV2Runnable;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;
import com.elmerio.jiaoyou.util.VipUtil;

import java.util.ArrayList;
import java.util.List;

public class NewRecommedActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener{
	View back;
	TextView title;
	Button recommed_buy_vip;
	GridView gridView;
	List<UserDo> data;
	NewRecommedAdpter adapter;
	RecommendV2Handler handler,loadmoreHandler;
	RecommendDao recommendDao;
	PropertiesUtil prop;
	SwipeRefreshLayout mSwipeLayout;
	/**
	 * Page index for load-more. refresh sets it back to 0, and onLoad increments it before each
	 * request.
	 */
	int pg = 0;
	volatile Boolean loading = false;
	RecommedVIPDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mmqa_vip);
		setStatuebar(this, true);
		initView();
		initData();
		if(VipUtil.isVipUser(F.user.getVip())){
			findViewById(R.id.vip_layout).setVisibility(View.GONE);
		}
	}

	@SuppressLint("ResourceAsColor") 
	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		back = (View) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				NewRecommedActivity.this.finish();
			}
		});
		recommed_buy_vip = (Button) findViewById(R.id.recommed_buy_vip);
		mSwipeLayout = (SwipeRefreshLayout) this
				.findViewById(R.id.mSwipeRefreshLayout);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		mSwipeLayout.setColor(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setLoadNoFull(false);
		gridView = (GridView) findViewById(R.id.recommed);
		gridView.setNumColumns(3);
	}

	private void initData() {
		title.setText("会员俱乐部");
		back.setVisibility(View.VISIBLE);
		dialog = new RecommedVIPDialog(NewRecommedActivity.this);
		recommed_buy_vip.setOnClickListener(this);
		prop = PropertiesUtil.getInstance();
		recommendDao = new RecommendDao(this);
		// The two handlers differ only in their flag, false here and true for load-more. Both are
		// bound to the looper of the thread running onCreate, so their work runs on the UI thread.
		handler = new RecommendV2Handler(Looper.myLooper(), this,false);
		loadmoreHandler = new RecommendV2Handler(Looper.myLooper(), this,true);
		// pg is still 0 here, so this reads the cached first page. A null cache becomes an empty
		// list, which keeps the later addAll in nextPage and the size check in load working.
		data = recommendDao.getRecommendCache(pg);
		if (data == null)
			data = new ArrayList<UserDo>();
		adapter = new NewRecommedAdpter(this);
		adapter.setData(data);
		gridView.setAlwaysDrawnWithCacheEnabled(true);
		gridView.setDrawingCacheEnabled(true);
		gridView.setAdapter(adapter);
		load(false);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * With force false, the cached list is reused when the saved cache time is under 48 hours old
	 * and the list is non-empty. Integer division floors the elapsed days: 47 hours gives 1, so
	 * the cache is kept; 48 hours gives 2, so page 0 is fetched. A missing time (0) always
	 * fetches.
	 */
	private void load(boolean force) {
		if (!force) {
			long oldTime = prop.getLong(
					PropertiesUtil.SpKey.recommendCacheTime, 0);
			if (oldTime > 0
					&& (System.currentTimeMillis() - oldTime) / 1000 / 60 / 60 / 24 <= 1
					&& data != null && data.size() > 0) {
				adapter.setData(data);
				adapter.notifyDataSetChanged();
				resetList(1);
				return;
			}
		}
		ThreadUtil.execute(new RecommendV2Runnable(handler, 0));
	}
	
	/**
	 * State 1 ends the pull-to-refresh spinner and state 2 ends the load-more spinner. Any other
	 * value does nothing.
	 */
	public void resetList(int state) {
		switch (state) {
		case 1:
			mSwipeLayout.setRefreshing(false);
			break;
		case 2:
			mSwipeLayout.setLoading(false);
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		load(true);
	}
	  
	@Override
	public void onLoad() {
		// The pre-increment means the first load-more after a refresh asks for page 1, not page 0
		// again.
		ThreadUtil.execute(new RecommendV2Runnable(loadmoreHandler, ++pg));
	}
	 
	/**
	 * A null result is ignored entirely, so the refresh spinner is left running. A non-null result
	 * stamps the cache time that load(false) checks, resets paging, and keeps its own copy in data
	 * so that nextPage can append to it.
	 */
	public void refresh(List<UserDo> newData) {
		if (newData != null) {
			prop.setLong(PropertiesUtil.SpKey.recommendCacheTime, System.currentTimeMillis());
			pg = 0;
			data = new ArrayList<UserDo>(newData);
			adapter.setData(newData);
			mSwipeLayout.setRefreshing(false);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A null page is treated as empty, so the load-more spinner still stops and the list stays
	 * unchanged.
	 */
	public void nextPage(List<UserDo> nextData) {
		if(nextData == null)
			nextData = new ArrayList<UserDo>();
		data.addAll(nextData);
		adapter.setData(data);
		mSwipeLayout.setLoading(false);
		adapter.notifyDataSetChanged(); 
		loading = false;
	}
	
	@Override
	public void receiveMessage(Object message) {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recommed_buy_vip:
			dialog.showDialog();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
