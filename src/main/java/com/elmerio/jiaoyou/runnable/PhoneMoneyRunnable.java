/*
 * Fetches the list from UserService.sendphonelist(), parses it into PreferentialBuyDo items and
 * hands them to SendPhoneMoneyActivity.refreshData directly from the worker thread. Afterwards it
 * posts an empty message to the handler.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Handler;
import android.os.Message;

import com.elmerio.jiaoyou.activity.SendPhoneMoneyActivity;
import com.elmerio.jiaoyou.dao.domain.PreferentialBuyDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.UserService;
import com.elmerio.jiaoyou.util.JsonUtil;

import java.util.List;

public class PhoneMoneyRunnable implements Runnable {
    private SendPhoneMoneyActivity activity;
    private Handler handler;

    public PhoneMoneyRunnable(Handler handler, SendPhoneMoneyActivity activity) {
        this.handler = handler;
        this.activity = activity;
    }

    @Override
    public void run() {
        Message msg = new Message();
        AusResultDo rst = UserService.getInstance().sendphonelist();
        // On an error result refreshData is skipped, but the handler still gets the same empty
        // message (what 0, no data), so the message alone cannot tell success from failure.
        if (rst.isError() == false) {
            List<PreferentialBuyDo> dataList = JsonUtil.Json2List(rst.getResut().toString(), PreferentialBuyDo.class);
            activity.refreshData(dataList);
        }
        handler.sendMessage(msg);
    }
}
