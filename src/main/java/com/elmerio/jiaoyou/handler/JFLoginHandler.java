/*
 * Completes a login started from TgLoginActivity. The reply under loginResult is parsed into a
 * UserWrap, and the user gets the session key and, through LoginHandler.takeSync, its sync
 * versions. Only when user, sync and a non-blank skey are all present does the user become F.user
 * and get saved to local SQLite with its want settings and photos. The socket address is then set
 * and the app moves to MainActivity. Otherwise an upgrade prompt is shown. No loading dialog is
 * handled here.
 */
package com.elmerio.jiaoyou.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.MainActivity;
import com.elmerio.jiaoyou.activity.TgLoginActivity;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.UserPhotoDao;
import com.elmerio.jiaoyou.dao.UserWantDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.domain.UserPhotoDo;
import com.elmerio.jiaoyou.dao.domain.UserSyncDo;
import com.elmerio.jiaoyou.dao.domain.UserWantDo;
import com.elmerio.jiaoyou.dao.domain.UserWrap;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.DialogUtil;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.StringUtil;

import java.util.List;

/**
 * login callback handler
 */
public class JFLoginHandler extends Handler {

    private TgLoginActivity activity;

    public JFLoginHandler(Looper looper,
                          TgLoginActivity activity) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.d("loginHandler", "currentThread:" + Thread.currentThread().getName());
        switch (msg.what) {
            case F.LOGIN_HANDLER:
                AusResultDo aprd = (AusResultDo) msg.getData().getSerializable("loginResult");
                Log.d("loginResult", JsonUtil.Object2Json(aprd));
                if (aprd.isError()) {
                    // Any error from the server is shown as a wrong account or password.
                    DialogUtil.newAlertDialog(activity, "账号或密码错误");
                } else {
                    // A successful reply must carry a non-null result, because toString is called
                    // on it directly.
                    UserWrap result = JsonUtil.Json2T(aprd.getResut().toString(), UserWrap.class);
                    UserDo user = result != null ? result.getUser() : null;
                    if (user != null) {
                        // Copies the session key onto the user object that later becomes F.user.
                        user.setSkey(result.getSkey());
                    }
                    UserSyncDo sync = result != null ? result.getUserSync() : null;
                    // The sync versions go with the user on both paths below.
                    LoginHandler.takeSync(user, sync);
                    // Example: a reply with a user and sync but an empty skey fails here, shows
                    // the upgrade dialog, and leaves F.user unchanged.
                    if (user != null && sync != null && !StringUtil.isBlank(result.getSkey())) {
                        F.user = user;
                        F.user.setIsMe(true);
                        UserDao dao = new UserDao(activity);
                        /**本地化用户信息到SqlLite*/
                        dao.addUser(user);
                        UserWantDo wantDo = result.getUserWant();
                        // When the reply has no want settings, an empty record holding just the
                        // uid is saved, so the user always gets one.
                        if (wantDo == null) {
                            wantDo = new UserWantDo();
                            wantDo.setUid(F.user.getUid());
                        }
                        /**本地化用户属性设置到SqlLite*/
                        new UserWantDao(activity).addUserWant(wantDo);

                        /**本地化用户相册到SqlLite*/
                        List<UserPhotoDo> list = result.getPhotos();
                        // An empty or missing photo list writes nothing.
                        if (list != null && list.size() > 0) {
                            new UserPhotoDao(activity).addUserPhotos(list);
                        }

                        /**获取长链接的IP和端口*/
                        F.SOCKET_IP = result.getIp();
                        F.SOCKET_PORT = result.getPort();

                        // MainActivity is started only when BaseActivity.getActivity finds none
                        // open; the login screen finishes either way.
                        if(BaseActivity.getActivity(MainActivity.class) == null){
                            activity.startActivity(new Intent(activity, MainActivity.class));
                            activity.finish();
                        }
                        activity.finish();
                    } else {
                        // F.user is not set and nothing is saved locally on this path.
                        DialogUtil.newAlertDialog(activity, "有新版本了,请升级软件");
                    }

                }
                break;
            default:
                break;
        }
    }
}
