/*
 * Receives the coupon check reply as a serialized NewAdResultDao under the key "result" and hands
 * it to MainActivity.checkCouponSuccess.
 */
package com.elmerio.jiaoyou.advert.handller;

import android.os.Handler;
import android.os.Message;

import com.elmerio.jiaoyou.activity.MainActivity;
import com.elmerio.jiaoyou.advert.dao.NewAdResultDao;

/**
 * A valid coupon ("result") goes on to be bound to the user.
 */
public class CheckCouponHandler extends Handler {
    private MainActivity activity;

    public CheckCouponHandler(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // getData returns an empty Bundle when the message carries none, so a message without a
        // result yields null here and the check below drops it.
        NewAdResultDao result = (NewAdResultDao) msg.getData().getSerializable("result");
        if (result != null) {
            activity.checkCouponSuccess(result);
        }
    }
}
