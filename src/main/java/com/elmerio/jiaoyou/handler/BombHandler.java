/*
 * Turns the result of a QiuBoActivity request into feedback on the creating thread. Success calls
 * back into the activity, and failure toasts how long is left until midnight.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elmerio.jiaoyou.activity.QiuBoActivity;

import java.util.Calendar;

public class BombHandler extends Handler {

    private QiuBoActivity activity;

    public static final int SUCCESS = 1;
    public static final int FAIL = 2;

    public BombHandler(QiuBoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SUCCESS:
                activity.success();
                break;

            case FAIL:
                Calendar c = Calendar.getInstance();
                int hour , minute;
                // Counts down to midnight: at 22:15 this gives 23 - 22 = 1 hour and 60 - 15 = 45
                // minutes, shown as 1时45分.
                hour = 23 - c.get(Calendar.HOUR_OF_DAY);
                minute = 60 - c.get(Calendar.MINUTE);
                Toast.makeText(activity, "距离下次轰炸还剩余" + hour + "时" + minute + "分", Toast.LENGTH_SHORT)
                        .show();
                break;
        }
    }
}
