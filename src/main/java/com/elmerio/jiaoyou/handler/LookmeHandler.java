/*
 * Delivers a reply for the LookmeActivity user list on the given looper. For REFRESH it reads an
 * AusResultDo under "lr" and parses a non-error, non-null result into UserDo objects for
 * refreshData. Any other outcome shows the server's error text, or "加载完成" when that text is blank.
 * The loading dialog is closed on both branches.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elmerio.jiaoyou.activity.LookmeActivity;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.StringUtil;

import java.util.List;

public class LookmeHandler  extends Handler{
    public static final int REFRESH = 1;

    private LookmeActivity activity;

    public LookmeHandler(Looper looper, LookmeActivity activity) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        AusResultDo refreshAprd;
        switch (msg.what) {
            case REFRESH:
                // Reads the reply only inside the REFRESH case, so other message codes never touch
                // the bundle.
                refreshAprd = (AusResultDo) msg.getData().getSerializable("lr");
                if (!refreshAprd.isError() && refreshAprd.getResut() != null) {
                    activity.dismissLoadingDialog();
                    List<UserDo> list = JsonUtil.Json2List(refreshAprd.getResut().toString(), UserDo.class);
                    activity.refreshData(list);
                } else {
                    activity.dismissLoadingDialog();
                    // A blank error message, including one from a non-error reply with a null
                    // result, is shown as the neutral "load complete" text instead of an empty
                    // toast.
                    activity.showToast(activity,(StringUtil.isBlank(refreshAprd.getErrorMessage()) ? "加载完成":refreshAprd.getErrorMessage()));
                }
                break;
            default:
                break;
        }
    }

}
