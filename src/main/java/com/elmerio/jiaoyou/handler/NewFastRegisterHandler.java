/*
 * Completes the quick-register flow started from TgLoginActivity. On SUCCESS it parses the
 * "accountInfo" reply into an AccountDo and stores the socket endpoint in F. It then shows a
 * dialog with the new uid and password, whose button opens MainActivity. On FAIL it offers a
 * dialog that resubmits through doPost. The face path, download flag and advert given to the
 * constructor are not used until that button click, where they become MainActivity extras.
 */
package com.elmerio.jiaoyou.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.LoginActivity;
import com.elmerio.jiaoyou.activity.MainActivity;
import com.elmerio.jiaoyou.activity.TgLoginActivity;
import com.elmerio.jiaoyou.activity.widget.dialog.ConfirmDialog;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.dao.domain.AccountDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.DialogUtil;
import com.elmerio.jiaoyou.util.JsonUtil;

public class NewFastRegisterHandler extends Handler {

    public static final int SUCCESS = 1;
    public static final int FAIL = 2;

    AdvertsDo advert;
    private TgLoginActivity activity;
    private String face;
    /**
     * Passed on as the "isDownload" extra when MainActivity starts.
     */
    boolean isCheck;

    public NewFastRegisterHandler(Looper looper, TgLoginActivity activity, String face, boolean isCheck, AdvertsDo advert) {
        super(looper);
        this.face = face;
        this.activity = activity;
        this.isCheck = isCheck;
        this.advert = advert;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SUCCESS:
                Log.d("RegisterHandler", "currentThread:" + Thread.currentThread().getName());
                AusResultDo result = (AusResultDo) msg.getData().getSerializable("accountInfo");
                activity.dismissLoadingDialog();
                // Any error reply gets the same "network error, please retry" alert, whatever the
                // server message was.
                if (result.isError()) {
                    DialogUtil.newAlertDialog(activity, "网络异常,请重试");
                } else {
                    final AccountDo account = JsonUtil.Json2T(result.getResut().toString(), AccountDo.class);
                    if (account == null) {
                        DialogUtil.newAlertDialog(activity, "响应异常,请重试");
                    } else {
                        // The socket endpoint is stored as soon as the account parses, before the
                        // user confirms the dialog.
                        F.SOCKET_IP = account.getIp();
                        F.SOCKET_PORT = account.getPort();
                        // The tip shows the generated uid and password, and the dialog's button is
                        // the only route onward into MainActivity.
                        new ConfirmDialog(activity).showTips(null, "快速注册成功！账号为" + account.getUid() + "，密码为" + account.getPassword() + "，您可在应用内查询。", false, "进入主页", null, new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // The login screen registered in BaseActivity is closed first,
                                // unless it is already finishing, so returning from MainActivity
                                // does not land on it.
                                if (!BaseActivity.getActivity(LoginActivity.class).isFinishing()) {
                                    BaseActivity.getActivity(LoginActivity.class).finish();
                                }
                                activity.dismissDialog();
                                Intent intent = new Intent(activity, MainActivity.class);
                                intent.putExtra("ISREGISTER", true);
                                // A null face path means no local photo was chosen, and
                                // MainActivity is told so with ISFIRSTFACE.
                                if (face == null) {
                                    intent.putExtra("ISFIRSTFACE", true);
                                }
                                // 注册标记
                                intent.putExtra("reg", true);
                                // 本地图像文件地址
                                intent.putExtra("LOCALFACE", face);
                                intent.putExtra("isDownload", isCheck);
                                intent.putExtra("adver", advert);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        });
                    }
                }
                break;
            case FAIL:
                activity.dismissLoadingDialog();
                // The retry button runs the whole submission again through the activity's doPost,
                // which sends a new result to this handler.
                new ConfirmDialog(activity).showTips(null, "信息提交失败，请重试", false, "再次提交", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        activity.doPost();
                    }
                });
                break;
        }
    }
}
