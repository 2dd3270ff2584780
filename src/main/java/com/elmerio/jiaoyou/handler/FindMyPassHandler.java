/*
 * Shows the outcome of a password recovery request on the creating thread's Looper. Success says
 * the account details are on their way and calls the activity's success. Failure tells the user
 * the number is not bound, and other what codes do nothing.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elmerio.jiaoyou.activity.FindMyPassActivity;

public class FindMyPassHandler extends Handler {

    private FindMyPassActivity activity;

    public static final int SUCCESS = 1;
    public static final int FAIL = 2;

    public FindMyPassHandler(FindMyPassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SUCCESS:
                Toast.makeText(activity, "已发送账号跟密码到该手机号，请耐心等待", Toast.LENGTH_SHORT).show();
                activity.success();
                break;

            case FAIL:
                Toast.makeText(activity, "该手机号未绑定，请更换手机号重试", Toast.LENGTH_SHORT)
                        .show();
                break;
        }
    }
}
