/*
 * Service screen: by default it lists four purchase entries, each starting its own buy activity.
 * When started with the `buyActivity_more` extra set to true, it hides those entries and shows
 * report, logout, version and game entries instead. Users who are not SVIP also see a countdown
 * clock that ends around the coming midnight. Logout wipes the local user data and returns to
 * login.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.CustomDigitalClock;
import com.elmerio.jiaoyou.dao.ChatDao;
import com.elmerio.jiaoyou.dao.RecommendDao;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.UserPhotoDao;
import com.elmerio.jiaoyou.dao.UserWantDao;
import com.elmerio.jiaoyou.socket.SocketManager;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.VipUtil;

import java.util.Calendar;

public class BuyActivity extends BaseActivity implements View.OnClickListener {

	View back; 
	TextView title;
	RelativeLayout rl1, rl2, rl3, rl4,fun9,fun10,fun_version,fun_game;
	boolean buyActivity_more = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_buy);
		setStatuebar(this, true);
		buyActivity_more=getIntent().getBooleanExtra("buyActivity_more", false);
		initView();
		initData();
		// Runs after initView, because the layout fields must already be looked up.
		if(buyActivity_more==true){
			rl1.setVisibility(View.GONE);
			rl2.setVisibility(View.GONE);
			rl3.setVisibility(View.GONE);
			rl4.setVisibility(View.GONE);
			fun9.setVisibility(View.VISIBLE);
			fun10.setVisibility(View.VISIBLE);
			fun_version.setVisibility(View.VISIBLE);
			fun_game.setVisibility(View.VISIBLE);
		}
	}

	
	private void initView() {
		back = findViewById(R.id.back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title_name);
		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl3 = (RelativeLayout) findViewById(R.id.rl3);
		rl4 = (RelativeLayout) findViewById(R.id.rl4);
		fun10 = (RelativeLayout) findViewById(R.id.fun10);
		fun9 = (RelativeLayout) findViewById(R.id.fun9);
		fun_version = (RelativeLayout) findViewById(R.id.fun_version);
		fun_game = (RelativeLayout) findViewById(R.id.fun_game);
	}

	private void initData() {
		title.setText("服务");
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);
		fun9.setOnClickListener(this);
		fun10.setOnClickListener(this);
		fun_version.setOnClickListener(this);
		fun_game.setOnClickListener(this);
		
		CustomDigitalClock remainTime = (CustomDigitalClock)findViewById(R.id.remainTime);
		// Relies on F.user being set, which BaseActivity.onCreate ensures by loading it from
		// storage. Both clock callbacks are empty, so reaching the end time triggers nothing here.
		if(!VipUtil.isSvipUser(F.user.getVip())){
			remainTime.setVisibility(View.VISIBLE);
			remainTime.setEndTime(getRandomTime());
			remainTime.setClockListener(new CustomDigitalClock.ClockListener(){

				@Override
				public void timeEnd() {
					
				}

				@Override
				public void remainFiveMinutes() {
					
				}});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void receiveMessage(Object msg) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.fun9:
			Intent intent9 = new Intent(this, ReportActivity.class);  
			startActivity(intent9);
			break;
		case R.id.fun10:
			showConfirmDialog(null, "请确保已记住账号密码\n再继续此操作", "确认注销", null, new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Clears every local table, the saved search option and the shared user.
					// LoginActivity is started before clearAll: the launch is asynchronous, so the
					// login screen is created after the cache is emptied and is not finished with
					// the others.
					dismissDialog();
					new UserDao(BuyActivity.this).clear();
					new UserPhotoDao(BuyActivity.this).clear();
					new UserWantDao(BuyActivity.this).clear();
					new ChatDao(BuyActivity.this).clear();
					new RecommendDao(BuyActivity.this).clearRecommendCache();
					PropertiesUtil.getInstance().remove(PropertiesUtil.SpKey.searchOption);
					F.user = null;
					Intent intent10 = new Intent(BuyActivity.this, LoginActivity.class);
					BuyActivity.this.startActivity(intent10);
					BaseActivity.clearAll();
					SocketManager.getInstance().stop();
				}
			});
			break;
		case R.id.rl1:
			Intent intent = new Intent(this, BuyMonthActivity.class);
			startActivity(intent);
			break;
		case R.id.rl2:
			intent = new Intent(this, BuyCoinActivity.class);
			startActivity(intent);
			break;
		case R.id.rl3:
			intent = new Intent(this, BuyVipActivity.class);
			startActivity(intent);
			break;
		case R.id.rl4:
			intent = new Intent(this, BuySvipActivity.class);
			startActivity(intent);
			break;
		case R.id.fun_game:
			Intent intent_download = new Intent(this, WebViewActivity.class);
			intent_download.putExtra("title", "游戏推荐");
			// The current user's uid is put into the query so the web page can tell which user
			// opened it.
			intent_download.putExtra("url", "http://portal.example/res/web/aus_wap?uid="+F.user.getUid() + "&state=2");
			startActivity(intent_download);
			break;
		case R.id.fun_version:
			Intent intent_version = new Intent(this, VersonInfoActivity.class);  
			startActivity(intent_version);
			break;
		}
	}
	
	/**
	 * Adds the time left in the day to now. At 22:30:15, hour = 1, minute = 30 and second = 45, so
	 * 1h30m45s is added and the end lands at 00:01:00 the next day. The largest term,
	 * 23*60*60*1000, still fits in an int.
	 */
	public long getRandomTime(){ 
		long curTime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		int hour = 23 - calendar.get(Calendar.HOUR_OF_DAY);
		int minute = 60 - calendar.get(Calendar.MINUTE);
		int second = 60 - calendar.get(Calendar.SECOND);
		
		return curTime + hour*60*60*1000 + minute*60*1000 + second*1000;
	}
}
