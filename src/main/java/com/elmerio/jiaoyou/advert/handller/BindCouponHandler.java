/*
 * Tells MainActivity that a coupon bind finished: a message with what 0 calls BindCouponSuccess,
 * and every other what value is ignored.
 */
package com.elmerio.jiaoyou.advert.handller;

import android.os.Handler;
import android.os.Message;

import com.elmerio.jiaoyou.activity.MainActivity;

/**
 * The coupon is bound (what = 0): the main screen shows it.
 */
public class BindCouponHandler extends Handler {
    /**
     * Must be non-null by the time the first message with what 0 arrives.
     */
    private MainActivity activity;

    public BindCouponHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 0) {
            activity.BindCouponSuccess();
        }
    }
}
