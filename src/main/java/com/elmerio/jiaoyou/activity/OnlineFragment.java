/*
 * Online-user list fragment with pull-to-refresh (request type 2) and load-more (type 3). Each
 * queryData call runs an OnlineRunnable on a worker thread, and results come back as EventBus
 * Messages handled on the main thread: what 510046 carries a user list in obj, what 510047 signals
 * failure, and arg1 holds the request type in both. ctime is the paging cursor: a refresh resets
 * it to 0, and each non-empty result sets it to the last user's last-login value for the next
 * load-more. The fragment registers with EventBus in onCreateView and unregisters in onDestroy.
 */
package com.elmerio.jiaoyou.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.adapter.OnlineAdapter;
import com.elmerio.jiaoyou.activity.pullrefreshListView.SimpleFooter;
import com.elmerio.jiaoyou.activity.pullrefreshListView.SimpleHeader;
import com.elmerio.jiaoyou.activity.pullrefreshListView.ZrcListView;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.advert.util.AdvertUtil;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.handler.OnlineHandler;
import com.elmerio.jiaoyou.runnable.OnlineRunnable;
import com.elmerio.jiaoyou.util.ThreadUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线列表
 */
public class OnlineFragment extends Fragment {

	private TextView tvRefresh;
	private ImageView ivRefresh;
	private OnlineAdapter adapter;
	private ZrcListView list;
	View back;
	TextView title;
	long waitTime = 2000;
	long touchTime = 0;
	/**
	 * Paging cursor sent with each request. The first request is always a refresh, which replaces
	 * this starting value with 0.
	 */
	long ctime = Long.MAX_VALUE;
	List<UserDo> mData = new ArrayList<UserDo>();
	List<AdvertsDo> adList = new ArrayList<AdvertsDo>();
	/**
	 * Stays true until the first successful load. Until then ivRefresh shows the initial spinner,
	 * and a failed refresh swaps it for the tvRefresh retry text.
	 */
	private boolean isFirst = true;
	
	public static OnlineFragment newInstance() {
		OnlineFragment f = new OnlineFragment();
		return f;
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.aus_online, container, false);
		EventBus.getDefault().register(this);
		ivRefresh = (ImageView) rootView.findViewById(R.id.ivRefresh);
		tvRefresh = (TextView) rootView.findViewById(R.id.tvRefresh);
		list = (ZrcListView)rootView.findViewById(R.id.list);
		
		SimpleHeader header_ex = new SimpleHeader(getActivity());
		header_ex.setTextColor(Color.parseColor("#fc9603"));
		header_ex.setCircleColor(Color.parseColor("#fc9603"));
		SimpleFooter footer_ex = new SimpleFooter(getActivity());
		footer_ex.setCircleColor(Color.parseColor("#fc9603"));
			
		list.setHeadable(header_ex);
		list.setFootable(footer_ex);
		list.setItemAnimForTopIn(R.anim.topitem_in);
		list.setItemAnimForBottomIn(R.anim.bottomitem_in);
		list.startLoadMore();
		
		list.setOnRefreshStartListener(new ZrcListView.OnStartListener() {

			@Override
			public void onStart() {
				//查询数据 2 代表新的刷新类型
				queryData(2);
			}
		});
		
		list.setOnLoadMoreStartListener(new ZrcListView.OnStartListener() {	
			@Override
			public void onStart() {
				//查询数据 3 代表加载更多
				queryData(3);
			}
		});

		ivRefresh.setVisibility(View.VISIBLE);
		tvRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tvRefresh.setVisibility(View.GONE);
				ivRefresh.setVisibility(View.VISIBLE);
				queryData(2);
			}
		});
		
		adapter = new OnlineAdapter(getActivity(), mData,adList);
		list.setAdapter(adapter);
		// Loads only when there is no data yet, so a recreated view reuses the users it already
		// holds.
		if (mData.size() == 0) {
			queryData(2);
		}
		return rootView;
	}
	
	private void queryData(int requestType){
		if (requestType == 2) {
			ctime = 0L;
		} 
		// Each request gets its own OnlineHandler carrying its request type and this thread's
		// looper.
		ThreadUtil.execute(new OnlineRunnable(ctime, new OnlineHandler(requestType,Looper.myLooper(),getActivity())));
	}

	/**
	 * Type 2 reports success and re-enables load-more. Type 3 only ends the load-more footer.
	 */
	public void refreshSuccess(int requestType) {
		if(isFirst) ivRefresh.setVisibility(View.GONE);
		isFirst = false;
		if(requestType == 2) {
			list.setRefreshSuccess("加载成功"); 
			// 启动加载更多。
			list.startLoadMore();
		}else if(requestType == 3){  
			list.setLoadMoreSuccess(); 
		}
	}
	
	/**
	 * A failed refresh shows the retry text only before the first success. A failed load-more
	 * stops further load-more.
	 */
	public void refreshFail(int requestType) {
		if(requestType == 2) {
			list.setRefreshFail("加载失败");
			if (isFirst){
				tvRefresh.setVisibility(View.VISIBLE);
				ivRefresh.setVisibility(View.GONE);
			}
		}else if(requestType == 3){
			list.stopLoadMore();
		}
	}

	public void onEventMainThread(Message emsg) {
		switch (emsg.what) {
			case 510046:
				ArrayList<UserDo> list = (ArrayList<UserDo>) emsg.obj;
				int requestType = emsg.arg1;
				loadingData(list, requestType);
				break;
			case 510047:
				refreshFail(emsg.arg1);
				break;
			default:
				break;
			}
	}
	
	/**
	 * 加载数据
	 * @param json2List
	 */
	public void loadingData(List<UserDo> json2List, int requestType) {
		// A null or empty result keeps the list, the ads and ctime as they were and ends the
		// request through refreshFail: a load-more finds no more, a refresh stops its spinner.
		if(json2List != null && json2List.size() != 0) {
			// A refresh replaces the list and reloads ads. A load-more only appends.
			if (requestType == 2)
				mData.clear();
			//加载广告
			if(requestType == 2) {
				// Ad exposure is reported only for a non-empty ad list, but the adapter receives
				// the list whether or not it is empty.
				adList =AdvertUtil.getInstance().getLocalFeedAD();
				if( adList !=null && adList.size() != 0){
					//通知广告部分进行曝光
				   AdvertUtil.getInstance().sendAdExport(getActivity(),adList);	
				}
			  adapter.setAD(adList);	
			}
			mData.addAll(json2List);
			adapter.notifyDataSetChanged();
			// Uses the last user as the cursor. For example, if the last user's lastLogin is 5000,
			// the next load-more sends ctime 5000.
			ctime = mData.get(mData.size() - 1).getLastLogin();
			refreshSuccess(requestType);
		} else {
			refreshFail(requestType);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	
	
}
