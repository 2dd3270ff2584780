/*
 * Shows the monthly membership purchase screen. It has a looping image banner with indicator dots,
 * a choice between a 1-month plan (code 100) and a 6-month plan (code 101), and a choice among
 * five payment methods. Plan prices and titles come from a JSON price list kept in preferences, or
 * from SellEnum when none is stored. Those values fill the plan and per-day labels. Clicks update
 * the selected plan, price and pay type in fields, and the buy button hands them to a PayRunnable
 * on a worker thread, with a PayHandler for the result.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Context;
import android.content.Intent;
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

public class BuyMonthActivity extends BaseActivity implements View.OnClickListener {
    TextView title;
    View back;
    /**
     * Price entries from the stored JSON or from SellEnum, filled once by getPrice and then
     * scanned for sell ids 100 and 101.
     */
    private List<SellPriceDo> sellPriceDos = new ArrayList<SellPriceDo>();
    private ImageView by_check;
    private ImageView by_check2;
    private RelativeLayout by_layout;
    private RelativeLayout by_layout2;
    private RelativeLayout by_more_package;
    private RelativeLayout zhifu_more_package;
    private ImageView by_zhifu_check;
    private ImageView by_zhifu_check2;
    private ImageView by_zhifu_check3;
    private ImageView by_zhifu_check4;
    private ImageView by_zhifu_check5;
    private View by_zhifu_divider;
    private View by_zhifu_divider2;
    private View by_zhifu_divider3;
    private RelativeLayout by_zhifu_layout1;
    private RelativeLayout by_zhifu_layout2;
    private RelativeLayout by_zhifu_layout3;
    private RelativeLayout by_zhifu_layout4;
    private RelativeLayout by_zhifu_layout5;
    private TextView content;
    private TextView content2;
    private Button goBuy;
    /**
     * price is the amount sent by the buy button; price_1 and price_6 hold each plan's amount,
     * shown after integer division by 100 with a 元 suffix.
     */
    private int price, price_1, price_6;
    private String month_name_1, month_name_6, price_month_name;

    //支付方式，默认支付宝
    private PayType payForType = PayType.ALIPAY;
    //1个月(100) or 6个月(101)，默认6个月
    private int buy_type = 101;

    /**
     * Banner images; the adapter and the dot lookup both take positions modulo this list's size,
     * so it must be filled before either is used.
     */
    private ArrayList<Drawable> imgList = new ArrayList<Drawable>();
    private MyGallery gallery = null;
    /**
     * View id of the indicator dot that is highlighted now, so the next selection can switch it
     * back to the plain dot.
     */
    private int preSelImgIndex = 0;
    private LinearLayout ll_focus_indicator_container = null;
    private TextView baoyue_price_1;
    private TextView baoyue_price_6;
    private TextView unit_price_1;
    private TextView unit_price_6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initView must run before initData and getPrice, which attach
        // listeners to and set text on the views it finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_main);
        setStatuebar(this, true);

        initBanner();
        initView();
        initData();
        getPrice();
    }

    private void initBanner() {
        // Images are loaded before the dots are built, because one dot is created for each image.
        InitImgList();
        ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
        InitFocusIndicatorContainer();
        gallery = (MyGallery) findViewById(R.id.banner_gallery);
        gallery.setAdapter(new ImageAdapter(this));
        gallery.setFocusable(true);
        // 添加选中事件监听，更新指示点
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int selIndex, long id) {
                // Gallery positions run up to Integer.MAX_VALUE, so they are wrapped onto the
                // images: with six images, position 13 selects dot 1.
                int i = selIndex % imgList.size();
                // Dots carry ids 0 to imgList.size()-1 from InitFocusIndicatorContainer, so
                // findViewById on the container finds the dot for an image index.
                ImageView preSelImg = (ImageView) ll_focus_indicator_container.findViewById(preSelImgIndex);
                preSelImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus));
                ImageView curSelImg = (ImageView) ll_focus_indicator_container.findViewById(i);
                curSelImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus_select));
                preSelImgIndex = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Looks up every view this screen uses and keeps it in a field; unit_price_1 and unit_price_6
     * come from ids by_tv23 and by_tv22.
     */
    private void initView() {
        title = (TextView) findViewById(R.id.title_name);
        back = findViewById(R.id.back);
        baoyue_price_1 = (TextView) findViewById(R.id.baoyue_price_1);
        baoyue_price_6 = (TextView) findViewById(R.id.baoyue_price_6);
        unit_price_1 = (TextView) findViewById(R.id.by_tv23);
        unit_price_6 = (TextView) findViewById(R.id.by_tv22);
        zhifu_more_package = (RelativeLayout) findViewById(R.id.zhifu_more_package);
        by_more_package = (RelativeLayout) findViewById(R.id.by_more_package);
        by_layout = (RelativeLayout) findViewById(R.id.by_layout);
        by_layout2 = (RelativeLayout) findViewById(R.id.by_layout2);
        by_check = (ImageView) findViewById(R.id.by_check);
        by_check2 = (ImageView) findViewById(R.id.by_check2);
        by_zhifu_check = (ImageView) findViewById(R.id.by_zhifu_check);
        by_zhifu_check2 = (ImageView) findViewById(R.id.by_zhifu_check2);
        by_zhifu_check3 = (ImageView) findViewById(R.id.by_zhifu_check3);
        by_zhifu_check4 = (ImageView) findViewById(R.id.by_zhifu_check4);
        by_zhifu_check5 = (ImageView) findViewById(R.id.by_zhifu_check5);
        by_zhifu_divider = findViewById(R.id.by_zhifu_divider);
        by_zhifu_divider2 = findViewById(R.id.by_zhifu_divider2);
        by_zhifu_divider3 = findViewById(R.id.by_zhifu_divider3);
        by_zhifu_layout1 = (RelativeLayout) findViewById(R.id.by_zhifu_layout);
        by_zhifu_layout2 = (RelativeLayout) findViewById(R.id.by_zhifu_layout2);
        by_zhifu_layout3 = (RelativeLayout) findViewById(R.id.by_zhifu_layout3);
        by_zhifu_layout4 = (RelativeLayout) findViewById(R.id.by_zhifu_layout4);
        by_zhifu_layout5 = (RelativeLayout) findViewById(R.id.by_zhifu_layout5);
        content = (TextView) findViewById(R.id.content);
        content2 = (TextView) findViewById(R.id.content2);
        goBuy = (Button) findViewById(R.id.goBuy);
    }

    private void initData() {
        title.setText("包月会员");
        content.setText("同等服务期长的交友特权，享受以下特权：\n" +
                "1.特权勋章\n" +
                "2.搜索曝光\n" +
                "3.消息插队\n" +
                "4.解锁谁看过我");
        content2.setText("1.与全网异性无限制聊天\n" +
                "2.查看全网异性联系方式（QQ、微信）");

        // This activity handles every click in onClick and tells views apart by their id.
        zhifu_more_package.setOnClickListener(this);
        by_more_package.setOnClickListener(this);
        by_layout.setOnClickListener(this);
        by_layout2.setOnClickListener(this);
        by_zhifu_layout1.setOnClickListener(this);
        by_zhifu_layout2.setOnClickListener(this);
        by_zhifu_layout3.setOnClickListener(this);
        by_zhifu_layout4.setOnClickListener(this);
        by_zhifu_layout5.setOnClickListener(this);
        back.setOnClickListener(this);
        goBuy.setOnClickListener(this);
        findViewById(R.id.tv_100yuan).setOnClickListener(this);
    }

    private void getPrice() {

        // 获取价格
        SellWrap sellWrap = JsonUtil.Json2T(PropertiesUtil.getInstance().getString(PropertiesUtil.SpKey.NewPrice, ""), SellWrap.class);
        if (sellWrap != null) {
            sellPriceDos.addAll(sellWrap.getSells());
        } else {
            SellEnum[] sells = SellEnum.values();
            for (SellEnum task : sells) {
                SellPriceDo s = new SellPriceDo();
                s.setId(task.id);
                s.setSellId(task.id);
                s.setPrice(task.price);
                s.setTime(task.time);
                s.setTitle(task.title);
                s.setCoin(task.coin);
                sellPriceDos.add(s);
            }
        }
        // Takes title and price from the entries with sell id 100 and 101; when an id appears more
        // than once, the last one wins. When an id is absent, its price stays 0 and its title
        // null.
        for (int i = 0; i < sellPriceDos.size(); i++) {
            if (sellPriceDos.get(i).getSellId() == 100) {
                month_name_1 = sellPriceDos.get(i).getTitle();
                price_1 = sellPriceDos.get(i).getPrice();
            }
            if (sellPriceDos.get(i).getSellId() == 101) {
                month_name_6 = sellPriceDos.get(i).getTitle();
                price_6 = sellPriceDos.get(i).getPrice();
            }
        }

        // The amount and title used for buying are set here, before the fallback below. If only
        // price_1 is 0, they keep the fetched 6-month values even though price_6 is then reset to
        // the SellEnum value.
        price_month_name = month_name_6 == null ? SellEnum.getSellById(101).title : month_name_6;
        price = price_6 == 0 ? SellEnum.getSellById(101).price : price_6;
        //如果有一个价格为0 两个都设置为固定值
        if (price_1 == 0 || price_6 == 0) {
            price_1 = SellEnum.getSellById(100).price;
            price_6 = SellEnum.getSellById(101).price;

            month_name_6 = SellEnum.getSellById(101).title;
            month_name_1 = SellEnum.getSellById(100).title;
        }
        // Integer division drops the remainder: a price of 3000 shows as "30元/1个月", and 2990 shows
        // as "29元/1个月".
        baoyue_price_1.setText(price_1 == 0 ? SellEnum.getSellById(100).price / 100 + "元" : price_1 / 100 + "元/1个月");
        baoyue_price_6.setText(price_6 == 0 ? SellEnum.getSellById(101).price / 100 + "元" : price_6 / 100 + "元/6个月");

        double dPrice1 = price_1;
        double dPrice6 = price_6;
        // Per-day price counts 31 days per month and divides by 100: 3000 gives 3000/3100, shown
        // as "0.97元/天"; for the 6-month plan 16800/18600 shows as "0.90元/天".
        String unitPrice1Text = new DecimalFormat("#0.00").format(dPrice1 / (31 * 100)) + "元/天";
        String unitPrice6Text = new DecimalFormat("#0.00").format(dPrice6 / (31 * 100 * 6)) + "元/天";
        // The fixed texts appear only when the price is still 0 after the fallback, which happens
        // only if the SellEnum price is 0 as well.
        unit_price_1.setText(price_1 == 0 ? "0.56元/天" : unitPrice1Text);
        unit_price_6.setText(price_6 == 0 ? "1.66元/天" : unitPrice6Text);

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
            // Selecting a plan updates the amount and title the buy button sends and moves the
            // check mark. The code passed to refreshBuyType (101 or 100) becomes buy_type.
            case R.id.by_layout:
                //6个月
                price = price_6;
                price_month_name = month_name_6;
                refreshBuyType(101);
                break;
            case R.id.by_layout2:
                //1个月
                price = price_1;
                price_month_name = month_name_1;
                refreshBuyType(100);
                break;
            case R.id.by_more_package:
                // The 1-month plan row starts hidden behind the "more" row; this click swaps them.
                by_more_package.setVisibility(View.GONE);
                by_layout2.setVisibility(View.VISIBLE);
                break;
            case R.id.by_zhifu_layout2:
                refreshZhifuType(PayType.WECHAT);
                break;
            case R.id.by_zhifu_layout3:
                refreshZhifuType(PayType.CREDIT);
                break;
            case R.id.by_zhifu_layout4:
                refreshZhifuType(PayType.DEBIT);
                break;
            case R.id.by_zhifu_layout5:
                refreshZhifuType(PayType.NONBANK);
                break;
            case R.id.tv_100yuan:
                // Explains the 100-yuan refill offer. Confirming closes the dialog and opens
                // SendPhoneMoneyActivity; cancelling only uses the dialog's own handling.
                showPromptDialog("提示", "1、参与规则：\n  一次性充值满100元的用户即可参与活动\n" +
                                "2、返还规则：\n（1）每个月需累计登录12天或以上\n（2）服务期满一次性返还100元话费到用户所绑定的手机号上\n（3）若参加之日距离月末小于12天，则从下月开始累计登录"
                        , "参与活动", "取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissPromptDialog();
                                //跳到充值话费的页面
                                Intent intent = new Intent(mBaseContext, SendPhoneMoneyActivity.class);
                                startActivity(intent);
                            }
                        }
                );
                break;
            case R.id.by_zhifu_layout:
                //支付宝
                refreshZhifuType(PayType.ALIPAY);
                break;
            case R.id.zhifu_more_package:
                //更多
                zhifu_more_package.setVisibility(View.GONE);
                by_zhifu_layout2.setVisibility(View.VISIBLE);

                by_zhifu_divider.setVisibility(View.VISIBLE);
                by_zhifu_divider2.setVisibility(View.VISIBLE);
                by_zhifu_divider3.setVisibility(View.VISIBLE);
                break;
            case R.id.goBuy:
                // The loading dialog opens before the work starts. The PayHandler is built on
                // Looper.myLooper(), which here is the main thread's looper, since click callbacks
                // run there. The current price, title, plan code and pay type are read at click
                // time.
                showLoadingDialog("请求中...");
                ThreadUtil.execute(new PayRunnable(price_month_name, price, buy_type, payForType, new PayHandler(Looper.myLooper(), this), this));
                break;
        }

    }


    //更换支付方式
    private void refreshZhifuType(PayType payType) {
        // Exactly one of the five check images gets buy_p, the one matching payType, and the rest
        // get buy_n; then payType is kept for the next purchase.
        by_zhifu_check.setImageDrawable(payType == PayType.ALIPAY ? getResources().getDrawable(R.drawable.buy_p) : getResources().getDrawable(R.drawable.buy_n));
        by_zhifu_check2.setImageDrawable(payType == PayType.WECHAT ? getResources().getDrawable(R.drawable.buy_p) : getResources().getDrawable(R.drawable.buy_n));
        by_zhifu_check3.setImageDrawable(payType == PayType.CREDIT ? getResources().getDrawable(R.drawable.buy_p) : getResources().getDrawable(R.drawable.buy_n));
        by_zhifu_check4.setImageDrawable(payType == PayType.DEBIT ? getResources().getDrawable(R.drawable.buy_p) : getResources().getDrawable(R.drawable.buy_n));
        by_zhifu_check5.setImageDrawable(payType == PayType.NONBANK ? getResources().getDrawable(R.drawable.buy_p) : getResources().getDrawable(R.drawable.buy_n));
        payForType = payType;
    }

    //	更换购买体系类型
    private void refreshBuyType(int index) {
        // Only codes 101 and 100 mark a row; any other code clears both marks but is still saved
        // as buy_type.
        by_check.setImageDrawable(index == 101 ? getResources().getDrawable(R.drawable.buy_p) : getResources().getDrawable(R.drawable.buy_n));
        by_check2.setImageDrawable(index == 100 ? getResources().getDrawable(R.drawable.buy_p) : getResources().getDrawable(R.drawable.buy_n));
        buy_type = index;
    }

    // 根据手机的分辨率从 dp 的单位 转成为 px(像素)
    public static float dip2px(Context context, float dpValue) {
        // Multiplies by the display density and adds 0.5 but returns a float, so 10dp at density
        // 2.0 gives 20.5, not a whole number.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (dpValue * scale + 0.5f);
    }

    // 根据手机的分辨率从 px(像素) 的单位 转成为 dp
    public static float px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        Log.i("msg", "scale:" + scale);
        // Divides by the display density and adds 0.5, so 30px at density 2.0 gives 15.5; the
        // density is also written to the log under tag "msg".
        return (pxValue / scale + 0.5f);
    }

    private void InitFocusIndicatorContainer() {
        for (int i = 0; i < imgList.size(); i++) {
            ImageView imageView = new ImageView(this);
            // The loop index becomes the view id, which lets onItemSelected find a dot by image
            // index.
            imageView.setId(i);

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Each dot is 24 by 24 pixels with 5 pixels of padding on every side; these numbers
            // are raw pixels, not dp.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(24, 24);

            imageView.setLayoutParams(params);
            imageView.setPadding(5, 5, 5, 5);

            imageView.setImageResource(R.drawable.ic_focus);
            ll_focus_indicator_container.addView(imageView);
        }
    }

    private void InitImgList() {

        // Six banner images, so dots 0 to 5 are created and gallery positions are taken modulo 6.
        imgList.add(getResources().getDrawable(R.drawable.buy));
        imgList.add(getResources().getDrawable(R.drawable.buy_1));
        imgList.add(getResources().getDrawable(R.drawable.buy_2));
        imgList.add(getResources().getDrawable(R.drawable.buy_3));
        imgList.add(getResources().getDrawable(R.drawable.buy_4));
        imgList.add(getResources().getDrawable(R.drawable.buy_5));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The gallery's destroy runs after the activity's own teardown.
        gallery.destroy();
    }

    /**
     * Reports Integer.MAX_VALUE items so the gallery can scroll on and on, and maps each position
     * back onto imgList by modulo.
     */
    public class ImageAdapter extends BaseAdapter {
        private Context _context;

        public ImageAdapter(Context context) {
            _context = context;
        }

        @Override
        public int getCount() {
            return Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            // The item and its id are just the raw position; nothing reads them to find an image.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            // A new ImageView with a ViewHolder tag is built only when the gallery has no view to
            // reuse; a reused view gets its holder back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                ImageView imageView = new ImageView(_context);
                imageView.setAdjustViewBounds(true);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                convertView = imageView;
                viewHolder.imageView = (ImageView) convertView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Every call sets the drawable again, so a reused view never keeps the image of its
            // earlier position.
            viewHolder.imageView.setImageDrawable(imgList.get(position % imgList.size()));
            return convertView;
        }

    }

    /**
     * Holds the single ImageView of a banner item, stored as the item view's tag.
     */
    private static class ViewHolder {
        ImageView imageView;
    }

}
