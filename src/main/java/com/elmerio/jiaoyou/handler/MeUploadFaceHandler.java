/*
 * Turns the outcome of a profile photo upload into an EventBus event, so any subscriber can react
 * without a reference to the uploading screen. Code 1 and code -1 each post a fresh Message with
 * its own what value, and other codes are ignored.
 */
package com.elmerio.jiaoyou.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import de.greenrobot.event.EventBus;

/**
 * 上传头像handler
 */
public class MeUploadFaceHandler extends Handler {
    private Context activity;

    public MeUploadFaceHandler(Looper looper, Context context) {
        super(looper);
        this.activity = context;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.d("MeUploadFaceHandler", "currentThread:" + Thread.currentThread().getName());
        switch (msg.what) {
            case 1:
                // A new Message is built instead of reposting msg, because msg is recycled by the
                // looper once this method returns.
                Message ems = new Message();
                ems.what = 5101740;
                EventBus.getDefault().post(ems);
                break;
            case -1:
                // Failure is told apart from success only by the what value; no data is attached.
                Message emss = new Message();
                emss.what = 5101741;
                EventBus.getDefault().post(emss);
                break;
            default:
                break;
        }
    }

}
