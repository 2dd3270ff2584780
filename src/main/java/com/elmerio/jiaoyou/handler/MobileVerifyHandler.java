/*
 * Shows the result of a phone-code check for MobileVerifyActivity. SUCCESS shows a confirmation
 * toast and calls the activity's success(). FAIL only shows a "wrong code, please retry" toast.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elmerio.jiaoyou.activity.MobileVerifyActivity;

public class MobileVerifyHandler extends Handler {

    public static final int SUCCESS = 1; // 成功
    public static final int FAIL = 2; // 失败

    private MobileVerifyActivity activity;

    /**
     * With no looper argument, the Handler binds to the looper of the thread that constructs it,
     * so it must be created on a thread that has one, normally the main thread.
     */
    public MobileVerifyHandler(MobileVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SUCCESS:
                Toast.makeText(activity, "手机号码认证成功", Toast.LENGTH_SHORT).show();
                activity.success();
                break;
            case FAIL:
                Toast.makeText(activity, "验证码错误，请重试", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
