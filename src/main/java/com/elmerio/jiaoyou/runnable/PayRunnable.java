/*
 * Starts the purchase of sellId with the method in payType and turns each outcome into a handler
 * message, a hand-off to a pay helper or an activity launch. run() is meant for a worker thread.
 * mHandler receives the later Alipay result and, on success, refreshes VIP info, repeats
 * MainActivity's autoLogin and finishes activity. The handler codes set here are 1 for card
 * success, 3 for a JPAY order id, -1 for failures, -3 when Alipay is not installed and
 * SystemUtil.isLowVivo() holds, and -4 when F.isOpenWx is off.
 */
package com.elmerio.jiaoyou.runnable;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.MainActivity;
import com.elmerio.jiaoyou.activity.RechargeableActivity;
import com.elmerio.jiaoyou.dao.enums.PayType;
import com.elmerio.jiaoyou.handler.VipInfoHandler;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.PayService;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.SystemUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;
import com.elmerio.jiaoyou.util.alipay.AlipayUtil;
import com.elmerio.jiaoyou.util.alipay.PayResult;
import com.elmerio.jiaoyou.wxapi.WXPayUtils;
import com.elmerio.jiaoyou.wxapi.WeChatPayModel;

/**
 * Runs one payment flow chosen by payType on a worker thread. DEBIT, CREDIT and JPAY report back
 * through handler, ALIPAY reports through mHandler, and WECHAT and NONBANK post nothing from here;
 * a failed ALIPAY or WECHAT order request is reported through handler.
 */
public class PayRunnable implements Runnable {
    private BaseActivity activity;
    private PayType payType;
    private int sellId;
    private Handler handler;
    /**
     * Only the six-argument constructor sets price and title, and only the NONBANK branch reads
     * them; with the four-argument constructor they stay 0 and null.
     */
    private int price;
    private String title;

    public PayRunnable(int sellId, PayType payType, Handler handler, BaseActivity activity) {
        this.handler = handler;
        this.payType = payType;
        this.sellId = sellId;
        this.activity = activity;
    }

    public PayRunnable(String title, int price, int sellId, PayType payType, Handler handler, BaseActivity activity) {
        this.handler = handler;
        this.payType = payType;
        this.sellId = sellId;
        this.price = price;
        this.title = title;
        this.activity = activity;
    }

    /**
     * Bundle key for the JPAY order id in the what 3 message; mHandler reads the same key as an
     * optional success hint and shows a default text when it is blank.
     */
    public static final String KEY_ALIPAY_RST = "alipay_rst";

