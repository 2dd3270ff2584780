/*
 * Shows a service menu of four images, each opening an activity for its offer: VIP, monthly, SVIP
 * or phone credit. In refreshVipInfo, three independent VipUtil checks on the user's vip value
 * pick the "_p" image or the plain image for each membership. The phone-credit entry appears,
 * sliding in, only when the stored isGrabPhone preference is true; if the flag was never set, the
 * default of false hides it.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.VipUtil;

public class NewBuyActivity extends BaseActivity implements View.OnClickListener{
	
	TextView title;
	ImageView buy_vip,buy_baoyue,buy_svip,phone_money;
	Intent intent;
	Animation appear_right;
	PropertiesUtil prop;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newbuy);
		setStatuebar(this, true);
		initView();
		initData();
	}
	
	private void initView(){
		title=(TextView) findViewById(R.id.title_name);
		phone_money=(ImageView) findViewById(R.id.phone_money);
		appear_right = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		buy_vip=(ImageView) findViewById(R.id.buy_vip);
		buy_baoyue=(ImageView) findViewById(R.id.buy_baoyue);
		buy_svip=(ImageView) findViewById(R.id.buy_svip);
		
	}
	
	private void initData(){
		title.setText("服务");
		findViewById(R.id.back).setOnClickListener(this);
		buy_baoyue.setOnClickListener(this);
		buy_vip.setOnClickListener(this);
		buy_svip.setOnClickListener(this);
		phone_money.setOnClickListener(this);
		// Reads F.user's vip value once at creation, so the images do not change while this
		// activity stays open.
		refreshVipInfo(F.user.getVip());
		prop=PropertiesUtil.getInstance();
		// The second argument is the value used when the preference has never been stored.
		if (prop.getBoolean(PropertiesUtil.SpKey.isGrabPhone,false)) {
			phone_money.setImageBitmap(ImageUtil.readBitMap(mBaseContext,
					R.drawable.aus_sendphonemoney_heard));
			// The animation starts before the view is made visible, so it plays as the image
			// appears.
			phone_money.startAnimation(appear_right);
			phone_money.setVisibility(View.VISIBLE);
		}else {
			phone_money.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 修改会员显示
	 * @param integer
	 */
	private void refreshVipInfo(Integer integer) {
		// The checks do not exclude each other: one vip value can switch several images to their
		// "_p" variant.
		if(VipUtil.isVipUser(integer)){
			buy_vip.setImageBitmap(ImageUtil.readBitMap(mBaseContext, R.drawable.buy_vip_p));
		}else{
			buy_vip.setImageBitmap(ImageUtil.readBitMap(mBaseContext, R.drawable.buy_vip));
		}
		if(VipUtil.isMonthUser(integer)){
			buy_baoyue.setImageBitmap(ImageUtil.readBitMap(mBaseContext, R.drawable.buy_baoyue_p));
		}else{
			buy_baoyue.setImageBitmap(ImageUtil.readBitMap(mBaseContext, R.drawable.buy_baoyue));
		}
		if(VipUtil.isSvipUser(integer)){
			buy_svip.setImageBitmap(ImageUtil.readBitMap(mBaseContext, R.drawable.buy_svip_p));
		}else{
			buy_svip.setImageBitmap(ImageUtil.readBitMap(mBaseContext, R.drawable.buy_svip));
		}
	}

	@Override
	public void receiveMessage(Object msg) {

	}

	@Override
	public void onClick(View v) {
		// Each image opens its own activity and this screen stays on the back stack; only the back
		// button finishes it.
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.phone_money:
			intent = new Intent(this,SendPhoneMoneyActivity.class);
			startActivity(intent);
			break;
		case R.id.buy_vip:
			intent = new Intent(this,BuyVipActivity.class);
			startActivity(intent);
			break;
		case R.id.buy_baoyue:
			intent = new Intent(this,BuyMonthActivity.class);
			startActivity(intent);
			break;
		case R.id.buy_svip:
			intent = new Intent(this,BuySvipActivity.class);
			startActivity(intent);
			break;
		}
	}

}
