/*
 * Completes registration of a UserDo. It uploads the user's local face picture if there is one,
 * saves the profile with UserService.amUser, then stores the user and an empty UserWantDo row
 * locally and makes the user F.user. The last AusResultDo reached, from the upload or from amUser,
 * is posted under KEY_RST with what left at 0, so the handler learns the outcome only from
 * isError.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.UserWantDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.domain.UserSyncDo;
import com.elmerio.jiaoyou.dao.domain.UserWantDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.ComService;
import com.elmerio.jiaoyou.service.UserService;
import com.elmerio.jiaoyou.util.JsonUtil;

public class RegisterFinalRunnable implements Runnable {

    private Handler handler;

    private UserDo user;

    public RegisterFinalRunnable(UserDo user, Handler handler) {
        this.user = user;
        this.handler = handler;
    }

    public static final String KEY_RST = "KR";

    @Override
    public void run() {
        Log.d("RegisterFinalRunnable", "currentThread:" + Thread.currentThread().getName());
        // The upload goes first because the profile has to carry the uploaded face path. Without a
        // local face (NewRegisterActivity's default avatar) the face given is kept.
        AusResultDo rst = user.getFaceLocal() == null ? new AusResultDo()
                : ComService.getInstance().uploadPic(user.getFaceLocal());
        Message message = new Message();
        Bundle bundle = new Bundle();
        // An upload error skips amUser and the local writes, and the upload result is what the
        // handler receives.
        if (rst.isError() == false) {
            if (user.getFaceLocal() != null)
                user.setFace(rst.getResut().toString());
            rst = UserService.getInstance().amUser(user.getUid(), user.getSkey(), user,
                    null, null);
            if (rst.isError() == false) {
                // The amUser payload is parsed as UserSyncDo and its sync value is copied onto
                // user before saving, so the stored row carries it.
                UserSyncDo sync = JsonUtil.Json2T(rst.getResut().toString(), UserSyncDo.class);
                user.setUserSync(sync.getUserSync());
                // setIsMe(true) comes before addUser so the stored row is marked as the local
                // account; F.user is replaced only after both inserts, and never on failure.
                user.setIsMe(true);
                new UserDao(F.APPLICATION).addUser(user);
                UserWantDo want = new UserWantDo();
                want.setUid(user.getUid());
                new UserWantDao(F.APPLICATION).addUserWant(want);
                F.user = user;
            }
        }
        bundle.putSerializable(KEY_RST, rst);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
