/*
 * Handles the server reply to a third-party sign-in (QQ or WeChat open id) on the looper passed
 * in, working on the given LoginActivity. For message 1 it reads an AusResultDo from the bundle.
 * An error reply shows a toast. An empty result opens ThridRegisterActivity with the open-id
 * extras. Otherwise it unpacks a UserWrap. A wrap missing the user, the sync data or the skey
 * shows an upgrade prompt. A complete one saves the user, wants and photos locally, records the
 * socket endpoint in F, and moves on to MainActivity.
 */
package com.elmerio.jiaoyou.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.LoginActivity;
import com.elmerio.jiaoyou.activity.MainActivity;
import com.elmerio.jiaoyou.activity.ThridRegisterActivity;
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

public class LoginThirdHandler extends Handler {

    private LoginActivity activity ;

    public LoginThirdHandler(Looper looper, LoginActivity activity) {
        super(looper);
        this.activity = activity ;
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs before the switch, so the loading dialog closes for every message, including
        // unknown codes that do nothing else.
        activity.dismissLoadingDialog();
        super.handleMessage(msg);
        Log.d("loginHandler", "currentThread:" + Thread.currentThread().getName());
        switch (msg.what) {
            case 1:
                // The bundle key must match the one the sender uses; only the login result is read
                // here, while the open-id extras are read later from the same bundle.
                AusResultDo aprd = (AusResultDo) msg.getData().getSerializable("loginResult");
                Log.d("loginResult", JsonUtil.Object2Json(aprd));
                if (aprd.isError()) {
                    // Falls back to a generic "request failed, please retry" text when the server
                    // sent no message.
                    String s = aprd.getErrorMessage() != null ? aprd.getErrorMessage()
                            : "请求失败，请重试";
                    Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                } else {
                    if (aprd.getResut() == null) { //如果为空，说明没有保存该用户
                        // The three open-id values are copied straight from the incoming bundle,
                        // so the registration screen gets whichever of the QQ or WeChat id the
                        // sender supplied; an absent key arrives as null.
                        Intent go_Intent = new Intent(activity,ThridRegisterActivity.class);
                        go_Intent.putExtra("QQ_OPEN_ID",msg.getData().getString("QQ_OPEN_ID"));
                        go_Intent.putExtra("WX_OPEN_ID", msg.getData().getString("WX_OPEN_ID"));
                        go_Intent.putExtra("OPEN_NAME", msg.getData().getString("OPEN_NAME"));
                        activity.startActivity(go_Intent);

                    } else {
                        // The result is turned back into a JSON string and parsed, so a null
                        // return here leaves both user and sync null below.
                        UserWrap result = JsonUtil.Json2T(aprd.getResut().toString(), UserWrap.class);
                        final UserDo user = result != null ? result.getUser() : null;
                        if (user != null) {
                            // The skey sits on the wrapper, not the user, so it is copied onto the
                            // user before the user is stored or made global.
                            user.setSkey(result.getSkey());
                        }
                        final UserSyncDo sync = result != null ? result.getUserSync() : null;
                        // The sync versions go with the user on both paths below.
                        LoginHandler.takeSync(user, sync);
                        // Checking user first also covers a null result, because user is null
                        // whenever result is null, so result.getSkey() is never reached on a null
                        // wrapper.
                        if (user == null || sync == null || StringUtil.isBlank(result.getSkey())) { //版本过低
                            activity.dismissDialog();
                            DialogUtil.newAlertDialog(activity, "有新版本了,请升级软件");
                        } else {
                            // F.user must be set here because the fallback want record below takes
                            // its uid from F.user.
                            F.user = user;
                            user.setIsMe(true);
                            new UserDao(activity).addUser(user); //保存用户基础信息
                            UserWantDo want = result.getUserWant(); //保存用户意向数据
                            // A missing want record is replaced by an empty one carrying only the
                            // uid, so a want row is always written for the signed-in user.
                            if (want == null) {
                                want = new UserWantDo();
                                want.setUid(F.user.getUid());
                            }
                            new UserWantDao(activity).addUserWant(want);
                            List<UserPhotoDo> photos = result.getPhotos(); //保存用户图片数据
                            // Photos are written only when the list has at least one entry; a null
                            // or empty list leaves the photo table untouched.
                            if (photos != null && photos.size() > 0) {
                                new UserPhotoDao(activity).addUserPhotos(photos);
                            }
                            // The socket endpoint comes from the same reply and is kept in the
                            // shared F fields for later connections.
                            F.SOCKET_IP = result.getIp();
                            F.SOCKET_PORT = result.getPort();
                            activity.dismissDialog();
                            // MainActivity is started only when BaseActivity has no instance
                            // registered; the login screen finishes in both cases.
                            if (BaseActivity.getActivity(MainActivity.class) == null) {
                                activity.startActivity(new Intent(activity, MainActivity.class));
                                activity.finish();
                            }
                            activity.finish();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
