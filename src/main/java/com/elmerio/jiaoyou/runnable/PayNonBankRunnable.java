/*
 * Sends one payByNonBank request for sale sellId on a worker thread and posts exactly one message
 * to the given handler. On success the message has what 4 and the result text under "ku";
 * otherwise it has what -1.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.PayService;

public class PayNonBankRunnable implements Runnable {
    private String amt;
    private String pwd;
    private String frp;
    private String card;
    private int sellId;
    private Handler handler;
    private String couponId;

    public PayNonBankRunnable(int sellId, String amt, String card, String pwd, String frp, String couponId, Handler handler) {
        this.amt = amt;
        this.pwd = pwd;
        this.frp = frp;
        this.card = card;
        this.sellId = sellId;
        this.couponId = couponId;
        this.handler = handler;
    }

    @Override
    public void run() {
        Message message = new Message();
        Bundle bundle = new Bundle();
        AusResultDo aprd = PayService.getInstance().payByNonBank(sellId, amt, card, pwd, frp, couponId);
        // A null result and an error result both end as -1 with an empty bundle, so the handler
        // has to check what before reading "ku".
        if (aprd != null && !aprd.isError()) {
            bundle.putString("ku", aprd.getResut().toString());
            message.what = 4;
        } else {
            message.what = -1;
        }
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
