/*
 * Shows the outcome of a phone number swap request as a toast on the thread that built the
 * handler, since the no-argument Handler constructor ties it to that thread's Looper. A success
 * also refreshes the list, but only when the activity is an ExchangePhoneActivity. Unknown what
 * codes do nothing.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.ExchangePhoneActivity;

/**
 * Description: 申请互换手机号<br/>
 */
public class AskPhoneHandler extends Handler {

    private BaseActivity activity;

    public static final int SUCCESS = 1;
    public static final int FAIL = 2;
    /**
     * AGAIN means the two users have already swapped numbers, so only a notice is shown.
     */
    public static final int AGAIN = 3;


    public AskPhoneHandler(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SUCCESS:
                Toast.makeText(activity,"互换号码申请成功",Toast.LENGTH_SHORT).show();
                if(activity instanceof ExchangePhoneActivity){
                    ((ExchangePhoneActivity) activity).refreshagain();
                }
                break;
            case AGAIN:
                Toast.makeText(activity, "你们已互换手机号", Toast.LENGTH_SHORT).show();
                break;
            case FAIL:
                Toast.makeText(activity, "互换号码申请失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
