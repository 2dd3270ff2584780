/*
 * Shows the VIP purchase screen: a looping image banner with page dots, three VIP tiers (12, 6 and
 * 1 months) with total and per-day prices, and a choice of payment methods. onCreate builds the
 * banner, looks up views, registers click listeners, and then fills in prices from the cached JSON
 * under SpKey.NewPrice, or from SellEnum if that JSON does not parse. Clicks update the selection
 * state (price_jy, price_jy_name, buy_type and payForType) through refreshBuyType and
 * refreshZhifuType. The buy button then hands that state to a PayRunnable on a worker thread. The
 * screen starts on the 12-month tier with Alipay selected.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.MyGallery;
import com.elmerio.jiaoyou.dao.domain.SellPriceDo;
import com.elmerio.jiaoyou.dao.domain.SellWrap;
import com.elmerio.jiaoyou.dao.enums.PayType;
import com.elmerio.jiaoyou.dao.enums.SellEnum;
import com.elmerio.jiaoyou.handler.PayHandler;
import com.elmerio.jiaoyou.runnable.PayRunnable;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BuyVipActivity extends BaseActivity implements View.OnClickListener {

	private TextView jy_price_1;
	private TextView jy_price_6;
	private TextView jy_price_12;
	private TextView unit_jy_price_1;
	private TextView unit_jy_price_6;
	private TextView unit_jy_price_12;
	View back;
	TextView title;
	private TextView content;
	private RelativeLayout jy_layout;
	private RelativeLayout jy_layout2;
	private RelativeLayout jy_layout3;
	private RelativeLayout zhifu_more_package; // 更多支付方式按钮
	private RelativeLayout jy_more_package; // 更多套餐按钮
	private RelativeLayout by_zhifu_layout1; // 支付宝的布局
	private RelativeLayout by_zhifu_layout2; // 微信的布局
	private RelativeLayout by_zhifu_layout3; // 信用卡的布局
	private RelativeLayout by_zhifu_layout4; // 借记卡的布局
	private RelativeLayout by_zhifu_layout5; // 非银行支付的布局
	private View jy_package_divider; // 更多套餐下的分隔线
	private ImageView by_zhifu_check; // 支付宝的选中标志
	private ImageView by_zhifu_check2; // 微信的选中标志
	private ImageView by_zhifu_check3; // 信用卡的选中标志
	private ImageView by_zhifu_check4; // 借记卡的选中标志
	private ImageView by_zhifu_check5; // 非银行支付的选中标志
	private View by_zhifu_divider; // 支付方式间的分隔线
	private View by_zhifu_divider2; // 支付方式间的分隔线
	private View by_zhifu_divider3; // 支付方式间的分隔线
	private Button goBuy; // 购买按钮
	private ImageView by_check; // 交友vip 12个月选中状态
	private ImageView by_check2; // 交友vip 6个月选中状态
	private ImageView by_check3; // 交友vip 1个月选中状态
	/**
	 * Tier code sent with the order: 3 for 12 months, 2 for 6, 1 for 1. It starts at 3 so that
	 * buying without touching a tier orders the 12-month package, matching the price_jy that
	 * getPrice picks.
	 */
	private int buy_type = 3;
	/**
	 * Filled once by getPrice, either from the cached JSON or with one entry per SellEnum
	 * constant.
	 */
	private List<SellPriceDo> sellPriceDos = new ArrayList<SellPriceDo>();
	/**
	 * Tier prices in fen, as the division by 100 in getPrice shows; 0 means no matching entry was
	 * found.
	 */
	private int price_jy_6;
	private int price_jy_1;
	private int price_jy_12;
	private String jy_name_1;
	private String jy_name_6;
	private String jy_name_12;
	/**
	 * Name and price of the tier currently selected; these two are what the buy button passes to
	 * PayRunnable.
	 */
	private String price_jy_name;
	private int price_jy;

	/**
	 * Payment method passed to PayRunnable; changed only by refreshZhifuType.
	 */
	PayType payForType=PayType.ALIPAY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_main2);
		// 设置状态栏颜色
		setStatuebar(this, true);
		// initView must run before initData and getPrice, because both use the views it looks up;
		// reversing the order would leave those fields null.
		initBanner();
		initView();
		initData();
		getPrice();

	}

	/**
	 * 获取价格
	 */
	private void getPrice() {
		// When Json2T returns null for the cached string, the list is built from SellEnum instead.
		SellWrap response = JsonUtil.Json2T(
				PropertiesUtil.getInstance().getString(PropertiesUtil.SpKey.NewPrice, ""),
				SellWrap.class);
		if (response != null) {
			sellPriceDos.addAll(response.getSells());
		} else {
			// Each SellEnum constant's id is used as both id and sellId, so the matching loop
			// below can find the tiers by sellId.
			SellEnum[] sells = SellEnum.values();
			for (SellEnum task : sells) {
				SellPriceDo sellPriceDo = new SellPriceDo();
				sellPriceDo.setId(task.id);
				sellPriceDo.setSellId(task.id);
				sellPriceDo.setPrice(task.price);
				sellPriceDo.setTime(task.time);
				sellPriceDo.setTitle(task.title);
				sellPriceDo.setCoin(task.coin);
				sellPriceDos.add(sellPriceDo);
			}
		}
		// Matching is on getSellId. If a later entry has
		// the same sell id, it overwrites an earlier one. An id with no match leaves its tier's
		// price at 0, which triggers the fallback below.
		for (int i = 0; i < sellPriceDos.size(); i++) {
			if (sellPriceDos.get(i).getSellId() == 1) {
				jy_name_1 = sellPriceDos.get(i).getTitle();
				price_jy_1 = sellPriceDos.get(i).getPrice();
			}
			if (sellPriceDos.get(i).getSellId() == 2) {
				jy_name_6 = sellPriceDos.get(i).getTitle();
				price_jy_6 = sellPriceDos.get(i).getPrice();
			}
			if (sellPriceDos.get(i).getSellId() == 3) {
				jy_name_12 = sellPriceDos.get(i).getTitle();
				price_jy_12 = sellPriceDos.get(i).getPrice();
			}
		}
		// The default selection is the 12-month tier; a missing title or zero price for it is
		// taken from SellEnum's entry for id 3.
		price_jy_name = jy_name_12 == null ? SellEnum.getSellById(3).title
				: jy_name_12;
		price_jy = price_jy_12 == 0 ? SellEnum.getSellById(3).price
				: price_jy_12;
		// If even one tier has no price, all three prices and titles are reset from SellEnum
		// together, so cached and built-in tiers are not mixed on screen.
		if (price_jy_1 == 0 || price_jy_6 == 0 || price_jy_12 == 0) {
			price_jy_1 = SellEnum.getSellById(1).price;
			price_jy_6 = SellEnum.getSellById(2).price;
			price_jy_12 = SellEnum.getSellById(3).price;

			jy_name_1 = SellEnum.getSellById(1).title;
			jy_name_6 = SellEnum.getSellById(2).title;
			jy_name_12 = SellEnum.getSellById(3).title;

		}
		// Totals show whole yuan through integer division, so leftover fen are dropped: 3000 fen
		// shows "30元/1个月", and 2999 shows "29元/1个月".
		jy_price_1.setText(price_jy_1 == 0 ? SellEnum.getSellById(1).price
				/ 100 + "元" : price_jy_1 / 100 + "元/1个月");
		jy_price_6.setText(price_jy_6 == 0 ? SellEnum.getSellById(2).price
				/ 100 + "元" : price_jy_6 / 100 + "元/6个月");
		jy_price_12.setText(price_jy_12 == 0 ? SellEnum.getSellById(3).price
				/ 100 + "元" : price_jy_12 / 100 + "元/12+1个月");
		double p_1 = price_jy_1;
		double p_6 = price_jy_6;
		double p_12 = price_jy_12;
		// The "#0.00" pattern keeps at least one integer digit and exactly two decimals, so 0.5 is
		// shown as "0.50".
		DecimalFormat df_1 = new DecimalFormat("#0.00");
		DecimalFormat df_6 = new DecimalFormat("#0.00");
		DecimalFormat df_12 = new DecimalFormat("#0.00");
		// 价格单位为分，按31天、186天、403天折算每天价格
		String p_day_1 = df_1.format(p_1 / 1550 / 2)
				+ "元/天";
		String p_day_6 = df_6.format(p_6 / 9300 / 2)
				+ "元/天";
		String p_day_12 = df_12.format(p_12 / 40300)
				+ "元/天";
		// A zero price gets a fixed per-day text instead of the computed one.
		unit_jy_price_1.setText(price_jy_1 == 0 ? "0.33元/天" : p_day_1);
		unit_jy_price_6.setText(price_jy_6 == 0 ? "0.16元/天" : p_day_6);
		unit_jy_price_12.setText(price_jy_12 == 0 ? "0.13元/天" : p_day_12);
	}

	/**
	 * Only looks up views. Nothing responds to clicks until initData registers the listeners.
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		back = findViewById(R.id.back);
		jy_price_1 = (TextView) findViewById(R.id.jy_price_1); // 交友vip套餐1个月的价格
		jy_price_6 = (TextView) findViewById(R.id.jy_price_6); // 交友vip套餐6个月的价格
		jy_price_12 = (TextView) findViewById(R.id.jy_price_12); // 交友vip套餐12个月的价格
		unit_jy_price_1 = (TextView) findViewById(R.id.jy_tv6); // 交友vip套餐1个月的每天价格
		unit_jy_price_6 = (TextView) findViewById(R.id.jy_tv4); // 交友vip套餐6个月的每天价格
		unit_jy_price_12 = (TextView) findViewById(R.id.jy_tv2); // 交友vip套餐12个月的每天价格
		zhifu_more_package = (RelativeLayout) findViewById(R.id.zhifu_more_package); // 更多支付方式按钮
		jy_more_package = (RelativeLayout) findViewById(R.id.jy_more_package); // 更多套餐按钮
		jy_package_divider = (View) findViewById(R.id.jy_package_divider); // 更多套餐下面的分隔线
		jy_layout = (RelativeLayout) findViewById(R.id.jy_layout); // 12个月套餐
		jy_layout2 = (RelativeLayout) findViewById(R.id.jy_layout2); // 6个月套餐
		jy_layout3 = (RelativeLayout) findViewById(R.id.jy_layout3); // 1个月套餐
		by_check = (ImageView) findViewById(R.id.by_check); // 交友vip 12个月选中状态
		by_check2 = (ImageView) findViewById(R.id.by_check2); // 交友vip 6个月选中状态
		by_check3 = (ImageView) findViewById(R.id.by_check3); // 交友vip 1个月选中状态
		by_zhifu_check = (ImageView) findViewById(R.id.by_zhifu_check); // 支付宝的选中标志
		by_zhifu_check2 = (ImageView) findViewById(R.id.by_zhifu_check2); // 微信的选中标志
		by_zhifu_check3 = (ImageView) findViewById(R.id.by_zhifu_check3); // 信用卡的选中标志
		by_zhifu_check4 = (ImageView) findViewById(R.id.by_zhifu_check4); // 借记卡的选中标志
		by_zhifu_check5 = (ImageView) findViewById(R.id.by_zhifu_check5); // 非银行支付的选中标志
		by_zhifu_divider = (View) findViewById(R.id.by_zhifu_divider); // 支付方式间的分隔线
		by_zhifu_divider2 = (View) findViewById(R.id.by_zhifu_divider2); // 支付方式间的分隔线
		by_zhifu_divider3 = (View) findViewById(R.id.by_zhifu_divider3); // 支付方式间的分隔线
		by_zhifu_layout1 = (RelativeLayout) findViewById(R.id.by_zhifu_layout); // 支付宝的布局
		by_zhifu_layout2 = (RelativeLayout) findViewById(R.id.by_zhifu_layout2); // 微信的布局
		by_zhifu_layout3 = (RelativeLayout) findViewById(R.id.by_zhifu_layout3); // 信用卡的布局
		by_zhifu_layout4 = (RelativeLayout) findViewById(R.id.by_zhifu_layout4); // 借记卡的布局
		by_zhifu_layout5 = (RelativeLayout) findViewById(R.id.by_zhifu_layout5); // 非银行支付的布局
		content = (TextView) findViewById(R.id.content);
		goBuy = (Button) findViewById(R.id.goBuy);

	}

	/**
	 * Makes this activity the one click listener for every interactive view; onClick then
	 * dispatches on the view id.
	 */
	private void initData() {
		String cont = "vip交友特权说明：\n1.特权勋章\n2.搜索曝光\n3.消息插队\n4.解锁谁看过我";
		content.setText(cont);
		title.setText("交友特权");
		zhifu_more_package.setOnClickListener(this);
		jy_more_package.setOnClickListener(this);
		jy_layout.setOnClickListener(this);
		jy_layout2.setOnClickListener(this);
		jy_layout3.setOnClickListener(this);
		by_zhifu_layout1.setOnClickListener(this);
		by_zhifu_layout2.setOnClickListener(this);
		by_zhifu_layout3.setOnClickListener(this);
		by_zhifu_layout4.setOnClickListener(this);
		by_zhifu_layout5.setOnClickListener(this);
		back.setOnClickListener(this);
		goBuy.setOnClickListener(this);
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

		case R.id.by_zhifu_layout2:// 微信
			refreshZhifuType(PayType.WECHAT);
			break;
		case R.id.by_zhifu_layout3:// 信用卡
			refreshZhifuType(PayType.CREDIT);
			break;
		case R.id.by_zhifu_layout4:// 借记卡
			refreshZhifuType(PayType.DEBIT);
			break;
		case R.id.by_zhifu_layout5:// 非银行支付
			refreshZhifuType(PayType.NONBANK);
			break;
		// Each tier row sets price_jy and price_jy_name before refreshBuyType stores buy_type, so
		// the name, price and code sent to PayRunnable always belong to the tier whose check mark
		// is shown.
		case R.id.jy_layout: // 交友vip购买12个月
			price_jy = price_jy_12;
			price_jy_name = jy_name_12;
			refreshBuyType(3);

			break;
		case R.id.jy_layout2: // 交友vip购买6个月
			price_jy = price_jy_6;
			price_jy_name = jy_name_6;
			refreshBuyType(2);
			break;
		case R.id.jy_layout3: // 交友vip购买1个月
			price_jy = price_jy_1;
			price_jy_name = jy_name_1;
			refreshBuyType(1);
			break;
		// Reveals the 6- and 1-month rows and hides the expander itself, so it can be pressed only
		// once per screen.
		case R.id.jy_more_package: // 购买交友vip，显示更多套餐
			jy_more_package.setVisibility(View.GONE);
			jy_layout2.setVisibility(View.VISIBLE);
			jy_layout3.setVisibility(View.VISIBLE);
			jy_package_divider.setVisibility(View.VISIBLE);
			break;
		case R.id.by_zhifu_layout: // 支付宝
			refreshZhifuType(PayType.ALIPAY);
			break;
		// Reveals the WeChat row and the three dividers, and hides this expander.
		case R.id.zhifu_more_package: // 更多支付方式
			zhifu_more_package.setVisibility(View.GONE);
			by_zhifu_layout2.setVisibility(View.VISIBLE);
			by_zhifu_divider.setVisibility(View.VISIBLE);
			by_zhifu_divider2.setVisibility(View.VISIBLE);
			by_zhifu_divider3.setVisibility(View.VISIBLE);
			break;
		case R.id.goBuy: // 跳转到支付
			// The loading dialog is shown before the request starts. PayRunnable runs on a
			// ThreadUtil worker. Because onClick runs on the UI thread, Looper.myLooper() hands
			// PayHandler the main looper, so its messages are handled back on the UI thread.
			showLoadingDialog("请求中...");
			ThreadUtil.execute(new PayRunnable(price_jy_name, price_jy,
					buy_type, payForType, new PayHandler(
							Looper.myLooper(), this), this));
			break;
		}

	}

	/**
	 * Of the five payment check images, only the one whose PayType equals payType gets buy_p; the
	 * other four get buy_n. The choice is then stored in payForType, so CREDIT marks
	 * by_zhifu_check3 alone.
	 */
	private void refreshZhifuType(PayType payType) {

		by_zhifu_check
				.setImageDrawable(payType == PayType.ALIPAY ? getResources()
						.getDrawable(R.drawable.buy_p) : getResources()
						.getDrawable(R.drawable.buy_n));

		by_zhifu_check2
				.setImageDrawable(payType == PayType.WECHAT ? getResources()
						.getDrawable(R.drawable.buy_p) : getResources()
						.getDrawable(R.drawable.buy_n));
		by_zhifu_check3
				.setImageDrawable(payType == PayType.CREDIT ? getResources()
						.getDrawable(R.drawable.buy_p) : getResources()
						.getDrawable(R.drawable.buy_n));
		by_zhifu_check4
				.setImageDrawable(payType == PayType.DEBIT ? getResources()
						.getDrawable(R.drawable.buy_p) : getResources()
						.getDrawable(R.drawable.buy_n));
		by_zhifu_check5
				.setImageDrawable(payType == PayType.NONBANK ? getResources()
						.getDrawable(R.drawable.buy_p) : getResources()
						.getDrawable(R.drawable.buy_n));
		payForType = payType;
	}

	/**
	 * 选择购买的交友vip类型
	 * 
	 * @param type
	 *            3代表购买12个月,2代表购买6个月,1代表购买1个月
	 */
	private void refreshBuyType(int type) {
		// Uses the same one-of-three pattern as refreshZhifuType: type 2 marks by_check2 and
		// clears the others, and buy_type is stored last. A type outside 1–3 clears all three
		// marks but is still stored.
		by_check.setImageDrawable(type == 3 ? getResources()
				.getDrawable(R.drawable.buy_p) : getResources().getDrawable(
				R.drawable.buy_n));
		by_check2.setImageDrawable(type == 2 ? getResources()
				.getDrawable(R.drawable.buy_p) : getResources().getDrawable(
				R.drawable.buy_n));
		by_check3.setImageDrawable(type == 1 ? getResources()
				.getDrawable(R.drawable.buy_p) : getResources().getDrawable(
				R.drawable.buy_n));
		buy_type = type;
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static float dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: at density
		// 1.5, 7dp is 10.5 px, plus 0.5 gives 11.0, so the result is 11. The return value is
		// always a whole number, even though its type is float.
		final float scale = context.getResources().getDisplayMetrics().density;

		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static float px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		Log.i("msg", "scale:" + scale);
		// Rounds the same way in the other direction: 45 px at density 2.0 gives 22.5, plus 0.5
		// gives 23.0, so the result is 23. Each call also logs the density.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * Index of the indicator dot last highlighted, which is 0 before any selection; the selection
	 * listener resets this dot before highlighting the new one.
	 */
	private int preSelImgIndex = 0;
	private LinearLayout ll_focus_indicator_container = null;
	private ArrayList<Drawable> imgList = new ArrayList<Drawable>();
	private MyGallery gallery = null;

	/**
	 * imgList must be filled before the dots are created and the adapter is attached, because both
	 * size themselves by imgList.size().
	 */
	private void initBanner() {
		InitImgList();
		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		InitFocusIndicatorContainer();

		gallery = (MyGallery) findViewById(R.id.banner_gallery);
		gallery.setAdapter(new ImageAdapter(this));
		gallery.setFocusable(true);

		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// Gallery positions run up to Integer.MAX_VALUE, so the position is folded into
				// the four image indices by modulo: position 9 highlights dot 1.
				int newSelectedImgIndex = position % imgList.size();

				ImageView iv_preSelectedImg = (ImageView) ll_focus_indicator_container
						.findViewById(preSelImgIndex);
				// The old dot is cleared before the new one is set, so when both indices are the
				// same the dot still ends up highlighted.
				iv_preSelectedImg.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_focus));

				ImageView iv_newSelectedImg = (ImageView) ll_focus_indicator_container
						.findViewById(newSelectedImgIndex);
				iv_newSelectedImg.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_focus_select));

				preSelImgIndex = newSelectedImgIndex;

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Adds one 24×24 px dot per image and gives each an id equal to its index (0 to 3), so the
	 * selection listener can find it with findViewById(index).
	 */
	private void InitFocusIndicatorContainer() {
		for (int i = 0; i < imgList.size(); i++) {
			ImageView localImageView = new ImageView(this);
			localImageView.setId(i);
			ImageView.ScaleType localScaleType = ImageView.ScaleType.FIT_XY;
			localImageView.setScaleType(localScaleType);
			LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
					24, 24);
			localImageView.setLayoutParams(localLayoutParams);
			localImageView.setPadding(5, 5, 5, 5);

			localImageView.setImageResource(R.drawable.ic_focus);

			ll_focus_indicator_container.addView(localImageView);
		}
	}

	/**
	 * 初始化轮播图片集合
	 */
	private void InitImgList() {
		// Four banner images; the banner and the dots cycle through them in this order.
		imgList.add(getResources().getDrawable(R.drawable.buy));
		imgList.add(getResources().getDrawable(R.drawable.buy_1));
		imgList.add(getResources().getDrawable(R.drawable.buy_3));
		imgList.add(getResources().getDrawable(R.drawable.buy_4));

	}

	/**
	 * Reports Integer.MAX_VALUE items so the gallery can be scrolled almost without end; getView
	 * maps any position back onto imgList by modulo.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context _context;

		public ImageAdapter(Context context) {
			_context = context;
		}

		public int getCount() {
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled view carries its holder in its tag, so each ImageView is created and
			// configured only once and reused afterwards.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				ImageView imageView = new ImageView(_context);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				convertView = imageView;
				viewHolder.imageView = (ImageView) convertView;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Position 1000001 with four images shows image 1.
			int realPosition = position % imgList.size();
			Drawable d = imgList.get(realPosition);
			viewHolder.imageView.setImageDrawable(d);

			return convertView;
		}
	}

	private static class ViewHolder {
		ImageView imageView;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls MyGallery's own destroy after the base class teardown.
		gallery.destroy();
	}

}
