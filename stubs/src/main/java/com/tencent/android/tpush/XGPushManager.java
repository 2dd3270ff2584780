/* Stand-in for the Tencent XG push XGPushManager class: not the real SDK; push is not rebuilt here, registering only answers the callback so the app can go on. */
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {
    private XGPushManager() {
    }

    /** Answers onSuccess("stub-" + account, 0) on the main thread; nothing is registered anywhere. */
    public static void registerPush(Context context, final String account, final XGIOperateCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess("stub-" + account, 0);
            }
        });
    }

    public static void setPushNotificationBuilder(Context context, int id, XGCustomPushNotificationBuilder builder) {
    }
}
