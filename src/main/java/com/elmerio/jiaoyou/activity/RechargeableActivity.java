/*
 * Collects card type, amount, card number and password for a prepaid-card payment. It submits them
 * through PayNonBankRunnable on a background thread, with a PayHandler on the calling looper. The
 * product is known only by the name and price passed in, so getSellId recovers its id first.
 * submit refuses to send until a type and all three text fields are present.
 */
package com.elmerio.jiaoyou.activity;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.dialog.ChoseItemDialog;
import com.elmerio.jiaoyou.activity.widget.dialog.IChoseItem;
import com.elmerio.jiaoyou.dao.domain.SellPriceDo;
import com.elmerio.jiaoyou.dao.domain.SellWrap;
import com.elmerio.jiaoyou.dao.enums.PayFrpEnum;
import com.elmerio.jiaoyou.dao.enums.SellEnum;
import com.elmerio.jiaoyou.handler.PayHandler;
import com.elmerio.jiaoyou.runnable.PayNonBankRunnable;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.NumericUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.util.List;

/**
 * 充值卡（非银行卡）支付：PayRunnable 以 extras "price"（分）和 "trade_name"（商品名）打开，
 * 提交卡类型、面额、卡号和密码，结果由 PayHandler 处理（成功时调用 RechargeFinish）
 */
public class RechargeableActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Price in hundredths; it defaults to 0 when the extra is absent.
	 */
	private int price;
	private String tradeName;
	/**
	 * Null until a type is picked, and submit checks that first.
	 */
	private PayFrpEnum frp;

	private TextView frpView;
	private EditText amt;
	private EditText card;
	private EditText pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_rechargeable);
		setStatuebar(this, true);

		price = getIntent().getIntExtra("price", 0);
		tradeName = getIntent().getStringExtra("trade_name");

		((TextView) findViewById(R.id.title_name)).setText("充值卡支付");
		((TextView) findViewById(R.id.trade_name)).setText(tradeName);
		((TextView) findViewById(R.id.trade_price)).setText(price / 100 + "元");
		frpView = (TextView) findViewById(R.id.frp);
		amt = (EditText) findViewById(R.id.amt);
		card = (EditText) findViewById(R.id.card);
		pwd = (EditText) findViewById(R.id.pwd);
		// Prefills the amount with the whole-yuan price, for example 1990 gives 19; the user can
		// still edit it.
		amt.setText(String.valueOf(price / 100));

		findViewById(R.id.back).setOnClickListener(this);
		frpView.setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.frp:
			new ChoseItemDialog(this, false, "充值卡类型", PayFrpEnum.DEFAULT,
					NumericUtil.intToArray(frp == null ? null : frp.id), new IChoseItem() {
						@Override
						public void chose(List<Integer> items) {
							// Only a single choice changes the type, and the label then shows its
							// name.
							if (items.size() == 1) {
								frp = PayFrpEnum.getFrpEnumById(items.get(0));
								frpView.setText(frp.name);
							}
						}
					}).showTips();
			break;
		case R.id.submit:
			submit();
			break;
		}
	}

	private void submit() {
		String amtText = amt.getText().toString().trim();
		String cardText = card.getText().toString().trim();
		String pwdText = pwd.getText().toString().trim();
		if (frp == null) {
			Toast.makeText(this, "请选择充值卡类型", Toast.LENGTH_SHORT).show();
			return;
		}
		if (StringUtil.isBlank(amtText) || StringUtil.isBlank(cardText) || StringUtil.isBlank(pwdText)) {
			Toast.makeText(this, "请填写完整的充值卡信息", Toast.LENGTH_SHORT).show();
			return;
		}
		showLoadingDialog("请求中...");
		// A sell id of 0 is sent when no product matched.
		ThreadUtil.execute(new PayNonBankRunnable(getSellId(), amtText, cardText, pwdText, frp.frpid, null,
				new PayHandler(Looper.myLooper(), this)));
	}

	/**
	 * 只带来了商品名和价格：先在缓存的价格表里找，再在 SellEnum 里找同名同价的商品
	 */
	private int getSellId() {
		// Matching needs both price and title, and the first matching cached entry wins. If the
		// cache is missing, unreadable or has no match, SellEnum is searched, and 0 comes back
		// when neither matches.
		SellWrap wrap = JsonUtil.Json2T(
				PropertiesUtil.getInstance().getString(PropertiesUtil.SpKey.NewPrice, ""), SellWrap.class);
		if (wrap != null && wrap.getSells() != null) {
			for (SellPriceDo sell : wrap.getSells()) {
				if (sell.getPrice() == price && StringUtil.isNotBlank(tradeName) && tradeName.equals(sell.getTitle())) {
					return sell.getSellId();
				}
			}
		}
		for (SellEnum sell : SellEnum.values()) {
			if (sell.price == price && sell.title.equals(tradeName)) {
				return sell.id;
			}
		}
		return 0;
	}

	/** 充值卡已提交（PayHandler NONBANK_OK） */
	public void RechargeFinish() {
		Toast.makeText(this, "充值卡已提交，到账后会员将自动开通", Toast.LENGTH_LONG).show();
		finish();
	}

	@Override
	public void receiveMessage(Object msg) {
	}
}
