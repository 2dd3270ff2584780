/*
 * Reports the outcome of a follow or unfollow request to PersonalInfoActivity. payAttentionSwitch
 * is fixed at construction. It selects the success toast and is handed to payAttentionChange. The
 * "key_result" reply is read and the loading dialog closed for every message before the switch.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.activity.PersonalInfoActivity;
import com.elmerio.jiaoyou.service.AusResultDo;

public class PayAttentionHandler extends Handler {

    private PersonalInfoActivity activity;
    /**
     * False selects the "followed" toast and true the "unfollowed" toast on success.
     */
    private boolean payAttentionSwitch;

    public PayAttentionHandler(boolean payAttentionSwitch, Looper looper, PersonalInfoActivity activity) {
        super(looper);
        this.activity = activity;
        this.payAttentionSwitch = payAttentionSwitch;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        AusResultDo aprd = (AusResultDo) msg.getData().getSerializable("key_result");
        // Closing the dialog before the switch means it closes even for codes the switch ignores.
        activity.dismissLoadingDialog();
        switch (msg.what) {
            case F.FAIL:
                String s = aprd.getErrorMessage() != null ? aprd.getErrorMessage()
                        : "请求失败，请重试";
                Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                break;
            case F.SUCCESS:
                if (!payAttentionSwitch)
                    Toast.makeText(activity, "关注成功", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(activity, "已取消关注", Toast.LENGTH_SHORT).show();
                // The activity gets the same flag that chose the toast.
                activity.payAttentionChange(payAttentionSwitch);
                break;
            default:
                break;
        }
    }
}
