/*
 * Lets the user pick one of three coin packages and a payment method, then starts a purchase.
 * onCreate reads the package list from stored JSON or from the SellEnum defaults, fills the price
 * labels, then wires the click handlers. The chosen package lives in price_coin, price_coins_name
 * and buy_type, and the payment method lives in payForType. jd_buy hands those four values to a
 * PayRunnable on a worker thread, with a PayHandler bound to the calling thread's Looper. On
 * leaving the screen, a Buy100BillDialog may be shown once, and gobuy100Bill buys the fixed sell
 * id 101 package with the current payment method.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.dialog.Buy100BillDialog;
import com.elmerio.jiaoyou.dao.domain.SellPriceDo;
import com.elmerio.jiaoyou.dao.domain.SellWrap;
import com.elmerio.jiaoyou.dao.enums.PayType;
import com.elmerio.jiaoyou.dao.enums.SellEnum;
import com.elmerio.jiaoyou.handler.PayHandler;
import com.elmerio.jiaoyou.handler.VipInfoHandler;
import com.elmerio.jiaoyou.runnable.PayRunnable;
import com.elmerio.jiaoyou.runnable.VipInfoRunnable;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;
import com.elmerio.jiaoyou.util.VipUtil;

import java.util.ArrayList;
import java.util.List;

public class BuyCoinActivity extends BaseActivity implements View.OnClickListener {

	View back;
	TextView title, coin;
	Button refresh;
	Buy100BillDialog dialog;

	private RelativeLayout jd_layout, jd_layout2, jd_layout3, jd_zhifu_layout1,
			jd_zhifu_layout3, jd_zhifu_layout4, jd_zhifu_layout5,
			jd_zhifu_layout2;
	private Button jd_buy, goto_baoyue;

	private PropertiesUtil prop;
	private ImageView jd_check, jd_check2, jd_check3;
	private View jd_package_divider0, jd_package_divider;
	private View jd_zhifu_divider, jd_zhifu_divider2, jd_zhifu_divider3;
	private ImageView jd_zhifu_check, jd_zhifu_check2, jd_zhifu_check3,
			jd_zhifu_check4, jd_zhifu_check5;
	private TextView jd_more_package, jd_more_zhifu_type;
	PayHandler handle;
	/**
	 * Payment method sent with a purchase; it stays ALIPAY until refreshjindou_zhifuType changes
	 * it.
	 */
	PayType payForType = PayType.ALIPAY;
	/**
	 * Sell id of the chosen package, one of 200, 201 or 202. It starts at 200 to match price_coin
	 * and price_coins_name, which getPrice also takes from package 200.
	 */
	private int buy_type = 200;
	private List<SellPriceDo> sellPriceDos = new ArrayList<SellPriceDo>();

	private String coin_15, coin_44, coin_99;
	private int price_15, price_44, price_99;
	/**
	 * Set from the isGrabPhone preference in initData, with a missing preference counting as
	 * false. While it is true, the first back press shows Buy100BillDialog instead of closing.
	 */
	private boolean showPhoneDialog = false;
	private TextView tv_coin_15, tv_coin_44, tv_coin_99;
	private TextView tv_price_15, tv_price_44, tv_price_99;
	/**
	 * Price and title of the chosen package as passed to PayRunnable; each package click updates
	 * them.
	 */
	private int price_coin;
	private String price_coins_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_buy_coin);
		setStatuebar(this, true);

		// initPriceLayout must run before getPrice, which writes into the six price TextViews.
		// initData must follow initView because it attaches listeners to views that initView looks
		// up.
		initPriceLayout();

		getPrice();

		initView();

		initData();
	}

	private void getPrice() {
		String price = PropertiesUtil.getInstance().getString(
				PropertiesUtil.SpKey.NewPrice, "");
		// Parses the JSON stored under NewPrice as a SellWrap. When parsing yields null, the list
		// is built from every SellEnum entry instead.
		SellWrap wrap = JsonUtil.Json2T(price, SellWrap.class);
		if (wrap != null) {
			sellPriceDos.addAll(wrap.getSells());
		} else {
			for (SellEnum task : SellEnum.values()) {
				SellPriceDo sellPrice = new SellPriceDo();
				sellPrice.setId(task.id);
				sellPrice.setSellId(task.id);
				sellPrice.setPrice(task.price);
				sellPrice.setTime(task.time);
				sellPrice.setTitle(task.title);
				sellPrice.setCoin(task.coin);
				sellPriceDos.add(sellPrice);
			}
		}

		// Picks the title and price for sell ids 200, 201 and 202. Other ids are ignored, and if
		// an id appears twice the later entry wins.
		for (int i = 0; i < sellPriceDos.size(); i++) {
			if (sellPriceDos.get(i).getSellId() == 200) {
				coin_15 = sellPriceDos.get(i).getTitle();
				price_15 = sellPriceDos.get(i).getPrice();
			}
			if (sellPriceDos.get(i).getSellId() == 201) {
				coin_44 = sellPriceDos.get(i).getTitle();
				price_44 = sellPriceDos.get(i).getPrice();
			}
			if (sellPriceDos.get(i).getSellId() == 202) {
				coin_99 = sellPriceDos.get(i).getTitle();
				price_99 = sellPriceDos.get(i).getPrice();
			}
		}
		// The default selection is package 200. It is taken here, before the fallback below, so it
		// keeps the parsed price_15 whenever that is non-zero.
		price_coins_name = coin_15 == null ? SellEnum.getSellById(200)
				.title : coin_15;
		price_coin = price_15 == 0 ? SellEnum.getSellById(200).price
				: price_15;
		
		// 任一价格缺失时强制使用默认价格
		if(price_15==0||price_44==0||price_99==0){
			// All three packages fall back together so the labels never mix parsed and default
			// prices. For example, parsed prices 1500, 0 and 9900 all become the SellEnum prices.
			price_15 = SellEnum.getSellById(200).price;
			price_44 = SellEnum.getSellById(201).price;
			price_99 = SellEnum.getSellById(202).price;
			coin_15 = SellEnum.getSellById(200).title;
			coin_44 = SellEnum.getSellById(201).title;
			coin_99 = SellEnum.getSellById(202).title;
		}
		
		tv_coin_15.setText(coin_15 == null ? SellEnum.getSellById(200)
				.title : coin_15);
		tv_coin_44.setText(coin_44 == null ? SellEnum.getSellById(201)
				.title : coin_44);
		tv_coin_99.setText(coin_99 == null ? SellEnum.getSellById(202)
				.title : coin_99);
		// Prices are shown in yuan by integer division by 100, so 1500 shows as "15元" and 1590
		// also shows as "15元".
		tv_price_15.setText(price_15 == 0 ? SellEnum.getSellById(200)
				.price / 100 + "元" : price_15 / 100 + "元");
		tv_price_44.setText(price_44 == 0 ? SellEnum.getSellById(201)
				.price / 100 + "元" : price_44 / 100 + "元");
		tv_price_99.setText(price_99 == 0 ? SellEnum.getSellById(202)
				.price / 100 + "元" : price_99 / 100 + "元");

	}

	private void initPriceLayout() {
		tv_coin_15 = (TextView) findViewById(R.id.jd_tv1);
		tv_coin_44 = (TextView) findViewById(R.id.jd_tv3);
		tv_coin_99 = (TextView) findViewById(R.id.jd_tv5);
		tv_price_15 = (TextView) findViewById(R.id.jd_tv2);
		tv_price_44 = (TextView) findViewById(R.id.jd_tv4);
		tv_price_99 = (TextView) findViewById(R.id.jd_tv6);
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		back = findViewById(R.id.back);
		jd_layout = (RelativeLayout) findViewById(R.id.jd_layout);
		jd_layout2 = (RelativeLayout) findViewById(R.id.jd_layout2);
		jd_layout3 = (RelativeLayout) findViewById(R.id.jd_layout3);
		jd_zhifu_layout1 = (RelativeLayout) findViewById(R.id.jd_zhifu_layout1);
		jd_zhifu_layout3 = (RelativeLayout) findViewById(R.id.jd_zhifu_layout3);
		jd_zhifu_layout2 = (RelativeLayout) findViewById(R.id.jd_zhifu_layout2);
		jd_zhifu_layout4 = (RelativeLayout) findViewById(R.id.jd_zhifu_layout4);
		jd_zhifu_layout5 = (RelativeLayout) findViewById(R.id.jd_zhifu_layout5);
		jd_more_package = (TextView) findViewById(R.id.jd_more_package);
		jd_more_zhifu_type = (TextView) findViewById(R.id.jd_more_zhifu_type);
		jd_check = (ImageView) findViewById(R.id.jd_check);
		jd_check2 = (ImageView) findViewById(R.id.jd_check2);
		jd_check3 = (ImageView) findViewById(R.id.jd_check3);
		jd_zhifu_check = (ImageView) findViewById(R.id.jd_zhifu_check);
		jd_zhifu_check2 = (ImageView) findViewById(R.id.jd_zhifu_check2);
		jd_zhifu_check3 = (ImageView) findViewById(R.id.jd_zhifu_check3);
		jd_zhifu_check4 = (ImageView) findViewById(R.id.jd_zhifu_check4);
		jd_zhifu_check5 = (ImageView) findViewById(R.id.jd_zhifu_check5);
		jd_buy = (Button) findViewById(R.id.jd_buy);
		jd_package_divider0 = findViewById(R.id.jd_package_divider0);
		jd_package_divider = findViewById(R.id.jd_package_divider);
		jd_zhifu_divider = findViewById(R.id.jd_zhifu_divider);
		jd_zhifu_divider2 = findViewById(R.id.jd_zhifu_divider2);
		jd_zhifu_divider3 = findViewById(R.id.jd_zhifu_divider3);
		goto_baoyue = (Button) findViewById(R.id.goto_baoyue);

		// Bound to the current thread's Looper, which is the main thread during onCreate, so its
		// messages run on the UI thread.
		handle = new PayHandler(Looper.myLooper(), this);
	}

	private void initData() {
		back.setOnClickListener(this);
		jd_layout.setOnClickListener(this);
		jd_layout2.setOnClickListener(this);
		jd_layout3.setOnClickListener(this);
		jd_more_package.setOnClickListener(this);
		jd_more_zhifu_type.setOnClickListener(this);
		jd_zhifu_layout1.setOnClickListener(this);
		jd_zhifu_layout2.setOnClickListener(this);
		jd_zhifu_layout3.setOnClickListener(this);
		jd_zhifu_layout4.setOnClickListener(this);
		jd_zhifu_layout5.setOnClickListener(this);
		jd_buy.setOnClickListener(this);
		goto_baoyue.setOnClickListener(this);

		title.setText("购买金豆");

		prop = PropertiesUtil.getInstance();

		if (prop.getBoolean(PropertiesUtil.SpKey.isGrabPhone, false)) {
			showPhoneDialog = true;
		} else {
			showPhoneDialog = false;
		}
	}

	public void refreshCoin(Integer coin) {

	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Starts a VIP info request on a worker thread on every resume, including the return from
		// BuyMonthActivity. Its VipInfoHandler is tied to the main Looper.
		ThreadUtil.execute(new VipInfoRunnable(new VipInfoHandler(Looper
				.myLooper(), this)));
	}

	/**
	 * Package and payment rows only record a choice; nothing is charged until jd_buy is clicked.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Closes at once unless the prompt is still pending. With the prompt pending, users
			// who are both month and SVIP members still close, and anyone else sees
			// Buy100BillDialog.
			if (!showPhoneDialog) {
				if (dialog != null)
					dialog.dismiss();
				finish();
			} else {// 不同时是包月和超级会员时弹出购买提示
				if (VipUtil.isMonthUser(F.user.getVip())
						&& VipUtil.isSvipUser(F.user.getVip())) {
					if (dialog != null)
						dialog.dismiss();
					finish();
				} else {
					dialog = new Buy100BillDialog(BuyCoinActivity.this);
					dialog.showDialog();
					// Clearing the flag makes the next back press close the screen, so the dialog
					// appears at most once per visit.
					showPhoneDialog = false;
				}
			}
			break;

		case R.id.goto_baoyue:
			Intent go_to_baoyue = new Intent(BuyCoinActivity.this,
					BuyMonthActivity.class);
			startActivity(go_to_baoyue);
			break;

		case R.id.jd_layout:
			// Each package row copies its price and title into the purchase fields and marks its
			// own sell id.
			price_coin = price_15;
			price_coins_name = coin_15;
			refreshBuyType(200);
			break;
		case R.id.jd_layout2:
			price_coin = price_44;
			price_coins_name = coin_44;
			refreshBuyType(201);
			break;
		case R.id.jd_layout3:
			price_coin = price_99;
			price_coins_name = coin_99;
			refreshBuyType(202);
			break;
		case R.id.jd_more_package:// 更多套餐
			// Reveals all three package rows and both dividers, and hides the link itself.
			jd_more_package.setVisibility(View.GONE);
			jd_layout.setVisibility(View.VISIBLE);
			jd_layout2.setVisibility(View.VISIBLE);
			jd_layout3.setVisibility(View.VISIBLE);
			jd_package_divider0.setVisibility(View.VISIBLE);
			jd_package_divider.setVisibility(View.VISIBLE);
			break;
		case R.id.jd_zhifu_layout1:// 支付宝
			refreshjindou_zhifuType(PayType.ALIPAY);
			break;
		case R.id.jd_zhifu_layout2:// 个人网银
			refreshjindou_zhifuType(PayType.DEBIT);
			break;
		case R.id.jd_zhifu_layout3:// 信用卡网关
			refreshjindou_zhifuType(PayType.CREDIT);
			break;
		case R.id.jd_zhifu_layout4:// 非银行卡支付
			refreshjindou_zhifuType(PayType.NONBANK);
			break;
		case R.id.jd_zhifu_layout5:// 微信
			refreshjindou_zhifuType(PayType.WECHAT);
			break;
		case R.id.jd_more_zhifu_type://  更多支付方式
			// Reveals the WeChat row and the three payment dividers, and hides this link.
			jd_more_zhifu_type.setVisibility(View.GONE);
			jd_zhifu_layout5.setVisibility(View.VISIBLE);
			jd_zhifu_divider.setVisibility(View.VISIBLE);
			jd_zhifu_divider2.setVisibility(View.VISIBLE);
			jd_zhifu_divider3.setVisibility(View.VISIBLE);
			break;
		case R.id.jd_buy:
			// The loading dialog is shown before the request starts. The result goes to a new
			// PayHandler on the calling thread's Looper, not to the handle field.
			showLoadingDialog("请求中...");
			ThreadUtil.execute(new PayRunnable(price_coins_name, price_coin,
					buy_type, payForType, new PayHandler(Looper.myLooper(),
							this), BuyCoinActivity.this));
			break;
		default:
			break;
		}
	}

	/**
	 * Checks only the box whose id matches index and records that id in buy_type. An id other than
	 * 200, 201 or 202 leaves all three boxes unchecked.
	 */
	private void refreshBuyType(int index) {
		jd_check.setImageDrawable(index == 200 ? getResources().getDrawable(
				R.drawable.checkbox_true) : getResources().getDrawable(
				R.drawable.checkbox_nor));
		jd_check2.setImageDrawable(index == 201 ? getResources().getDrawable(
				R.drawable.checkbox_true) : getResources().getDrawable(
				R.drawable.checkbox_nor));
		jd_check3.setImageDrawable(index == 202 ? getResources().getDrawable(
				R.drawable.checkbox_true) : getResources().getDrawable(
				R.drawable.checkbox_nor));
		buy_type = index;
	}

	/**
	 * Applies the same single-choice pattern as refreshBuyType to the five payment rows. Both
	 * jd_buy and gobuy100Bill send the chosen type.
	 */
	private void refreshjindou_zhifuType(PayType payType) {
		jd_zhifu_check.setImageDrawable(payType == PayType.ALIPAY ? getResources()
				.getDrawable(R.drawable.checkbox_true) : getResources()
				.getDrawable(R.drawable.checkbox_nor));
		jd_zhifu_check2.setImageDrawable(payType == PayType.DEBIT ? getResources()
				.getDrawable(R.drawable.checkbox_true) : getResources()
				.getDrawable(R.drawable.checkbox_nor));
		jd_zhifu_check3.setImageDrawable(payType == PayType.CREDIT ? getResources()
				.getDrawable(R.drawable.checkbox_true) : getResources()
				.getDrawable(R.drawable.checkbox_nor));
		jd_zhifu_check4.setImageDrawable(payType == PayType.NONBANK ? getResources()
				.getDrawable(R.drawable.checkbox_true) : getResources()
				.getDrawable(R.drawable.checkbox_nor));
		jd_zhifu_check5.setImageDrawable(payType == PayType.WECHAT ? getResources()
				.getDrawable(R.drawable.checkbox_true) : getResources()
				.getDrawable(R.drawable.checkbox_nor));
		payForType = payType;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("BuyCoinActivity", requestCode + "/" + resultCode);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("BuyCoinActivity", "restart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("BuyCoinActivity", "stop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("BuyCoinActivity", "pause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("BuyCoinActivity", "destory");
	}

	@Override
	public void receiveMessage(Object msg) {

	}

	/**
	 * Buys the fixed SellEnum package 101 with that entry's own title and price, ignoring buy_type
	 * but keeping the current payment method. Unlike jd_buy, it shows no loading dialog.
	 */
	public void gobuy100Bill() {
		ThreadUtil.execute(new PayRunnable(
				SellEnum.getSellById(101).title,
				SellEnum.getSellById(101).price, 101,
				payForType, new PayHandler(Looper.myLooper(), this),
				BuyCoinActivity.this));
	}
	
	/**
	 * Repeats the back-view logic from onClick, so the system back key and the on-screen back view
	 * behave alike.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("MainActivity", "keydown:" + keyCode);
		switch (keyCode) {
		// 返回键
		case KeyEvent.KEYCODE_BACK:
			Log.d("BuyMonthActivity", "按下返回键");
			if (!showPhoneDialog) {
				if (dialog != null)
					dialog.dismiss();
				finish();
			} else {
				if (VipUtil.isMonthUser(F.user.getVip())
						&& VipUtil.isSvipUser(F.user.getVip())) {
					if (dialog != null)
						dialog.dismiss();
					finish();
				} else {
					dialog = new Buy100BillDialog(BuyCoinActivity.this);
					dialog.showDialog();
					showPhoneDialog = false;
				}
			}
			// Consuming the back key stops the default handling from closing the activity while
			// the dialog is being shown.
			return true;
		}
		return false;
	}
}
