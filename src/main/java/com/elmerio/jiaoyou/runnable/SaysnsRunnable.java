/*
 * Sends a greeting from the logged-in user to fuid through UserService.saytohello and posts
 * SaysnsHandler.SUCCESS or FAIL to the handler.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.handler.SaysnsHandler;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.UserService;
import com.elmerio.jiaoyou.util.JsonUtil;

public class SaysnsRunnable implements Runnable {
    private Integer fuid;
    private Handler handler;
    /**
     * KEY_RST holds the result and SAY_TUID the greeted uid; both are present only on SUCCESS.
     */
    public static final String KEY_RST = "KR";
    public static final String SAY_TUID = "ST";

    public SaysnsRunnable(Integer fuid, Handler handler) {
        this.fuid = fuid;
        this.handler = handler;
    }

    @Override
    public void run() {
        Log.d("SaysnsRunnable", "currentThread:" + Thread.currentThread().getName());
        Message message = new Message();
        Bundle bundle = new Bundle();
        AusResultDo rst = UserService.getInstance().saytohello(F.user.getUid(), fuid,
                F.user.getSkey());
        Log.d("Tag", JsonUtil.Object2Json(rst));
        // Starts as FAIL, so an error result posts an empty bundle and the handler gets neither
        // the result nor the uid.
        message.what = SaysnsHandler.FAIL;
        if (rst.isError() == false) {
            bundle.putSerializable(KEY_RST, rst);
            bundle.putInt(SAY_TUID, fuid);
            message.what = SaysnsHandler.SUCCESS;
        }
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
