/*
 * Top-level recommendation screen that embeds three child activities (the love list, the VIP club
 * and phone exchange) as ViewPager pages through a LocalActivityManager. Three text tabs change
 * color to follow the selected page. The tabs and setTabColor move the pager, and onPageSelected
 * recolors the tabs. The back key is consumed and, once confirmed, stops SocketManager and ends
 * the process.
 */
package com.elmerio.jiaoyou.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.adapter.ViewPaperAdapter;
import com.elmerio.jiaoyou.socket.SocketManager;

import java.util.ArrayList;
import java.util.List;

public class TabRecommedActivity extends BaseActivity implements
		View.OnClickListener {
	private List<View> views = new ArrayList<View>();
	private LocalActivityManager manager = null;
	private TextView tab1, tab2, tab3;
	private TextView title;// 标题栏

	private ViewPager radio_view_pager;
	/**
	 * Created along with the activity on the main thread, so setTabColor can be called from any
	 * thread.
	 */
	Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_remain);
		setStatuebar(this, true);
		// Must exist and receive the saved state before initView, which starts the child
		// activities.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		// 初始化页面
		this.initView();
		this.initData();
	}


	@Override
	protected void onResume() {
		super.onResume();
		manager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.dispatchDestroy(isFinishing());
	}

	private void initView() {
		// 标题栏
		title = (TextView) findViewById(R.id.title_name);
		tab1 = (TextView) findViewById(R.id.tab1);
		tab2 = (TextView) findViewById(R.id.tab2);
		tab3 = (TextView) findViewById(R.id.tab3);
		radio_view_pager = (ViewPager) findViewById(R.id.radio_view_pager);
		// Clears any views the layout placed in the pager before the adapter supplies the pages.
		radio_view_pager.removeAllViews();
		Intent news = new Intent(mBaseContext, Tab5LoveActivity.class);
		// Page order fixes the indices used by setCurrentTip and onClick: 0 is love, 1 is VipClub
		// and 2 is exchangePhone.
		views.add(this.getView("love", news));
		Intent test = new Intent(mBaseContext, VipClubdActivity.class);
		views.add(this.getView("VipClub", test));
		Intent exchange = new Intent(mBaseContext, ExchangePhoneActivity.class);
		views.add(this.getView("exchangePhone", exchange));
		radio_view_pager.setAdapter(new ViewPaperAdapter(views));
		//选中的事件监听
		radio_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageSelected(int arg0) {
				setCurrentTip(arg0);
			}
		});
		tab1.setOnClickListener(this);
		tab2.setOnClickListener(this);
		tab3.setOnClickListener(this);
	}
	
	/**
	 * Index pre gets recommed_text_color_p and the other tabs recommed_text_color_n; other values
	 * leave the colors unchanged.
	 */
	private void setCurrentTip(int pre){
		switch (pre) {
		case 0:
			tab1.setTextColor(getResources().getColor(R.color.recommed_text_color_p));
			tab2.setTextColor(getResources().getColor(R.color.recommed_text_color_n));
			tab3.setTextColor(getResources().getColor(R.color.recommed_text_color_n));
			break;
		case 1:
			tab1.setTextColor(getResources().getColor(R.color.recommed_text_color_n));
			tab2.setTextColor(getResources().getColor(R.color.recommed_text_color_p));
			tab3.setTextColor(getResources().getColor(R.color.recommed_text_color_n));
			break;
		case 2:
			tab1.setTextColor(getResources().getColor(R.color.recommed_text_color_n));
			tab2.setTextColor(getResources().getColor(R.color.recommed_text_color_n));
			tab3.setTextColor(getResources().getColor(R.color.recommed_text_color_p));
			break;
		default:
			break;
		}
	}

	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}

	private void initData() {
		// The back button is hidden; leaving goes through the exit dialog in onKeyDown.
		findViewById(R.id.back).setVisibility(View.GONE);
		// 标题栏
		title.setText("推荐");
	}

	public void setTabColor(final int index) {
		// Only moves the pager; tab colors follow from onPageSelected.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				radio_view_pager.setCurrentItem(index);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tab1:
			// Colors are set right away, and again by onPageSelected when the page changes.
			this.setCurrentTip(0);
			radio_view_pager.setCurrentItem(0);
			break;
		case R.id.tab2:
			this.setCurrentTip(1);
			radio_view_pager.setCurrentItem(1);
			break;
		case R.id.tab3:
			this.setCurrentTip(2);
			radio_view_pager.setCurrentItem(2);
			break;
		}
	}

	@Override
	public void receiveMessage(Object o) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("MainActivity", "keydown:" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Log.d("MainActivity", "按下返回键");
			// Returning true consumes the back key, so the activity is not finished. Confirming
			// stops SocketManager and then ends the whole process with System.exit(0). Other keys
			// return false without calling super.onKeyDown.
			showConfirmDialog(null, getString(R.string.exit_app), null, null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SocketManager.getInstance().stop();
							System.exit(0);
						}
					});
			return true;
		}

		return false;
	}
}
