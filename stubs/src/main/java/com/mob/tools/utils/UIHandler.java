/* Stand-in for the MobTools UIHandler class: not the real library; a small working replacement that hands a message to a callback on the main thread. */
package com.mob.tools.utils;

import android.os.Handler;
import android.os.Looper;

public class UIHandler {
    private UIHandler() {
    }

    /** Posts a Message with this {@code what} to {@code callback} on the main looper. */
    public static boolean sendEmptyMessage(int what, Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback).sendEmptyMessage(what);
    }
}
