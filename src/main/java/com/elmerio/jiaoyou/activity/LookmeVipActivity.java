/*
 * Lists who viewed the current user in a pull-to-refresh ListView, paged by last-login time. The
 * time field is the paging cursor: onCreate and header refresh reset it to Long.MAX_VALUE and
 * start a LookmeRunnable with third argument true. A footer pull sends the current cursor with
 * false, and each runnable reports to handler. refresh replaces the shown list with a first page
 * and nextPage appends one; both drop users of the current user's own sex and move the cursor to
 * the last unfiltered entry's lastLogin.
 */
package com.elmerio.jiaoyou.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.adapter.LookmeVipAdapter;
import com.elmerio.jiaoyou.activity.pullrefresh.PullToRefreshView;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.handler.LookmeVipHandler;
import com.elmerio.jiaoyou.runnable.LookmeRunnable;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 谁看过我-vip 列表
 */
public class LookmeVipActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	TextView title, option;
	View back;
	PullToRefreshView mPullToRefreshView;
	ListView list;
	LookmeVipHandler handler;
	LookmeVipAdapter adapter;
	PropertiesUtil prop;
	List<UserDo> data;
	/**
	 * Long.MAX_VALUE is the starting cursor used for every first-page request.
	 */
	long time = Long.MAX_VALUE;
	/**
	 * Set true when a page arrives empty and false when one has entries.
	 */
	boolean nomore = false;
	LinearLayout ll_nodata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lookme_vips);
		setStatuebar(this, true); 
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.bottom_view).setVisibility(View.GONE);
		findViewById(R.id.title).setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.title_name);
		back = findViewById(R.id.back);
		list = (ListView) findViewById(R.id.list);
		option = (TextView) findViewById(R.id.more);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
		mPullToRefreshView.setOnFooterRefreshListener(this);
	}

	@SuppressLint("InlinedApi")
	private void initData() {
		title.setText("谁看过我");
		option.setVisibility(View.GONE); 
		back.setOnClickListener(this); 

		prop = PropertiesUtil.getInstance();
		handler = new LookmeVipHandler(Looper.myLooper(), this);
		data = new ArrayList<UserDo>();
		adapter = new LookmeVipAdapter(this, data);
		list.setDividerHeight(0);
		list.setCacheColorHint(0);
		list.setAdapter(adapter);

		// The adapter is attached before the first request starts, so a page that comes back has a
		// list to fill.
		ThreadUtil.execute(new LookmeRunnable(time, true, true, handler));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void receiveMessage(Object msg) {
	}

	/**
	 * 重置刷新列表</br>
	 * 
	 * @param how
	 *            加载更多还是刷新，1、刷新，2、加载更多
	 * */
	public void resetList(int how) {
		// Values 1 and 2 end the header or footer spinner; any other value is ignored.
		switch (how) {
		case 1:
			mPullToRefreshView.onHeaderRefreshComplete();
			break;
		case 2:
			mPullToRefreshView.onFooterRefreshComplete();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取数据<br/>
	 * */
	public void refresh(List<UserDo> dat) {// 刷新时调用,获取第一页
		// On a null or empty first page the adapter gets a fresh empty list while data is cleared,
		// the no-data view shows and nomore is set.
		if (dat == null || dat.size() == 0) {
			dat = new ArrayList<UserDo>();
			data.clear();
			adapter.setData(dat);
			adapter.notifyDataSetChanged();
			ll_nodata.setVisibility(View.VISIBLE);
			nomore = true;
		} else {
			// data keeps an unfiltered copy, while dat itself is filtered and shown; later pages
			// are appended to that unfiltered copy.
			data = new ArrayList<UserDo>(dat);
			for (int i = 0; i < dat.size(); i++) {
				if (dat.get(i).getSex() == F.user.getSex()) {
					dat.remove(i); 
					i--;
				}
			}
			if (data.size() > 0) {
				// The cursor comes from the unfiltered page, as in nextPage, so a page of only
				// same-sex users still moves it on.
				time = data.get(data.size() - 1).getLastLogin();
			}
			adapter.setData(dat);
			adapter.notifyDataSetChanged(); 
			ll_nodata.setVisibility(View.GONE);
			nomore = false;
		}
		// The header spinner ends on both branches.
		mPullToRefreshView.onHeaderRefreshComplete();
		
	}

	public void nextPage(List<UserDo> nextData) {// 设置下一页
		if (nextData == null || nextData.size() == 0) {
			nextData = new ArrayList<UserDo>();
			nomore = true;
		} else {

			nomore = false;
			// The cursor takes the last entry before filtering, so a page with lastLogin 900, 800,
			// 700 makes the next request send 700.
			time = nextData.get(nextData.size() - 1).getLastLogin();
		}
		// Appending and then filtering all of data removes same-sex users from both the new page
		// and the unfiltered first page, and the adapter then shows data itself.
		data.addAll(nextData);
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getSex() == F.user.getSex()) {
				data.remove(i);
				i--;
			}
		}
		adapter.setData(data);
		adapter.notifyDataSetChanged();
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		Log.d("LookmeVipActivity", "loading more");
		// Sends the current cursor with false as third argument; time changes only when nextPage
		// receives a non-empty page.
		ThreadUtil.execute(new LookmeRunnable(time, true, false, handler));

	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Resetting the cursor restarts paging from the first page.
		time = Long.MAX_VALUE;
		ThreadUtil.execute(new LookmeRunnable(time, true, true, handler));
	}
}
