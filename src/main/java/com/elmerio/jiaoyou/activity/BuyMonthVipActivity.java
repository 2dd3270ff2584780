/*
 * Shows a purchase screen for two kinds of subscription, each with its own package choice and
 * payment method: a monthly-coin product (sell ids 100 and 101) and a monthly-dating product (sell
 * ids 1, 2 and 3). onCreate binds the price views, fills them from prices stored as JSON in
 * preferences (or from SellEnum defaults), then binds the other controls and their listeners; the
 * top radio group switches which panel is visible. Clicks on package and payment rows update
 * shared fields (price, name, type id, pay type), and the buy buttons pass those fields to a
 * PayRunnable run through ThreadUtil. The back view and the hardware back key share one rule that
 * can show a Buy100BillDialog once before the screen closes.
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
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.dialog.Buy100BillDialog;
import com.elmerio.jiaoyou.activity.widget.dialog.JiaoyouDialog;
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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BuyMonthVipActivity extends BaseActivity implements View.OnClickListener{
	private RadioGroup top_group; // 上面的购买包月币和包月交友按钮
	private LinearLayout by_lin , jd_lin;// 包月币布局 ，包月交友布局

	// 包月币布局控件定义
	private RelativeLayout by_layout, by_layout2, by_zhifu_layout1, by_zhifu_layout2, 
						  by_zhifu_layout3,by_zhifu_layout4,by_zhifu_layout5 ; // 包月币的套餐布局，支付方式布局1，2，3，4，5
	private TextView by_more_package, by_mor_buy_type; // 查看更多包月币套餐，查看更多支付类型
	private ImageView by_check, by_check2, by_zhifu_check, by_zhifu_check2,
			by_zhifu_check3,by_zhifu_check4,by_zhifu_check5; // 包月币套餐勾选，支付方式勾选

	private View by_zhifu_divider, by_zhifu_divider2,
			by_zhifu_divider3; // 支付方式分割线
	private Button buy_jiaoyou, by_buy, goto_baoyue;// 购买包月交友，购买包月币，查看更多套餐

	// 包月交友布局控件定义
	private RelativeLayout jy_layout, jy_layout2, jy_layout3,jy_zhifu_layout1,jy_zhifu_layout2,jy_zhifu_layout3,jy_zhifu_layout4,jy_zhifu_layout5; // 包月交友的套餐布局，支付方式布局
	private TextView jy_more_package,jy_more_zhifu_type; // 查看更多包月交友套餐,查看更多支付类型
	private ImageView jy_check, jy_check2, jy_check3,jy_zhifu_check,jy_zhifu_check2,jy_zhifu_check3,jy_zhifu_check4,jy_zhifu_check5; // 包月交友套餐勾选，支付方式勾选
	private View jy_zhifu_divider, jy_zhifu_divider2,
			jy_zhifu_divider3, jy_package_divider; // 包月交友中三个，查看更多包月交友套餐中的一个
 
	private TextView baoyue_shuoming;
	private ImageView see_jiaoyou_image; // 查看交友说明
	private LinearLayout see_jiaoyou_lin ; // 查看交友说明按钮
	
	private TextView baoyue_price_1, baoyue_price_6 , unit_price_1 ,unit_price_6 ; //包月币1个月6个月的价格
	private TextView jy_price_1 ,jy_price_6 , jy_price_12; // 包月交友 1月 ,6月 , 12个月的价格
	private TextView unit_jy_price_1,unit_jy_price_6,unit_jy_price_12 ; // 包月交友 1月 ,6月 , 12个月的单价
	private TextView by_fw_tv2 ;//获取包月币服务不同点
	
	 /**
	  * Starts as ALIPAY, so buying before tapping any payment row sends ALIPAY; the check images'
	  * starting state comes from the layout, not from this field.
	  */
	 PayType payBYType = PayType.ALIPAY ; // 包月币此时支付方式
	 PayType payJYType = PayType.ALIPAY ; // 包月交友此时支付方式
	 
	 /**
	  * These are the sell ids passed to PayRunnable; they change only through refreshBYType and
	  * refreshJYType, which also move the check marks.
	  */
	 private int by_type = 101 , jy_type = 3 ; // 包月币和交友当前选择的套餐：101为6个月，100为1个月；交友3为12个月
	 
	 private String month_name_1 ,month_name_6  , jy_name_1 ,jy_name_6 , jy_name_12 ; // 包月币一个月的名字,6个月的名字 ，包月交友的名字
	 private String price_month_name ; // 包月币此时的名字
	 /**
	  * price and price_jy hold the amount for the package currently selected in each panel and are
	  * what the buy buttons send; the other fields are per-package amounts loaded in getPrice.
	  */
	 private int price_1,price_6 , price , price_jy, price_jy_1,price_jy_6,price_jy_12;// 包月币1个月的价格，6个月的价格,支付的价格
	 private String price_jy_name; // 包月交友此时的名字
	 /**
	  * Filled once by getPrice, either from the stored SellWrap or from every SellEnum value;
	  * nothing else reads it after that.
	  */
	 private List<SellPriceDo> sellPriceDos = new ArrayList<SellPriceDo>(); 
	 
	 TextView title;
 	 View back;
 	 PropertiesUtil prop ;
	 
 	 /**
 	  * Set in initData from the isGrabPhone preference; when true, the first back press may show
 	  * Buy100BillDialog instead of closing, and the flag is then cleared so the next back press
 	  * closes.
 	  */
 	 private boolean showPhoneDialog = false;

 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_buy_month_coin);
		setStatuebar(this, true);
	
		// initPriceLayout must run before getPrice, because getPrice writes text into the views it
		// looks up; the reverse order would call setText on null fields.
		initPriceLayout(); 
	    getPrice();
		initView();// 实例化控件
		initData();// 给控件设置点击事件
	}
	
	private void getPrice() {		
		 // The NewPrice preference is parsed as a SellWrap; if that yields null (for example with
		 // the empty default), the list is built from SellEnum instead, copying each constant's id
		 // into both id and sellId.
		 SellWrap wrap = JsonUtil.Json2T(PropertiesUtil.getInstance().getString(PropertiesUtil.SpKey.NewPrice, ""), SellWrap.class);
		 if(wrap!=null){
			 sellPriceDos.addAll(wrap.getSells());
		 }else{
			 SellEnum[] sells = SellEnum.values();
			 for(SellEnum task: sells){
				 SellPriceDo sellPriceDo =new SellPriceDo();
				 sellPriceDo.setId(task.id);
				 sellPriceDo.setSellId(task.id);
				 sellPriceDo.setPrice(task.price);
				 sellPriceDo.setTime(task.time);
				 sellPriceDo.setTitle(task.title);
				 sellPriceDo.setCoin(task.coin);
				 sellPriceDos.add(sellPriceDo);
			 }
		 }
		// Each matching sell id overwrites the fields, so if the list holds an id more than once,
		// the last entry wins; ids not listed here are ignored.
		for(int i = 0;i<sellPriceDos.size();i++){
			
			if(sellPriceDos.get(i).getSellId()==100){
				month_name_1 = sellPriceDos.get(i).getTitle();
				price_1 = sellPriceDos.get(i).getPrice();
			}
			
			if(sellPriceDos.get(i).getSellId()==101){
				month_name_6 = sellPriceDos.get(i).getTitle();
				price_6 = sellPriceDos.get(i).getPrice();
			}
			
			if(sellPriceDos.get(i).getSellId()==1){
				jy_name_1 = sellPriceDos.get(i).getTitle();
				price_jy_1 = sellPriceDos.get(i).getPrice();
			}
			
			if(sellPriceDos.get(i).getSellId()==2){
				jy_name_6 = sellPriceDos.get(i).getTitle();
				price_jy_6 = sellPriceDos.get(i).getPrice();
			}
			
			if(sellPriceDos.get(i).getSellId()==3){
				jy_name_12 = sellPriceDos.get(i).getTitle();
				price_jy_12 = sellPriceDos.get(i).getPrice();
			}
			
		}
		// Defaults the coin selection to the 6-month package (101), matching the starting by_type
		// of 101. price is taken here, before the fallback below, so it keeps a loaded nonzero
		// 6-month price even if that pair is then reset to SellEnum values.
		price_month_name = month_name_6==null?SellEnum.getSellById(101).title:month_name_6;
		price = price_6== 0 ?SellEnum.getSellById(101).price :price_6;
		
		// If either coin price is missing (0), both prices and both names are replaced together
		// from SellEnum, so the two rows never mix loaded and default values.
		if(price_1==0||price_6==0){
			price_1 = SellEnum.getSellById(100).price;
			price_6 = SellEnum.getSellById(101).price;
			month_name_6 = SellEnum.getSellById(101).title ;
			month_name_1 = SellEnum.getSellById(100).title;
		}
		// Amounts are divided by 100 using integer division, so the remainder is dropped: a price
		// of 1750 shows as "17元/1个月".
		baoyue_price_1.setText(price_1==0?SellEnum.getSellById(100).price/100+"元":price_1/100+"元/1个月");  
		baoyue_price_6.setText(price_6 ==0?SellEnum.getSellById(101).price/100+"元":price_6/100+"元/6个月");
		double  d_1 = price_1, d_6 = price_6;
		// The divisors are 100 times the day count: 3100 is 31 days and 18600 is 186 days.
		// Example: price_6 = 10000 gives 10000 / 18600 = 0.5376, shown as "0.54元/天"; DecimalFormat
		// "#0.00" always keeps two decimals and a leading zero.
		String one_month_cost = new DecimalFormat("#0.00").format(d_1/3100) +"元/天" ;
		String six_mont_cost = new DecimalFormat("#0.00").format(d_6/18600)+"元/天" ;
		unit_price_1.setText(price_1==0?"0.56元/天":one_month_cost+"" );
		unit_price_6.setText(price_6 ==0?  "1.66元/天":six_mont_cost+"" ); //单价设定
		
		// Same pattern as the coin panel: the default dating selection is the 12-month package (id
		// 3), matching the starting jy_type of 3, and price_jy is read before the all-three
		// fallback below.
		price_jy_name = jy_name_12 == null ? SellEnum.getSellById(3).title :jy_name_12;
		price_jy = price_jy_12 == 0 ? SellEnum.getSellById(3).price: price_jy_12;
		
		// If any one of the three dating prices is 0, all three prices and names are reset from
		// SellEnum together.
		if(price_jy_1 == 0 || price_jy_6==0 || price_jy_12 ==0){
			price_jy_1 = SellEnum.getSellById(1).price;
			price_jy_6 = SellEnum.getSellById(2).price;
			price_jy_12 = SellEnum.getSellById(3).price;
			jy_name_1 = SellEnum.getSellById(1).title ;
			jy_name_6 = SellEnum.getSellById(2).title ;
			jy_name_12 = SellEnum.getSellById(3).title ;
		}
		jy_price_1.setText(price_jy_1 == 0? SellEnum.getSellById(1).price/100+"元":price_jy_1/100+"元/1个月");
		jy_price_6.setText(price_jy_6 == 0 ? SellEnum.getSellById(2).price/100+"元":price_jy_6/100+"元/6个月");
		// The 12-month row is labelled as 12+1 months, which is why its per-day divisor below is
		// 40300 (403 days, i.e. 13 × 31, times 100).
		jy_price_12.setText(price_jy_12 == 0 ? SellEnum.getSellById(3).price/100+"元":price_jy_12/100+"元/12+1个月");
		double jy_d_1 = price_jy_1, jy_d_6 = price_jy_6 , jy_d_12 = price_jy_12;
		String j_one_month_cost = new DecimalFormat("#0.00").format(jy_d_1/3100)+"元/天" ;
		String js_six_month_cost = new DecimalFormat("#0.00").format(jy_d_6/18600)+"元/天" ;       
		// Example: price_jy_12 = 5000 gives 5000 / 40300 = 0.124, shown as "0.12元/天".
		String js_tewleve_month_cost = new DecimalFormat("#0.00").format(jy_d_12/40300)+"元/天" ;  
		unit_jy_price_1.setText(price_jy_1 == 0 ? "0.33元/天" : j_one_month_cost);// 1个月平摊价格
		unit_jy_price_6.setText(price_jy_6== 0 ? "0.16元/天" : js_six_month_cost);// 6个月平摊价格
		unit_jy_price_12.setText(price_jy_12 == 0 ? "0.13元/天" : js_tewleve_month_cost);// 12个月平摊价格
	}
	/**
	 * Looks up only the price and per-day views that getPrice needs; initView binds the rest
	 * afterwards.
	 */
	private void initPriceLayout() {	
		baoyue_price_1 = (TextView) findViewById(R.id.baoyue_price_1);
		baoyue_price_6 = (TextView) findViewById(R.id.baoyue_price_6);
		unit_price_1=(TextView) findViewById(R.id.by_tv23) ; 
		unit_price_6=(TextView) findViewById(R.id.by_tv22) ;
		
		jy_price_1 = (TextView) findViewById(R.id.jy_price_1);
		jy_price_6 = (TextView) findViewById(R.id.jy_price_6);
		jy_price_12 = (TextView) findViewById(R.id.jy_price_12);
		unit_jy_price_1=(TextView) findViewById(R.id.jy_tv6) ;
		unit_jy_price_6=(TextView) findViewById(R.id.jy_tv4) ;
		unit_jy_price_12=(TextView) findViewById(R.id.jy_tv2) ;
	}

	// 实例化控件
	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		back = findViewById(R.id.back);
		
		
		by_lin = (LinearLayout) findViewById(R.id.by_lin); // 被选中的购买包月币
		jd_lin = (LinearLayout) findViewById(R.id.jd_lin); // 被选中的包月交友
		// The coin panel is visible first and the dating panel is hidden, in line with the radio
		// group's listener that swaps them later.
		jd_lin.setVisibility(View.GONE);

		top_group = (RadioGroup) findViewById(R.id.top_group); // 上面的购买包月币和购买包月交友
		goto_baoyue = (Button) findViewById(R.id.goto_baoyue); // 查看更多套餐按钮
		goto_baoyue.setVisibility(View.GONE);
		
		// 包月币布局
		by_layout = (RelativeLayout) findViewById(R.id.by_layout); // 包月币的包月6个月布局
		by_layout2 = (RelativeLayout) findViewById(R.id.by_layout2); // 包月币的包月1个月布局

		by_zhifu_layout1 = (RelativeLayout) findViewById(R.id.by_zhifu_layout1); // 购买包月币的支付宝支付按钮
		by_zhifu_layout2 = (RelativeLayout) findViewById(R.id.by_zhifu_layout2); // 购买包月币的借记卡支付按钮
		by_zhifu_layout3 = (RelativeLayout) findViewById(R.id.by_zhifu_layout3); // 购买包月币的信用卡支付按钮
		by_zhifu_layout4 =(RelativeLayout) findViewById(R.id.by_zhifu_layout4);
		by_zhifu_layout5 =(RelativeLayout) findViewById(R.id.by_zhifu_layout5);
		by_more_package = (TextView) findViewById(R.id.by_more_package); // 查看更多包月币套餐（包月1个月）
		by_mor_buy_type = (TextView) findViewById(R.id.by_mor_buy_type); // 查看更多包月币支付方式
		by_check = (ImageView) findViewById(R.id.by_check); // 包月币的包月6个月的勾选
		by_check2 = (ImageView) findViewById(R.id.by_check2); // 包月币的包月1个月勾选

		by_zhifu_check = (ImageView) findViewById(R.id.by_zhifu_check); // 购买包月币的支付宝支付勾选
		by_zhifu_check2 = (ImageView) findViewById(R.id.by_zhifu_check2);// 购买包月币的借记卡支付勾选
		by_zhifu_check3 = (ImageView) findViewById(R.id.by_zhifu_check3); // 购买包月币的信用卡支付勾选
		by_zhifu_check4 = (ImageView) findViewById(R.id.by_zhifu_check4); // 购买包月币的非银行卡支付勾选
		by_zhifu_check5 =(ImageView) findViewById(R.id.by_zhifu_check5);
		by_buy = (Button) findViewById(R.id.by_buy); // 立即购买包月币

		by_zhifu_divider = findViewById(R.id.by_zhifu_divider); // 支付方式分割线
		by_zhifu_divider2 = findViewById(R.id.by_zhifu_divider2);
		by_zhifu_divider3 = findViewById(R.id.by_zhifu_divider3);

		// 交友布局
		jy_layout = (RelativeLayout) findViewById(R.id.jy_layout); // 包月交友12个月的布局
		jy_layout2 = (RelativeLayout) findViewById(R.id.jy_layout2); // 包月交友六个月的布局
		jy_layout3 = (RelativeLayout) findViewById(R.id.jy_layout3);  // 包月交友1个月的布局
		
		jy_zhifu_layout1 = (RelativeLayout) findViewById(R.id.jy_zhifu_layout1); // 购买包月交友的支付宝支付按钮
		jy_zhifu_layout3 = (RelativeLayout) findViewById(R.id.jy_zhifu_layout3); // 购买包月交友的信用卡支付按钮
		jy_zhifu_layout4 = (RelativeLayout) findViewById(R.id.jy_zhifu_layout4); // 购买包月交友的非银行卡支付按钮
		jy_zhifu_layout5 = (RelativeLayout) findViewById(R.id.jy_zhifu_layout5);
		jy_zhifu_layout2 = (RelativeLayout) findViewById(R.id.jy_zhifu_layout2);
		jy_more_package = (TextView) findViewById(R.id.jy_more_package); // 查看更多包月交友套餐 
		jy_more_zhifu_type = (TextView) findViewById(R.id.jy_more_zhifu_type); // 查看更多包月交友支付方式
		jy_check = (ImageView) findViewById(R.id.jy_check); // 包月交友的包月12个月的勾选
		jy_check2 = (ImageView) findViewById(R.id.jy_check2); // 包月交友的包月6个月勾选
		jy_check3 = (ImageView) findViewById(R.id.jy_check3); // 包月交友的包月1个月勾选

		jy_zhifu_check = (ImageView) findViewById(R.id.jy_zhifu_check); // 购买包月交友的支付宝支付勾选
		jy_zhifu_check2 = (ImageView) findViewById(R.id.jy_zhifu_check2);// 购买包月交友的借记卡支付勾选
		jy_zhifu_check3 = (ImageView) findViewById(R.id.jy_zhifu_check3); // 购买包月交友的信用卡支付勾选
		jy_zhifu_check4 = (ImageView) findViewById(R.id.jy_zhifu_check4); // 购买包月交友的非银行卡支付勾选
		jy_zhifu_check5 = (ImageView) findViewById(R.id.jy_zhifu_check5);
		
		buy_jiaoyou = (Button) findViewById(R.id.buy_jiaoyou); // 立即购买包月交友

		jy_zhifu_divider = findViewById(R.id.jy_zhifu_divider); // 支付方式分割线
		jy_zhifu_divider2 = findViewById(R.id.jy_zhifu_divider2);
		jy_zhifu_divider3 = findViewById(R.id.jy_zhifu_divider3);
		jy_package_divider = findViewById(R.id.jy_package_divider); // 包月交友套餐分割线
 
		// goto_baoyue is looked up a second time here; the earlier lookup has already hidden it,
		// and this returns the same view.
		goto_baoyue = (Button) findViewById(R.id.goto_baoyue); // 查看更多套餐

		see_jiaoyou_image =  (ImageView) findViewById(R.id.see_jiaoyou_image);//查看交友说明图片
		see_jiaoyou_lin = (LinearLayout) findViewById(R.id.see_jiaoyou_lin);
		
		by_fw_tv2 = (TextView) findViewById(R.id.by_fw_tv2);//获取包月币服务不同点
		
		baoyue_shuoming = (TextView) findViewById(R.id.baoyue_shuoming);
	}
	
	// 绑定点击事件
	private void initData() { 
		back.setOnClickListener(this);
		see_jiaoyou_lin.setOnClickListener(this);
		
		by_layout.setOnClickListener(this);// 包月币的包月6个月布局
		by_layout2.setOnClickListener(this);// 包月币的包月1个月的布局
		
		by_more_package.setOnClickListener(this); // 查看更多的包月币套餐（1个月）
		by_mor_buy_type.setOnClickListener(this); // 查看更多包月币的支付类型
		by_zhifu_layout1.setOnClickListener(this); // 包月币的支付宝支付
		by_zhifu_layout3.setOnClickListener(this); // 包月币的信用卡支付
		by_zhifu_layout4.setOnClickListener(this); // 包月币的非银行卡支付
		by_zhifu_layout5.setOnClickListener(this);
		by_zhifu_layout2.setOnClickListener(this);
		by_buy.setOnClickListener(this); // 购买包月币按钮
	
		jy_layout.setOnClickListener(this);// 包月交友的1年布局
		jy_layout2.setOnClickListener(this); //包月交友的6个月布局
		jy_layout3.setOnClickListener(this);
		jy_more_package.setOnClickListener(this);// 查看更多包月交友套餐按钮
		jy_more_zhifu_type.setOnClickListener(this);// 查看更多包月交友支付方式
		jy_zhifu_layout1.setOnClickListener(this); // 包月交友的支付宝支付
		jy_zhifu_layout2.setOnClickListener(this);
		jy_zhifu_layout3.setOnClickListener(this); // 包月交友的信用卡支付
		jy_zhifu_layout4.setOnClickListener(this); // 包月交友的非银行卡支付
		jy_zhifu_layout5.setOnClickListener(this);
		buy_jiaoyou.setOnClickListener(this); // 立即购买包月交友

		goto_baoyue.setOnClickListener(this); // 查看更多套餐
		
		see_jiaoyou_image.setOnClickListener(this);
		
		by_fw_tv2.setOnClickListener(this);//套餐服务中的获取包月币服务不同点
		
		baoyue_shuoming.setOnClickListener(this);//包月说明 

		// Only these two ids toggle the panels; any other checked id leaves visibility unchanged.
		top_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { // 上面通过group改变布局状态

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.baoyue_buy: // 购买包月币的id
							by_lin.setVisibility(View.VISIBLE);
							jd_lin.setVisibility(View.GONE);
							break;
						case R.id.jiaoyou_buy: // 购买包月交友按钮id
							by_lin.setVisibility(View.GONE);
							jd_lin.setVisibility(View.VISIBLE);
							break;
						}
					}
				});
		title.setText("增值服务");
		
		prop = PropertiesUtil.getInstance();
		
		// The isGrabPhone preference picks which of tv1 or tv2 is shown and arms the one-time
		// dialog on back.
		if (prop.getBoolean(PropertiesUtil.SpKey.isGrabPhone, false)) {
				findViewById(R.id.tv1).setVisibility(View.GONE);
				findViewById(R.id.tv2).setVisibility(View.VISIBLE);
				showPhoneDialog = true;
		}else{
				findViewById(R.id.tv2).setVisibility(View.GONE);
				findViewById(R.id.tv1).setVisibility(View.VISIBLE);
				showPhoneDialog = false;
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so VIP info is requested again each time the screen returns to the
		// front; the handler is bound to the looper of the calling thread, which here is the main
		// thread.
		ThreadUtil.execute(new VipInfoRunnable(new VipInfoHandler(Looper.myLooper(),this)));
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// Without the flag, back closes the screen at once, dismissing any open dialog first
			// so it does not outlive the activity.
			if (!showPhoneDialog) {
				if(dialog!=null){dialog.dismiss();}
				finish();
			}else{		
				// A user who is both a month user and an svip user, as judged from F.user's vip
				// value, is let go; anyone else sees Buy100BillDialog once, and clearing the flag
				// makes the next back press close the screen.
				if ((VipUtil.isMonthUser(F.user.getVip()))
						&& (VipUtil.isSvipUser(F.user.getVip()))) {
					if(dialog!=null){dialog.dismiss();}
		    		finish();
				}else{
					dialog = new Buy100BillDialog(this);
		    		dialog.showDialog();
		    		showPhoneDialog = false;
				}
			}
			break;
		// All four entry points open the same JiaoyouDialog tips.
		case R.id.by_fw_tv2:
		case R.id.see_jiaoyou_lin:
		case R.id.see_jiaoyou_image:
		case R.id.baoyue_shuoming:
			new JiaoyouDialog(this).showTips();
			
			break;
		case R.id.by_layout:
			// Price and name are set before refreshBYType, which records the matching sell id, so
			// the three values the buy button sends stay in step.
			price = price_6 ;
			price_month_name = month_name_6 ;
			refreshBYType(101); //6个月的
			break;
		case R.id.by_layout2:
			price = price_1;
			price_month_name = month_name_1 ;
			refreshBYType(100);// 1个月的
			break;
		// Reveals the 1-month coin package; the link hides itself, so this runs at most once per
		// screen.
		case R.id.by_more_package:
			by_more_package.setVisibility(View.GONE);
			by_layout2.setVisibility(View.VISIBLE);
			break;
		case R.id.by_zhifu_layout1:
			refreshBYPayType(PayType.ALIPAY);
			break;
		case R.id.by_zhifu_layout2:
			refreshBYPayType(PayType.DEBIT);
			
			break;
		case R.id.by_zhifu_layout3:
			refreshBYPayType(PayType.CREDIT);
			break;
		case R.id.by_zhifu_layout4:
			refreshBYPayType(PayType.NONBANK);
			break;
		case R.id.by_zhifu_layout5:
			refreshBYPayType(PayType.WECHAT);
			break;
		// Reveals the fifth payment row (WECHAT) and the dividers, and hides the link.
		case R.id.by_mor_buy_type:
			by_mor_buy_type.setVisibility(View.GONE);
			by_zhifu_layout5.setVisibility(View.VISIBLE);
			by_zhifu_divider.setVisibility(View.VISIBLE);
			by_zhifu_divider2.setVisibility(View.VISIBLE);
			by_zhifu_divider3.setVisibility(View.VISIBLE);
			break;
		case R.id.by_buy:
			// The loading dialog is shown before the background payment request starts; the fields
			// are read now, so a selection changed after this tap does not affect the request
			// already sent.
			showLoadingDialog("请求中...");
			ThreadUtil.execute( new PayRunnable(price_month_name ,price, by_type ,payBYType,new PayHandler(Looper.myLooper(),this),this));
			break;
		case R.id.jy_layout:
			// Each dating package row sets price_jy and price_jy_name first, then refreshJYType
			// stores the id (3, 2 or 1) that buy_jiaoyou sends.
			price_jy = price_jy_12 ;
			price_jy_name = jy_name_12 ;
			refreshJYType(3);//12个月的
			break;
		case R.id.jy_layout2:
			price_jy = price_jy_6 ;
			price_jy_name = jy_name_6 ;
			refreshJYType(2); // 6个月的
			break;
		case R.id.jy_layout3:
			price_jy = price_jy_1 ;
			price_jy_name = jy_name_1 ;
			refreshJYType(1); //1个月
			break;
		case R.id.jy_more_package:
			jy_more_package.setVisibility(View.GONE);
			jy_layout2.setVisibility(View.VISIBLE);
			jy_layout3.setVisibility(View.VISIBLE);
			jy_package_divider.setVisibility(View.VISIBLE);
			break;		
		case R.id.jy_zhifu_layout1:
			refreshJYPayType(PayType.ALIPAY);
			break; // jy_type 1, 2, 3 分别代表 一个月，6个月，12个月
		case R.id.jy_zhifu_layout2:
			refreshJYPayType(PayType.DEBIT);
			break;
		case R.id.jy_zhifu_layout3:
			refreshJYPayType(PayType.CREDIT);
			break;
		case R.id.jy_zhifu_layout4:
			refreshJYPayType(PayType.NONBANK);
			break;
		case R.id.jy_zhifu_layout5:
			refreshJYPayType(PayType.WECHAT);
			break;
		case R.id.jy_more_zhifu_type:
			jy_more_zhifu_type.setVisibility(View.GONE);
			jy_zhifu_layout5.setVisibility(View.VISIBLE);
			jy_zhifu_divider.setVisibility(View.VISIBLE);
			jy_zhifu_divider2.setVisibility(View.VISIBLE);
			jy_zhifu_divider3.setVisibility(View.VISIBLE);
			break;
		case R.id.buy_jiaoyou:
			showLoadingDialog("请求中...");
			// Same flow as the coin purchase, using the dating panel's fields.
			ThreadUtil.execute( new PayRunnable(price_jy_name ,price_jy, jy_type ,payJYType,new PayHandler(Looper.myLooper(),this),this));
			break;
		}

	}
	
	
	// 购买包月币的不同套餐勾选刷新
	private void refreshBYType(int type) {
		// Exactly one of the two checks is marked for 100 or 101; any other value clears both but
		// is still stored in by_type.
		by_check.setImageDrawable(type == 101 ? getResources().getDrawable(
				R.drawable.checkbox_true) : getResources().getDrawable(
				R.drawable.checkbox_nor));
		by_check2.setImageDrawable(type == 100 ? getResources().getDrawable(
				R.drawable.checkbox_true) : getResources().getDrawable(
				R.drawable.checkbox_nor));
		by_type = type;
	}

	
	// 购买包月交友的不同套餐勾选刷新
	private void refreshJYType(int type) {
		// Marks one of the three dating checks for ids 3, 2 or 1; other values clear all three yet
		// are still stored in jy_type.
		jy_check.setImageDrawable(type == 3 ? getResources().getDrawable(
				R.drawable.checkbox_true) : getResources().getDrawable(
				R.drawable.checkbox_nor));
		jy_check2.setImageDrawable(type == 2 ? getResources().getDrawable(
				R.drawable.checkbox_true) : getResources().getDrawable(
				R.drawable.checkbox_nor));
		jy_check3.setImageDrawable(type == 1 ? getResources().getDrawable(
				R.drawable.checkbox_true) : getResources().getDrawable(
				R.drawable.checkbox_nor));
		jy_type = type;
	}
  

	/**
	 * Each of the five check images corresponds to one PayType, so exactly one is marked for any
	 * of these five values; the choice is kept in payBYType for the coin buy button.
	 */
	private void refreshBYPayType(PayType payType) { 
		by_zhifu_check.setImageDrawable(payType == PayType.ALIPAY ? getResources().getDrawable(
				R.drawable.checkbox_true) : getResources().getDrawable(
				R.drawable.checkbox_nor));
		by_zhifu_check2.setImageDrawable(payType == PayType.DEBIT ? getResources().getDrawable(
				R.drawable.checkbox_true) : getResources().getDrawable(
				R.drawable.checkbox_nor));
		by_zhifu_check3.setImageDrawable(payType == PayType.CREDIT ? getResources().getDrawable(
				R.drawable.checkbox_true) : getResources().getDrawable(
				R.drawable.checkbox_nor));
		by_zhifu_check4.setImageDrawable(payType == PayType.NONBANK ? getResources().getDrawable(
				R.drawable.checkbox_true) : getResources().getDrawable(
				R.drawable.checkbox_nor));
		by_zhifu_check5.setImageDrawable(payType == PayType.WECHAT ? getResources().getDrawable(
				R.drawable.checkbox_true) : getResources().getDrawable(
				R.drawable.checkbox_nor));
		payBYType = payType;
	}
	/**
	 * Same one-of-five marking for the dating panel, stored in payJYType and independent of the
	 * coin panel's choice.
	 */
	private void refreshJYPayType(PayType payType) {
		jy_zhifu_check.setImageDrawable(payType == PayType.ALIPAY ? getResources().getDrawable(
				R.drawable.checkbox_true) : getResources().getDrawable(
				R.drawable.checkbox_nor));
		jy_zhifu_check2.setImageDrawable(payType == PayType.DEBIT ? getResources().getDrawable(
				R.drawable.checkbox_true) : getResources().getDrawable(
				R.drawable.checkbox_nor));
		jy_zhifu_check3.setImageDrawable(payType == PayType.CREDIT ? getResources().getDrawable(
				R.drawable.checkbox_true) : getResources().getDrawable(
				R.drawable.checkbox_nor));
		jy_zhifu_check4.setImageDrawable(payType == PayType.NONBANK ? getResources().getDrawable(
				R.drawable.checkbox_true) : getResources().getDrawable(
				R.drawable.checkbox_nor));
		jy_zhifu_check5.setImageDrawable(payType == PayType.WECHAT ? getResources().getDrawable(
				R.drawable.checkbox_true) : getResources().getDrawable(
				R.drawable.checkbox_nor));
		payJYType = payType;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("BuyMonthCoinActivity", requestCode + "/" + resultCode);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("BuyMonthCoinActivity", "restart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("BuyMonthCoinActivity", "stop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("BuyMonthCoinActivity", "pause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("BuyMonthCoinActivity", "destory");
	}

	@Override
	public void receiveMessage(Object object) {
	}

	Buy100BillDialog dialog;
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // The key code is logged for every key, before the switch filters it.
	    Log.d("MainActivity", "keydown:" + keyCode);
	    boolean bool = true;
	    switch (keyCode)
	    {
	    // Uses the same close-or-dialog rule as the back view in onClick, so both back paths
	    // behave alike.
	    case KeyEvent.KEYCODE_BACK:
	    	Log.d("BuyMonthActivity", "按下返回键");
	    	if (!showPhoneDialog) {
				if(dialog!=null){dialog.dismiss();}
				finish();
			}else{		
				if ((VipUtil.isMonthUser(F.user.getVip()))
						&& (VipUtil.isSvipUser(F.user.getVip()))) {
					if(dialog!=null){dialog.dismiss();}
		    		finish();
				}else{
					dialog = new Buy100BillDialog(this);
		    		dialog.showDialog();
		    		showPhoneDialog = false;
				}
			}
	    	break;
	    default:
	    	// Other keys return false without calling super, so this method handles none of them
	    	// itself.
	    	bool = false;
	    }
	    return bool;
	}
    
    /**
     * Always starts a payment for the 6-month coin package (101) using SellEnum's title and price,
     * not any loaded price, with whichever coin payment method is currently selected; the handler
     * is bound to the caller's looper.
     */
    public void gobuy100Bill(){
    	ThreadUtil.execute( new PayRunnable(SellEnum.getSellById(101).title ,SellEnum.getSellById(101).price, 101 ,payBYType,new PayHandler(Looper.myLooper(),this),this));
	}
}
