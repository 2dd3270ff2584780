/*
 * Requests a new account from UserService.register() on a worker thread and posts the raw
 * AusResultDo under ACCOUNT_INFO with what 0. isError is not checked here, so the handler decides
 * whether registration worked.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.UserService;

public class RegisterRunnable implements Runnable {

    private Handler handler;

    public RegisterRunnable(Handler handler) {
        this.handler = handler;
    }

    public static final String ACCOUNT_INFO = "accountInfo";

    @Override
    public void run() {
        Log.d("RegisterRunnable", "currentThread:" + Thread.currentThread().getName());
        AusResultDo aprd = UserService.getInstance().register();
        Log.i("RegisterRunnable", "rst:" + aprd.getResut().toString());
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ACCOUNT_INFO, aprd);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
