/*
 * Purchase screen that runs four child activities (month, coin, VIP and SVIP purchase) through a
 * LocalActivityManager and switches between them with four radio buttons and a ViewPager. The
 * buttons move the pager, and the pager's listener forwards the position to the TabHost. The tab
 * listener maps tags "A" to "D" back to a page and recolors the buttons. An intent extra "buyflag"
 * equal to 1 opens page 3; any other value, or none, opens page 0.
 */
package com.elmerio.jiaoyou.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.adapter.ViewPaperAdapter;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 充值
 */
public class TabBuyActivity extends BaseActivity implements View.OnClickListener{
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private RadioButton radioButton3;
	private RadioButton radioButton4;
	/**
	 * Static, so after several instances it holds the pager of the most recently created one.
	 */
	public static ViewPager pager = null;
	private List<View> listViews;
	private TabHost tabHost;
	private LocalActivityManager manager = null;
	TextView title;
	View back;
	int flag = 0;
	public static int mMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cl_tab_buy);
		setStatuebar(this, true);

		tabHost = (TabHost) findViewById(R.id.tabhost);
		pager = (ViewPager) findViewById(R.id.viewpager);
		listViews = new ArrayList<View>();

		// Single mode is true. The manager is created and given the saved state before initData,
		// which starts the child activities through it.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);

		initView();
		initData();

		// Read after initData, so the page listener is already in place when the starting page is
		// set.
		flag = getIntent().getIntExtra("buyflag", 0);
		if (flag == 1) {
			pager.setCurrentItem(3);
		} else {
			pager.setCurrentItem(0);
		}
		IntentFilter keyFilter = new IntentFilter("com.shangCall.netphone.keybord.status");

	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		back = findViewById(R.id.back);
		title.setText("充值服务");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		radioButton1 = (RadioButton) findViewById(R.id.rabtn1);
		radioButton2 = (RadioButton) findViewById(R.id.rabtn2);
		radioButton3 = (RadioButton) findViewById(R.id.rabtn3);
		radioButton4 = (RadioButton) findViewById(R.id.rabtn4);
		radioButton1.setOnClickListener(this);
		radioButton2.setOnClickListener(this);
		radioButton3.setOnClickListener(this);
		radioButton4.setOnClickListener(this);
		// Button 1 starts red, matching the default page 0.
		radioButton1.setTextColor(getResources().getColor(R.color.red));
	}

	private void initData() {
		Intent monthIntent = new Intent(this, BuyMonthActivity.class);
		// The ids "month" to "svip" are the keys of the pages' child activities in manager. The
		// tabs below start their own content under their tags "A" to "D", the letters that
		// onTabChanged maps to pages 0 to 3, so they must not share the pages' ids.
		listViews.add(getView("month", monthIntent));

		Intent coinIntent = new Intent(this, BuyCoinActivity.class);
		listViews.add(getView("coin", coinIntent));

		Intent vipIntent = new Intent(this, BuyVipActivity.class);
		listViews.add(getView("vip", vipIntent));

		Intent svipIntent = new Intent(this, BuySvipActivity.class);
		listViews.add(getView("svip", svipIntent));
		pager.setAdapter(new ViewPaperAdapter(listViews));

		tabHost.setup();
		// setup(manager) is what lets tab content be given as an Intent, as the tabs below do.
		tabHost.setup(manager);

		Intent test = new Intent(this, EmptyActivity.class);
		tabHost.addTab(tabHost.newTabSpec("A").setIndicator("选项一")
				.setContent(test));
		tabHost.addTab(tabHost.newTabSpec("B").setIndicator("选项二")
				.setContent(test));
		tabHost.addTab(tabHost.newTabSpec("C").setIndicator("选项三")
				.setContent(test));
		tabHost.addTab(tabHost.newTabSpec("D").setIndicator("选项四")
				.setContent(test));

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the TabHost on the same index as the pager.
				tabHost.setCurrentTab(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String arg0) {
				// Example: tag "C" moves the pager to page 2 and turns the third button red and
				// the others black. An unknown tag only runs updateTabStyle.
				updateTabStyle(tabHost);
				if ("A".equals(arg0)) {
					pager.setCurrentItem(0);
					rabtnColor(0);
				} else if ("B".equals(arg0)) {
					pager.setCurrentItem(1);
					rabtnColor(1);
				} else if ("C".equals(arg0)) {
					pager.setCurrentItem(2);
					rabtnColor(2);
				} else if ("D".equals(arg0)) {
					pager.setCurrentItem(3);
					rabtnColor(3);
				}
			}
		});
		updateTabStyle(tabHost);
	}

	private View getView(String id, Intent intent) {
		// Starts the child activity under this id and uses its window's decor view as the page.
		return manager.startActivity(id, intent).getDecorView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// TCAgent session calls are paired: onResume here and onPause in onPause.
		TCAgent.onResume(this);
		manager.dispatchResume();
	}

	@Override
	public void onClick(View v) {
		// Buttons only move the pager; no colors are set here.
		switch (v.getId()) {
		case R.id.rabtn1:
			pager.setCurrentItem(0);
			break;
		case R.id.rabtn2:
			pager.setCurrentItem(1);
			break;
		case R.id.rabtn3:
			pager.setCurrentItem(2);
			break;
		case R.id.rabtn4:
			pager.setCurrentItem(3);
			break;
		default:
			break;
		}
	}

	/**
	 * Turns the button for index p red and the other three text_color_black. An index outside 0 to
	 * 3 leaves all colors as they are.
	 */
	void rabtnColor(int p) {
		switch (p) {
		case 0:
			radioButton1.setTextColor(getResources().getColor(R.color.red));
			radioButton2.setTextColor(getResources().getColor(
					R.color.text_color_black));
			radioButton3.setTextColor(getResources().getColor(
					R.color.text_color_black));
			radioButton4.setTextColor(getResources().getColor(
					R.color.text_color_black));
			break;
		case 1:
			radioButton2.setTextColor(getResources().getColor(R.color.red));
			radioButton1.setTextColor(getResources().getColor(
					R.color.text_color_black));
			radioButton3.setTextColor(getResources().getColor(
					R.color.text_color_black));
			radioButton4.setTextColor(getResources().getColor(
					R.color.text_color_black));
			break;
		case 2:
			radioButton3.setTextColor(getResources().getColor(R.color.red));
			radioButton2.setTextColor(getResources().getColor(
					R.color.text_color_black));
			radioButton1.setTextColor(getResources().getColor(
					R.color.text_color_black));
			radioButton4.setTextColor(getResources().getColor(
					R.color.text_color_black));
			break;
		case 3:
			radioButton4.setTextColor(getResources().getColor(R.color.red));
			radioButton2.setTextColor(getResources().getColor(
					R.color.text_color_black));
			radioButton3.setTextColor(getResources().getColor(
					R.color.text_color_black));
			radioButton1.setTextColor(getResources().getColor(
					R.color.text_color_black));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPause(this);
		manager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		manager.dispatchDestroy(isFinishing());
	}

	@Override
	public void receiveMessage(Object o) {

	}

	public void updateTabStyle(TabHost tabHost) {
		TabWidget tabWidget = tabHost.getTabWidget();
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View view = tabWidget.getChildAt(i);
			switch (i) {
			case 0:

				break;
			case 1:

				break;
			case 2:

				break;

			case 3:

			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		}
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
		}
		if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
		}

	}

}
