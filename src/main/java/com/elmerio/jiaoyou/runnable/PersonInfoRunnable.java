/*
 * Loads one friend's profile, for the logged-in user in F.user, through SnsService on a worker
 * thread, and posts the result to the handler as a PersonalInfoHandler.REFRESH message.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.handler.PersonalInfoHandler;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.SnsService;

public class PersonInfoRunnable implements Runnable {

    private int fuid;
    private Handler handler;
    /**
     * Bundle key under which the AusResultDo is stored.
     */
    public static final String PERSONAL_INFO = "loginResult";

    public PersonInfoRunnable(int fuid,Handler handler) {
        this.fuid = fuid;
        this.handler = handler;
    }

    @Override
    public void run() {
        Log.d("loginRunnable", "currentThread:" + Thread.currentThread().getName());
        AusResultDo aprd = SnsService.getInstance().getFriendInfo(F.user.getUid(), F.user.getSkey(), fuid);
        Message message = new Message();
        Bundle bundle = new Bundle();
        // what is REFRESH whatever the outcome, and the raw result, error or null included, is
        // passed on unchanged; the handler decides whether the load worked.
        message.what = PersonalInfoHandler.REFRESH;
        bundle.putSerializable(PERSONAL_INFO, aprd);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
