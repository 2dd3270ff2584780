/*
 * Shows the discovery tab as four tiles, each opening another activity on tap. The fourth tile
 * picks its target by whether F.user counts as a VIP, so VIP and non-VIP users see different
 * screens.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.util.VipUtil;

public class Tab2FindActivity extends BaseActivity implements View.OnClickListener {
	LinearLayout find_1;
	LinearLayout find_2;
	LinearLayout find_3;
	LinearLayout find_4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dd_find);
		initView();
		initData();
	}

	/**
	 * Must run before initData, which attaches listeners to the views found here.
	 */
	private void initView() {
		find_1 = (LinearLayout) findViewById(R.id.find_rl1);
		find_2 = (LinearLayout) findViewById(R.id.find_rl2);
		find_3 = (LinearLayout) findViewById(R.id.find_rl3);
		find_4 = (LinearLayout) findViewById(R.id.find_rl4);

	}

	private void initData() {
		find_1.setOnClickListener(this);
		find_2.setOnClickListener(this);
		find_3.setOnClickListener(this);
		find_4.setOnClickListener(this);

	}

	@Override
	public void receiveMessage(Object message) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.find_rl1:
			Intent intent = new Intent(Tab2FindActivity.this,QiuBoActivity.class);
			startActivity(intent);
			break;
		case R.id.find_rl2:
			Intent intent1 = new Intent(Tab2FindActivity.this,Tab5LoveActivity.class);
			startActivity(intent1);
			break;
		case R.id.find_rl3:
			Intent intent2 = new Intent(Tab2FindActivity.this,ExchangePhoneActivity.class);
			startActivity(intent2);
			break;
		case R.id.find_rl4:		//谁看过我
			// VIP status is read from F.user on every tap, so a change takes effect without
			// rebuilding the tab.
			boolean isVip_nearby = VipUtil.isVipUser(F.user.getVip());
			Intent intent3;
			if (isVip_nearby) {
				intent3 = new Intent(Tab2FindActivity.this, LookmeVipActivity.class);
			} else{
				intent3 = new Intent(Tab2FindActivity.this, LookmeActivity.class);
			}
			startActivity(intent3);
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("MainActivity", "keydown:" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			break;
		}
		return false;
	};
}