    @Override
    public void run() {
        Log.d("PayRunnable", "PayRunnable:" + Thread.currentThread().getName());
        // message and bundle are shared by the whole switch; each branch sets its own what, and
        // each early return sends before it leaves.
        AusResultDo aprd = null;
        Message message = new Message();
        Bundle bundle = new Bundle();
        WeChatPayModel weChatPayModel;
        switch (payType) {
            // DEBIT and CREDIT differ only in the PayService call; both post what 1 with the
            // result text under "ku", or -1 on a null or error result.
            case DEBIT:
                aprd = PayService.getInstance().payByDebit(sellId, null);
                if (aprd != null && !aprd.isError()) {
                    bundle.putString("ku", aprd.getResut().toString());
                    message.what = 1;
                } else {
                    message.what = -1;
                }
                message.setData(bundle);
                handler.sendMessage(message);
                break;
            case CREDIT:
                aprd = PayService.getInstance().payByCredit(sellId, null);
                if (aprd != null && !aprd.isError()) {
                    bundle.putString("ku", aprd.getResut().toString());
                    message.what = 1;
                } else {
                    message.what = -1;
                }
                message.setData(bundle);
                handler.sendMessage(message);
                break;
            case ALIPAY:
                boolean isError = false;
                // The -3 exit needs both conditions, Alipay missing and isLowVivo() true; with
                // Alipay missing on any other device the order request still goes ahead. The
                // non-short-circuit & gives the same result as && on these two booleans.
                boolean isVivo = SystemUtil.isLowVivo();
                if (!SystemUtil.hasInstallAlipay(activity)) {
                    isError = true;
                }
                if (isError & isVivo) {
                    message.what = -3;
                    message.setData(bundle);
                    handler.sendMessage(message);
                    return;
                }
                // A failed order request is reported as -1, like the card branches.
                aprd = PayService.getInstance().getOrderInfo(sellId);
                if (aprd == null || aprd.isError() || aprd.getResut() == null) {
                    message.what = -1;
                    message.setData(bundle);
                    handler.sendMessage(message);
                    return;
                }
                // From here control passes to AlipayUtil and nothing is sent to handler; the
                // result arrives later on mHandler, which acts only on what 1 and reads msg.obj as
                // the result string.
                AlipayUtil alipayUtil = new AlipayUtil(activity, mHandler, aprd.getResut().toString());
                alipayUtil.start();
                break;
            case WECHAT:
                // With WeChat pay switched off the flow ends with -4 before any network request.
                if (!F.isOpenWx) {
                    message.what = -4;
                    message.setData(bundle);
                    handler.sendMessage(message);
                    return;
                }
                // Parses the WeChat pay parameters into the model. Like the Alipay branch, a failed
                // request is reported as -1.
                aprd = PayService.getInstance().getWxInfo(sellId);
                if (aprd == null || aprd.isError() || aprd.getResut() == null) {
                    message.what = -1;
                    message.setData(bundle);
                    handler.sendMessage(message);
                    return;
                }
                weChatPayModel = JsonUtil.Json2T(aprd.getResut().toString(),
                        WeChatPayModel.class);
                // Payment continues inside WXPayUtils; a successful request posts nothing from
                // this branch.
                WXPayUtils wxPayUtils = new WXPayUtils(activity, weChatPayModel.getWepay());
                wxPayUtils.execute();
                break;
            case JPAY:
                // JPAY asks AlipayUtil for an order id, passing 203; a blank id becomes -1, any
                // other id is returned as what 3.
                String orderId = AlipayUtil.getOrderId(203);
                if (StringUtil.isBlank(orderId)) {
                    message.what = -1;
                } else {
                    message.what = 3;
                    bundle.putString(KEY_ALIPAY_RST, orderId);
                }
                message.setData(bundle);
                handler.sendMessage(message);
                break;
            case NONBANK:
                // NONBANK pays nowhere here; it opens RechargeableActivity with the price and
                // title extras.
                Intent intent = new Intent(activity, RechargeableActivity.class);
                intent.putExtra("price", price);
                intent.putExtra("trade_name", title);
                activity.startActivity(intent);
                break;
        }
    }

    /**
     * Built in a field initializer with the no-argument Handler constructor, so it is bound to the
     * Looper of the thread that constructs this PayRunnable, not to the worker that calls run().
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: { // 支付宝支付结果
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 9000 takes the success path; 8000 shows the pending toast and finishes
                    // without refreshing VIP info; any other status only dismisses the loading
                    // dialog and leaves the activity open for another try.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();

                        // The VIP refresh runs on a worker, and its results come back on the main
                        // looper through VipInfoHandler; the hint toast is skipped when the
                        // activity is already finishing.
                        VipInfoHandler vipInfoHandler = new VipInfoHandler(Looper.getMainLooper(), activity);
                        ThreadUtil.execute(new VipInfoRunnable(vipInfoHandler));
                        activity.dismissLoadingDialog();
                        BaseActivity.getActivity(MainActivity.class).autoLogin();
                        String hint = msg.getData().getString(KEY_ALIPAY_RST);
                        if (!activity.isFinishing()) {
                            activity.showToast(StringUtil.isBlank(hint) ? "请求完成" : hint);
                        }
                        activity.finish();
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        activity.finish();
                    } else {
                        Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
                        activity.dismissLoadingDialog();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
}
