/*
 * Reports the result of submitting a post from PostEditActivity. POST carries an AusResultDo under
 * "KR". A non-error reply calls doPostResult(true), and an error closes the loading dialog and
 * calls showMessage. FAIL (-1) means the request itself failed: it closes the dialog and shows a
 * "posting failed, please retry" toast.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.elmerio.jiaoyou.activity.PostEditActivity;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.JsonUtil;

public class LoveTreeDoPostHandle extends Handler {

    public static final int POST = 1;
    public static final int FAIL = -1;
    private PostEditActivity activity;

    public LoveTreeDoPostHandle(Looper looper, PostEditActivity activity) {
        super(looper);
        this.activity = activity;
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case POST:
                AusResultDo Aprd = (AusResultDo) msg.getData().getSerializable("KR");
                Log.d("LoveTreeDoPostResult:", JsonUtil.Object2Json(Aprd));
                // Only isError is checked, so a success with a null result still counts as posted.
                if (!Aprd.isError()) {//请求成功
                    // The loading dialog is not closed on this branch; the activity's doPostResult
                    // gets control with it still open.
                    activity.doPostResult(true);
                } else {
                    activity.dismissLoadingDialog();
                    activity.showMessage();
                }
                break;
            case FAIL:
                activity.dismissLoadingDialog();
                Toast.makeText(activity, "发帖失败,请重试", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
