/*
 * Passes the reply to an online-user list request on through EventBus. requestType is fixed at
 * construction and copied into arg1 of every event, so subscribers can tell which request the
 * event answers. On F.FAIL it shows a toast and posts a failure event. On F.SUCCESS it posts a
 * success event whose obj holds the parsed UserDo list.
 */
package com.elmerio.jiaoyou.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.JsonUtil;

import de.greenrobot.event.EventBus;

public class OnlineHandler extends Handler {

    private Context activity;
    private int requestType;

    public OnlineHandler(int requestType, Looper looper, Context activity) {
        super(looper);
        this.requestType = requestType;
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // The "key_result" reply is read for every code before the switch; both handled cases then
        // use it.
        AusResultDo aprd = (AusResultDo) msg.getData().getSerializable("key_result");
        switch (msg.what) {
            case F.FAIL:
                // Falls back to a generic "request failed, please retry" text when the server gave
                // no message.
                String s = aprd.getErrorMessage() != null ? aprd.getErrorMessage()
                        : "请求失败，请重试";
                Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
                // The failure event carries only arg1 and what, with no data, so subscribers learn
                // only which request failed.
                Message emsg1 = new Message();
                emsg1.arg1 = requestType;
                emsg1.what = 510047;
                EventBus.getDefault().post(emsg1);
                break;
            case F.SUCCESS:
                Message emsg = new Message();
                emsg.arg1 = requestType;
                emsg.what = 510046;
                // The parsed list travels in obj, so subscribers must cast it back to a list of
                // UserDo.
                emsg.obj = JsonUtil.Json2List(aprd.getResut().toString(), UserDo.class);
                EventBus.getDefault().post(emsg);
                break;
            default:
                break;
        }
    }
}
