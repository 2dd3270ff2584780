/*
 * Reports the result of an upload from PostAutActivity on the given Looper. Both F.SUCCESS and
 * F.FAIL first dismiss the loading dialog. Success then toasts and closes the activity, while
 * failure leaves it open so the user can retry.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.activity.PostAutActivity;
import com.elmerio.jiaoyou.service.AusResultDo;

public class AutHandler extends Handler {

    private PostAutActivity activity;

    /**
     * The Looper decides which thread runs handleMessage, and the toasts and dialog calls here
     * need it to be the main thread.
     */
    public AutHandler(Looper looper, PostAutActivity activity) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        AusResultDo aprd = (AusResultDo) msg.getData().getSerializable("key_result");
        switch (msg.what) {
            case F.SUCCESS:
                activity.dismissLoadingDialog();
                Toast.makeText(activity, "上传成功", Toast.LENGTH_SHORT).show();
                activity.closeActivity();
                break;
            case F.FAIL:
                activity.dismissLoadingDialog();
                Toast.makeText(activity, "请求失败，请重试", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
