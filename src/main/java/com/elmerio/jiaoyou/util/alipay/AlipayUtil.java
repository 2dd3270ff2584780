package com.elmerio.jiaoyou.util.alipay;

import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Pays the server-signed order string with the Alipay SDK on a worker thread, then sends
 * what SDK_PAY_FLAG (1) with the raw result string in obj to the given handler.
 */
public class AlipayUtil {
    public static final int SDK_PAY_FLAG = 1;

    private BaseActivity activity;
    private Handler handler;
    private String orderInfo;

    public AlipayUtil(BaseActivity activity, Handler handler, String orderInfo) {
        this.activity = activity;
        this.handler = handler;
        this.orderInfo = orderInfo;
    }

    public void start() {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(orderInfo);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        });
    }

    /** A new order number: the given prefix, yyMMddHHmmss and 4 random digits. */
    public static String getOrderId(int prefix) {
        String time = new SimpleDateFormat("yyMMddHHmmss", Locale.CHINA).format(new Date());
        return prefix + time + (1000 + new Random().nextInt(9000));
    }
}
