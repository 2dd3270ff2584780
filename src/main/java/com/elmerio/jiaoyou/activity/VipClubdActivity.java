/*
 * Shows recommended users in a three-column grid with pull-down refresh and pull-up paging, and
 * hides the VIP purchase banner for users who already hold VIP. Loading runs through ThreadUtil as
 * a RecommendV2Runnable carrying a RecommendV2Handler bound to the calling thread's looper. The
 * first load asks for page 0, and each pull-up increments pg before asking. refresh replaces the
 * list and resets pg, nextPage appends to it, and resetList only stops the spinners. The back key
 * asks for confirmation before stopping the socket connection and exiting the process.
 */
package com.elmerio.jiaoyou.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.adapter.TagUserAdapter;
import com.elmerio.jiaoyou.activity.view.SwipeRefreshLayout;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.handler.RecommendV2Handler;
import com.elmerio.jiaoyou.runnable.RecommendV2Runnable;
import com.elmerio.jiaoyou.socket.SocketManager;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;
import com.elmerio.jiaoyou.util.VipUtil;

import java.util.ArrayList;
import java.util.List;

public class VipClubdActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,SwipeRefreshLayout.OnLoadListener {
	Button recommed_buy_vip;
	GridView gridView;
	TextView title;
	View back;
	TagUserAdapter adapter;
	SwipeRefreshLayout mSwipeLayout;// 下拉控件
	PropertiesUtil prop;
	/**
	 * Page number of the last pull-up request; refresh resets it to 0 and onLoad pre-increments
	 * it, so the first pull-up after a refresh requests page 1.
	 */
	int pg=0;
	volatile Boolean loading = false;
	List<UserDo> data;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.aus_recommend);
        setStatuebar(this, true);
		// initView must run before initData, which uses the views that initView looks up.
		initView();
		initData();
		findViewById(R.id.title).setVisibility(View.GONE);
		if(VipUtil.isVipUser(F.user.getVip())){
			findViewById(R.id.vip_layout).setVisibility(View.GONE);
		}
	}
	@SuppressLint({ "ResourceAsColor", "InlinedApi" })
	private void initView() { 
		recommed_buy_vip=(Button) findViewById(R.id.recommed_buy_vip);
		title=(TextView) findViewById(R.id.title_name);
		back=findViewById(R.id.back);
		mSwipeLayout = (SwipeRefreshLayout) this.findViewById(R.id.mSwipeRefreshLayout);
		mSwipeLayout.setOnRefreshListener(this);
		mSwipeLayout.setOnLoadListener(this);
		mSwipeLayout.setColor(android.R.color.holo_blue_bright,android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		mSwipeLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
		mSwipeLayout.setLoadNoFull(false);
		gridView=(GridView) findViewById(R.id.recommed);
		gridView.setNumColumns(3);
	}
	private void initData() {
		title.setText("推荐");
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		recommed_buy_vip.setOnClickListener(this);
		prop = PropertiesUtil.getInstance();
		// Kept non-null so nextPage can call addAll on it.
		if (this.data == null)
			this.data = new ArrayList<UserDo>();
		adapter = new TagUserAdapter(this);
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

	private void load(boolean refresh)
    {
        // The handler is bound to the looper of the calling thread, which is the UI thread when
        // reached from onCreate. The false flag and page 0 form the first-page request that
        // onRefresh also makes.
        ThreadUtil.execute(
        		new RecommendV2Runnable(new RecommendV2Handler(Looper.myLooper(), this, false), 0));
    }
	
	/**
	 * pullwhat 1 stops the pull-down spinner, 2 stops the pull-up spinner, and any other value
	 * does nothing.
	 */
	public void resetList(int pullwhat) {
		switch (pullwhat) {
		case 1:
			mSwipeLayout.setRefreshing(false);
			break;
		case 2:
			mSwipeLayout.setLoading(false);
			break;
		}
	}
	
	public void refresh(List<UserDo> list)
    {
        // A null list is ignored, which leaves the refresh spinner running and the grid unchanged.
        if (list != null)
        {
        	prop.setLong(PropertiesUtil.SpKey.recommendCacheTime, System.currentTimeMillis());
        	pg=0;
            // data becomes a copy of list while the adapter is given list itself; a later nextPage
            // appends to the copy and rebinds the adapter to it, so the grid then shows the
            // refreshed items plus the new page.
            this.data = new ArrayList<UserDo>(list);
	        adapter.setData(list);
	        mSwipeLayout.setRefreshing(false);
	        adapter.notifyDataSetChanged();
        }
    }
	
	public void nextPage(List<UserDo> list)
    {
        // A null page is treated as empty, so the spinner and the loading flag are still cleared.
        if (list == null)
        {
            list = new ArrayList<UserDo>();
        }
        this.data.addAll(list);
        adapter.setData(data);
        mSwipeLayout.setLoading(false);
        adapter.notifyDataSetChanged();
        loading = false;
    }
	
	@Override
	public void receiveMessage(Object message) {
		
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// The back view finishes only this activity, unlike the back key, which offers to exit the
		// whole app.
		case R.id.back:
			finish();
			break;
		case R.id.recommed_buy_vip:{
			Intent intent = new Intent(mBaseContext,BuyMonthActivity.class);
			startActivity(intent);
			
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onLoad() {
		// ++pg advances the page before the request is built; the true flag separates this request
		// from the page-0 loads, which pass false.
		ThreadUtil.execute(
				new RecommendV2Runnable(new RecommendV2Handler(Looper.myLooper(), this, true), ++pg));
	}

	@Override
	public void onRefresh() {
		load(true);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

	    Log.d(MainActivity.class.getSimpleName(), "keydown:" + keyCode);
	    
	    switch (keyCode) {
		    case KeyEvent.KEYCODE_BACK: {
		    	// 按下按键时
		    	Log.d(MainActivity.class.getSimpleName(), "按下返回键");
				// Confirming stops the SocketManager connection and ends the process with
				// System.exit(0).
				showConfirmDialog(null, getString(R.string.exit_app), null, null, new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						SocketManager.getInstance().stop();
						System.exit(0);
					}
				}, getParent());
	    		// Returning true consumes the back key so default handling does not finish the
	    		// activity.
	    		return true;
	    	}
	    	
			default: {
				break;
			}
		}
	    
	    return false;
	}
}
