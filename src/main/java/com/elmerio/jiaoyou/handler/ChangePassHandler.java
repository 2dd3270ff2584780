/*
 * Handles the outcome of a password change on the creating thread's Looper. Success leaves all UI
 * work to changeSuccess. Failure shows a toast and dismisses the loading dialog itself so the user
 * can try again.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elmerio.jiaoyou.activity.ChangePassWordActivity;

public class ChangePassHandler extends Handler {

private ChangePassWordActivity activity;

    public static final int SUCCESS = 1;
    public static final int FAIL = 2;

    public ChangePassHandler(ChangePassWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SUCCESS:
                // This branch does not dismiss the loading dialog; only the FAIL branch does.
                activity.changeSuccess();
                break;

            case FAIL:
                Toast.makeText(activity, "修改失败，请重试", Toast.LENGTH_SHORT)
                        .show();
                activity.dismissLoadingDialog();
                break;
        }
    }
}
