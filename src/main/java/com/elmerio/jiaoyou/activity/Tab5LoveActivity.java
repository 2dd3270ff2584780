/*
 * Shows a pull-to-refresh list of matchmaking posts, limited to posters whose sex differs from the
 * signed-in user's, with feed ads mixed in, and sends SVIP users to the post editor. initData
 * fills data from the local cache, then starts a LoveTreeLoadRunnable on a background thread with
 * the handler. A fetched list is applied by reload, which replaces data, or by loadmore, which
 * appends to it, and resetList stops the swipe indicators. Paging takes the utime of the last row
 * fetched, shown or filtered out, as the next cursor.
 */
package com.elmerio.jiaoyou.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.adapter.NewLoveTreeAdapter;
import com.elmerio.jiaoyou.activity.view.SwipeRefreshLayout;
import com.elmerio.jiaoyou.activity.widget.AlertDialog;
import com.elmerio.jiaoyou.activity.widget.PagedView;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.advert.util.AdvertUtil;
import com.elmerio.jiaoyou.dao.LoveTreeDao;
import com.elmerio.jiaoyou.dao.domain.LoveTreeDo;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.handler.LoveTreeHandler;
import com.elmerio.jiaoyou.runnable.LoveTreeLoadRunnable;
import com.elmerio.jiaoyou.util.DialogUtil;
import com.elmerio.jiaoyou.util.NetworkUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;
import com.elmerio.jiaoyou.util.VipUtil;

import java.util.ArrayList;
import java.util.List;

