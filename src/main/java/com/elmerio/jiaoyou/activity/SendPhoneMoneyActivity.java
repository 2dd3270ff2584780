/*
 * Shows the phone-fee refund promotion: a countdown clock, a rules panel that swaps with the main
 * scroll view, and a list of buyers that scrolls by itself. PhoneListTask fetches the list while a
 * loading dialog is shown. refreshData loads the rows into the adapter and schedules a timer task.
 * Every 20 ms that task posts to a main-thread Handler, which scrolls the list by one pixel.
 * onDestroy cancels the timer.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.adapter.PhoneMoneyAdapter;
import com.elmerio.jiaoyou.activity.widget.CustomDigitalClock;
import com.elmerio.jiaoyou.dao.domain.PreferentialBuyDo;
import com.elmerio.jiaoyou.runnable.PhoneMoneyRunnable;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.UserService;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 套餐费返还
 */
public class SendPhoneMoneyActivity extends BaseActivity implements View.OnClickListener {
	TextView h0,h1,m0,m1,s0,s1,title,rules;
	View ll_rules;
	ListView listView ;
	ScrollView scrollView ;
	PhoneMoneyAdapter adapter;
	
	PreferentialBuyDo senphoneDo;
	Intent buy_intent ;
	
	/**
	 * The adapter is built on this same list, and refreshData refills it in place.
	 */
	List<PreferentialBuyDo> tUsers = new ArrayList<PreferentialBuyDo>();	
	/**
	 * Shared by every scroll task that refreshData schedules; onDestroy cancels them all together.
	 */
	Timer timer = new Timer();
	Handler phandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendphonemoney);
		setStatuebar(this, false);

		initView();
		initData();
		
		// Runs after initView, so the adapter and the list exist by the time refreshData is
		// reached.
		new PhoneListTask().execute();
	}

	private void initView() {
		h0 = (TextView)findViewById(R.id.h0);
		h1 = (TextView)findViewById(R.id.h1);
		m0 = (TextView)findViewById(R.id.m0);
		m1 = (TextView)findViewById(R.id.m1);
		s0 = (TextView)findViewById(R.id.s0);
		s1 = (TextView)findViewById(R.id.s1);
		title = (TextView) findViewById(R.id.title_name);
		title.setText("规则");
		
		ll_rules = (RelativeLayout)findViewById(R.id.ll_rules);
		rules = (TextView)findViewById(R.id.rules);
		
		listView = (ListView)findViewById(R.id.listview);
		
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.look_rules).setOnClickListener(this);
		findViewById(R.id.buy).setOnClickListener(this);
		
		adapter = new PhoneMoneyAdapter(this,tUsers);
		listView.setAdapter(adapter);
		
		phandler=new Handler();
	}

	private void initData() {
		rules.setText("1、参与规则：\n"+"  一次性充值满100元的用户即可参与活动\n"+"2、返还规则：\n"+"（1）每个月需累计登录12天或以上\n"+"（2）服务期满一次性返还100元话费到用户所绑定的手机号上\n"+"（3）若参加之日距离月末小于12天，则从下月开始累计登录");
		CustomDigitalClock remainTime = (CustomDigitalClock) findViewById(R.id.remainTime);
		// The six digit views (two each for hours, minutes and seconds) are handed to the clock
		// before its end time is set.
		remainTime.setTimer(h0, h1, m0, m1, s0, s1);
		long endTime = getRandomTime();
		remainTime.setEndTime(endTime);
		remainTime.setClockListener(new CustomDigitalClock.ClockListener() {
			@Override
			public void timeEnd() {
			}
			@Override
			public void remainFiveMinutes() {
			
		}
		});
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last row visible, and hands phandler
				// and this activity to PhoneMoneyRunnable on a pool thread.
				if (scrollState == SCROLL_STATE_IDLE&& view.getLastVisiblePosition() == view.getCount() - 1) {
					ThreadUtil.execute(new PhoneMoneyRunnable(phandler,SendPhoneMoneyActivity.this));
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	
	}

	public long getRandomTime(){
		long curTime = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		// Adds the time left in the hour, minute and second fields. At 10:30:20 this gives 13 h +
		// 30 min + 40 s, so the end time is 00:01:00 on the next day.
		long t23 = (23-c.get(Calendar.HOUR_OF_DAY))*60*60*1000;
		long t59 = (60-c.get(Calendar.MINUTE))*60*1000;
		long s = (60-c.get(Calendar.SECOND))*1000;
	
		return curTime+t23+t59+s;
		
	}

	@Override
	public void receiveMessage(Object msg) {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			scrollView.setVisibility(View.VISIBLE);
			ll_rules.setVisibility(View.GONE);
			break;
		case R.id.iv_back:
			finish();
			break;
			
		case R.id.buy:
			buy_intent = new Intent(this, BuyMonthActivity.class);
			buy_intent.putExtra("phonemoney", true);
			startActivity(buy_intent);
			break;
			
		case R.id.look_rules:
			ll_rules.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.GONE);
			break;
		}
	}
	
	public void refreshData(List<PreferentialBuyDo> users){
		// An empty or null result keeps the current rows and starts no scrolling; so does a result
		// that comes after the screen was left, whose timer onDestroy has cancelled.
		if(users!= null && users.size()>0 && !isFinishing()){
			tUsers.clear();
			tUsers.addAll(users);
			adapter.setData(tUsers);
			adapter.notifyDataSetChanged();
			
			// Jumps back to the first row before the automatic scrolling starts.
			listView.setSelection(0);
			
			// The first run comes after 20 ms and repeats every 20 ms; each call adds one more
			// task to the same timer.
			timer.schedule(new TimeTaskScroll(), 20, 20);
		}
	}
	
	class TimeTaskScroll extends TimerTask {
		public TimeTaskScroll() {

		}
		@Override
		public void run() {
			// run executes on the Timer's thread, so the scroll is posted to the handler rather
			// than made directly.
			Message msg = handler.obtainMessage();
			handler.sendMessage(msg);
		}

		/**
		 * Created when the task is constructed. refreshData runs from onPostExecute on the main
		 * thread, so handleMessage also runs there and can touch the ListView.
		 */
		private Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				listView.smoothScrollBy(1, 0);
				
			}

		};
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press closes the screen, not only Back.
		finish();
		return super.onKeyDown(keyCode, event);
	}
	
	
	class PhoneListTask extends AsyncTask<Void, Integer, AusResultDo> {
		@Override
		protected AusResultDo doInBackground(Void... params) {
			return UserService.getInstance().sendphonelist();
		}

		@Override
		protected void onPostExecute(AusResultDo result) {
			super.onPostExecute(result);
			dismissLoadingDialog();

			// On a null or error result the list stays empty; the loading dialog is dismissed
			// either way.
			if (null == result || result.isError())
				return;

			// The result payload is turned into a string and parsed as a JSON array of
			// PreferentialBuyDo.
			List<PreferentialBuyDo> tmpUsers = JsonUtil.Json2List(result.getResut().toString(),PreferentialBuyDo.class);
			refreshData(tmpUsers);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("加载中...");
		}
	}

}
