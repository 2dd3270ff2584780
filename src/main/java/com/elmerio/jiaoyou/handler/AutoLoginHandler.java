/*
 * Takes a local avatar path after auto-login and starts a background upload of it. The path
 * arrives in the bundle under URL and is kept in finalUri. It is then sent in a UserDo that holds
 * only the current user's uid and that path. The reply goes to an UploadFaceHandler on this same
 * Looper.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.activity.MainActivity;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.runnable.AmUserInfoRunnable;
import com.elmerio.jiaoyou.util.ThreadUtil;

/**
 * auto login callback handler
 */
public class AutoLoginHandler extends Handler {
    private MainActivity activity;
    /**
     * Bundle key under which senders must put the avatar path.
     */
    public static String URL = "faceurl";
    private String finalUri;

    public AutoLoginHandler(Looper looper, MainActivity activity) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.d("autologinHandler", "currentThread:" + Thread.currentThread().getName());
        switch (msg.what) {
            case F.AUTO_LOGIN_HANDLER:
                finalUri = msg.getData().getString(URL);
                /**上传头像**/
                UserDo user = new UserDo();
                // F.user must already be set before this message arrives, or this line throws.
                user.setUid(F.user.getUid());
                user.setFaceLocal(finalUri);
                ThreadUtil.execute(new AmUserInfoRunnable(user, null, null, new UploadFaceHandler(Looper.myLooper(),activity)));
                break;
        }
    }
}
