/*
 * Checkout page for the single SVIP product. It resolves the name and price once at creation and
 * tracks the payment type from the radio group. It then hands the purchase to PayRunnable on a
 * background thread, with a PayHandler bound to the calling thread's looper. Prices are in
 * hundredths of a yuan and are displayed as whole yuan.
 */
package com.elmerio.jiaoyou.activity;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.dao.domain.SellPriceDo;
import com.elmerio.jiaoyou.dao.domain.SellWrap;
import com.elmerio.jiaoyou.dao.enums.PayType;
import com.elmerio.jiaoyou.dao.enums.SellEnum;
import com.elmerio.jiaoyou.handler.PayHandler;
import com.elmerio.jiaoyou.runnable.PayRunnable;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 超级VIP购买：单一商品 SellEnum.SVIP，价格先取缓存的价格表，没有则用 SellEnum
 */
public class BuySvipActivity extends BaseActivity implements View.OnClickListener {

	/** int extra：从哪里进入购买页（统计用，PersonalInfoActivity 传 3） */
	public static final String TALKINGDATA_STATISTICATION = "talkingdata_statistication";

	/**
	 * Filled by getPrice before the labels are set; the price is in hundredths.
	 */
	private String sellName;
	private int sellPrice;
	/**
	 * Stays at the default type until the radio group reports a change, and any unknown checked id
	 * falls back to it.
	 */
	private PayType payForType = PayType.ALIPAY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_buy_svip);
		setStatuebar(this, true);

		((TextView) findViewById(R.id.title_name)).setText("超级VIP");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.goBuy).setOnClickListener(this);
		((RadioGroup) findViewById(R.id.pay_types)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.pay_wechat:
					payForType = PayType.WECHAT;
					break;
				case R.id.pay_credit:
					payForType = PayType.CREDIT;
					break;
				case R.id.pay_debit:
					payForType = PayType.DEBIT;
					break;
				case R.id.pay_nonbank:
					payForType = PayType.NONBANK;
					break;
				default:
					payForType = PayType.ALIPAY;
					break;
				}
			}
		});
		// Must run before the two labels below, which read sellName and sellPrice. Integer
		// division drops the remainder, so 1990 shows as 19元.
		getPrice();
		((TextView) findViewById(R.id.svip_name)).setText(sellName);
		((TextView) findViewById(R.id.svip_price)).setText(sellPrice / 100 + "元");
	}

	/**
	 * 价格：缓存的价格表（NewPrice）里 sellId 为 SVIP 的一项，没有则用 SellEnum.SVIP
	 */
	private void getPrice() {
		List<SellPriceDo> sells = new ArrayList<SellPriceDo>();
		SellWrap response = JsonUtil.Json2T(
				PropertiesUtil.getInstance().getString(PropertiesUtil.SpKey.NewPrice, ""), SellWrap.class);
		if (response != null && response.getSells() != null) {
			sells.addAll(response.getSells());
		} else {
			// With no usable cached table, a list is built from every SellEnum entry, so the
			// search below still runs over the same shape.
			for (SellEnum task : SellEnum.values()) {
				SellPriceDo sellPriceDo = new SellPriceDo();
				sellPriceDo.setSellId(task.id);
				sellPriceDo.setPrice(task.price);
				sellPriceDo.setTime(task.time);
				sellPriceDo.setTitle(task.title);
				sellPriceDo.setCoin(task.coin);
				sells.add(sellPriceDo);
			}
		}
		// The SVIP defaults come first. An entry overrides them only when its id is SVIP and its
		// price is positive. A later matching entry wins over an earlier one, and a null title
		// keeps the previous name.
		sellName = SellEnum.SVIP.title;
		sellPrice = SellEnum.SVIP.price;
		for (SellPriceDo sell : sells) {
			if (sell.getSellId() == SellEnum.SVIP.id && sell.getPrice() > 0) {
				sellPrice = sell.getPrice();
				if (sell.getTitle() != null) {
					sellName = sell.getTitle();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.goBuy:
			// 充值卡支付会打开 RechargeableActivity，不在这里等待结果
			if (payForType != PayType.NONBANK) {
				showLoadingDialog("请求中...");
			}
			// onClick runs on the main thread, so Looper.myLooper() binds the handler's results to
			// it.
			ThreadUtil.execute(new PayRunnable(sellName, sellPrice, SellEnum.SVIP.id, payForType,
					new PayHandler(Looper.myLooper(), this), this));
			break;
		}
	}

	@Override
	public void receiveMessage(Object msg) {
	}
}
