/*
 * Registers an account through UserService.tokenRegister from a filled UserDo, optionally with qq
 * and webchat values. On success the returned AccountDo becomes local state: credentials on the
 * UserDo, stored user and UserWantDo rows, the socket address and F.user. It then posts
 * ThirdRegisterHandler.SUCCESS with the result; otherwise it posts FAIL with an empty bundle.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.UserWantDao;
import com.elmerio.jiaoyou.dao.domain.AccountDo;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.domain.UserWantDo;
import com.elmerio.jiaoyou.handler.ThirdRegisterHandler;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.UserService;
import com.elmerio.jiaoyou.util.JsonUtil;

public class RegisterThirdRunnable implements Runnable {

    private Handler handler;
    private UserDo register;
    /**
     * The two-argument constructor leaves qq and webchat null, and they are passed to
     * tokenRegister as null.
     */
    private String qq;
    private String webchat;

    public RegisterThirdRunnable(Handler handler, UserDo register) {
        this.handler = handler;
        this.register = register;
    }

    public RegisterThirdRunnable(String qq, String webchat, Handler handler, UserDo register) {
        this.handler = handler;
        this.register = register;
        this.qq = qq;
        this.webchat = webchat;
    }

    public static final String ACCOUNT_INFO = "accountInfo";

    @Override
    public void run() {
        Log.d("FastRegisterRunnable", "currentThread:" + Thread.currentThread().getName());
        Message message = new Message();
        Bundle bundle = new Bundle();
        // Every profile argument is read from register as the caller filled it; nothing is
        // validated here.
        AusResultDo aprd = UserService.getInstance().tokenRegister(register.getBirth(), register.getSex(),
                register.getNick(), register.getProvince(), register.getCity(), register.getDistrict(),
                register.getBright(), register.getFace(), qq, webchat);
        Log.i("FastRegisterRunnable", "rst error:" + aprd.isError());
        // A null payload also counts as failure, because the payload is parsed into AccountDo
        // right below.
        if (aprd.isError() == false && aprd.getResut() != null) {
            AccountDo account = JsonUtil.Json2T(aprd.getResut().toString(), AccountDo.class);
            // uid, skey and password are copied onto register before addUser so the stored row
            // holds the new credentials.
            register.setUid(account.getUid());
            register.setSkey(account.getSkey());
            register.setPassword(account.getPassword());
            register.setIsMe(true);
            new UserDao(F.APPLICATION).addUser(register);
            UserWantDo want = new UserWantDo();
            want.setUid(register.getUid());
            new UserWantDao(F.APPLICATION).addUserWant(want);
            // The socket address from the account response replaces the global F.SOCKET_IP and
            // F.SOCKET_PORT; F.user is assigned last, after the local rows are written.
            F.SOCKET_IP = account.getIp();
            F.SOCKET_PORT = account.getPort();
            F.user = register;
            // Only the SUCCESS message carries ACCOUNT_INFO, so a handler must not read the result
            // on FAIL.
            bundle.putSerializable(ACCOUNT_INFO, aprd);
            message.what = ThirdRegisterHandler.SUCCESS;
        } else {
            message.what = ThirdRegisterHandler.FAIL;
        }
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