public class Tab5LoveActivity extends BaseActivity implements View.OnClickListener,
		SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadListener {

	View back;
	ListView listView;
	NewLoveTreeAdapter sectionedAdapter;
	TextView title;
	TextView more;
	LayoutInflater lf;
	ImageView face;
	PagedView rdUserInfoPanel;
	String tmpUri = null;
	String finalUri = null;
	// 列表区域
	List<LoveTreeDo> data; // 全部数据

	LoveTreeDao loveTreeDao;
	LoveTreeHandler handler;
	List<UserDo> testUserDoList;

	/**
	 * Time cursor: Long.MAX_VALUE for the cache query and after a reload, then the utime of the
	 * last fetched row.
	 */
	long time = 0;

	private List<AdvertsDo> adList = new ArrayList<AdvertsDo>();

	SwipeRefreshLayout mSwipeLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_love);
		setStatuebar(this, true);
		// initView must run first, because it creates sectionedAdapter and the title views that
		// initData and reload use.
		initView();
		initData();
	}

	private void initView() {
		// 标题栏
		title = (TextView) findViewById(R.id.title_name);
		back = findViewById(R.id.back);
		more = (TextView) findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		more.setText("征婚");
		// 列表
		sectionedAdapter = new NewLoveTreeAdapter(this);
		listView = (ListView) findViewById(R.id.list);
		listView.setDividerHeight(0);
		listView.setCacheColorHint(0);
		more.setOnClickListener(this);

	}

	@SuppressLint({"ResourceAsColor", "InlinedApi"})
	@SuppressWarnings("deprecation")
	private void initData() {
		// 标题栏
		title.setText("相亲");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.mSwipeRefreshLayout);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		mSwipeLayout.setColor(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setLoadNoFull(false);

		// 获取相亲列表
		time = Long.MAX_VALUE;
		// 获取相亲列表缓存数据
		loveTreeDao = new LoveTreeDao(this);
		// Built on the looper of the thread running onCreate, the main thread, so messages sent to
		// it are handled there.
		handler = new LoveTreeHandler(Looper.myLooper(), this);
		// Cached rows go into data but not onto the adapter, which is attached only in reload;
		// until then they only supply the cursor for load. A null cache becomes an empty list.
		data = loveTreeDao.getLoveTreeCache(time);
		if (data == null) {
			data = new ArrayList<LoveTreeDo>();
		}
		// 从服务加载数据
		refresh();
	}

	/**
	 * When filtering leaves nothing, for example when every row has the user's own sex, the
	 * current data and list stay unchanged.
	 */
	public void reload(List<LoveTreeDo> list) {
		if (this.screenList(list).size() != 0) {
			data = new ArrayList<LoveTreeDo>(this.screenList(list));
			time = Long.MAX_VALUE;
			addAd();
				sectionedAdapter.setData(data);
				// 刷新适配器
				sectionedAdapter.notifyDataSetChanged();
				// 关联ListView适配器
				listView.setAdapter(sectionedAdapter);
		}

	}

	private void addAd(){
		// 信息流广告
		adList = AdvertUtil.getInstance().getLocalFeedAD();
		// Needs at least one ad and one row. With fewer than four rows only the first ad is used:
		// 3 rows and 5 ads give 1 ad, while 4 rows give all 5. The ads are reported through
		// sendAdExport before the adapter gets them.
		if (adList != null && adList.size() != 0 && data.size() != 0) {
			List<AdvertsDo> showList = new ArrayList<AdvertsDo>();
			if(data.size() < 4){
				showList.add(adList.get(0));
			}else{
				showList = adList;
			}
			AdvertUtil.getInstance().sendAdExport(this, showList);
			sectionedAdapter.setAD(showList);
		}
	}

	private void refresh() {
		// Uses Long.MAX_VALUE and true, whereas load passes the last row's utime and false.
		ThreadUtil.execute(new LoveTreeLoadRunnable(Long.MAX_VALUE, true, handler));
	}

	private void load(boolean force) {
		// No request while data is empty, since there is no last row to page from. Example: if the
		// last row has utime 1500, the request passes 1500 and false; time is lower when a page
		// fetched after that row held only posts of the user's own sex.
		if (data != null && data.size() != 0) {
			time = Math.min(time, data.get(data.size() - 1).getUtime());
			Log.d("TAG", "LoadLoveTreeData");
			ThreadUtil.execute(new LoveTreeLoadRunnable(time, false, handler));
		}

	}


	/**
	 * Mode 1 stops the refresh indicator and mode 2 the loading indicator; other values do
	 * nothing.
	 */
	public void resetList(int mode) {
		switch (mode) {
		case 1:
			mSwipeLayout.setRefreshing(false);
			break;
		case 2:
			mSwipeLayout.setLoading(false);
		default:
			break;
		}
	}

	/**
	 * Always stops the loading indicator first. A null list changes nothing; any other list, even
	 * an empty one, is filtered and appended. Ads are not recomputed here.
	 */
	public void loadmore(List<LoveTreeDo> list) {
		resetList(2);
		if (list == null)
			new ArrayList<LoveTreeDo>();
		else if (list.size() >= 0) {
			if (list.size() > 0)
				time = list.get(list.size() - 1).getUtime();
			data.addAll(screenList(list));
			sectionedAdapter.setData(data);
			// 刷新适配器
			sectionedAdapter.notifyDataSetChanged();
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		NetworkUtil.NetState netState = NetworkUtil.CheckNetworkState(this);
		if (netState == NetworkUtil.NetState.NONE) {
			DialogUtil.newAlertDialog(this, "网络连接异常,请确认您已经连入互联网");
		}
	}

	@Override
	public void receiveMessage(Object o) {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			// Request code 0 is the one used to open PostEditActivity in onClick; result code 1
			// shows the pending-review notice.
			if (resultCode == 1) {
				new AlertDialog(this).builder().setTitle("温馨提示")
						.setMsg("您的征友帖子已提交审核，请耐心等待")
						.setNegativeButton("确定", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissLoveTreeDialog();
							}
						}).show();
			}
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.more:
			// Non-SVIP users get a dialog that leads to BuySvipActivity, and the break skips
			// opening the editor.
			if (!VipUtil.isSvipUser(F.user.getVip())) {
				new AlertDialog(this)
						.builder()
						.setTitle("温馨提示")
						.setMsg("成为SVIP用户即可发表相亲征婚，触达全网单身异性")
						.setNegativeButton("开通SVIP", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent goBuy = new Intent(
										Tab5LoveActivity.this,
										BuySvipActivity.class);
								Tab5LoveActivity.this.startActivity(goBuy);
								dismissLoveTreeDialog();
							}
						}).show();
				break;
			}
			Intent goPersonalEdit = new Intent(this,
					PostEditActivity.class);
			startActivityForResult(goPersonalEdit, 0);
		default:
			break;
		}
	}


	/**
	 * Example: with the user's sex 1 and rows of sexes 1, 2 and 2, two rows remain. An empty list
	 * is returned as the same instance; a non-empty one is returned as a new list.
	 */
	public List<LoveTreeDo> screenList(List<LoveTreeDo> List) {
		if (List.size() != 0) {
			List<LoveTreeDo> buffer = new ArrayList<LoveTreeDo>();
			for (LoveTreeDo user : List) {
				if (user.getUser().getSex() != F.user.getSex()) {
					buffer.add(user);
				}
			}
			List = buffer;
		}
		return List;
	}

	@Override
	public void onLoad() {
		// 加载更多
		load(false);
	}

	@Override
	public void onRefresh() {
		// 下拉刷新
		this.refresh();
	}

	public void refreshVipInfo(Integer vip, Integer coin) {
		
	}

}
