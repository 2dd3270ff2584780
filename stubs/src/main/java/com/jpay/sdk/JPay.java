/* Stand-in for the JPay billing SDK: not the real SDK; billing is not rebuilt here, every charge answers "cancelled", never paid. */
package com.jpay.sdk;

import android.os.Handler;
import android.os.Looper;

public class JPay {
    /** Non-success result code (0 is the only code callers treat as paid). */
    public static final int RESULT_CANCELLED = 1;

    public interface IChargeResult {
        void onChargeResult(int retCode, String retMsg);
    }

    private static final JPay INSTANCE = new JPay();

    private JPay() {
    }

    public static JPay getInstance() {
        return INSTANCE;
    }

    /** Always answers RESULT_CANCELLED on the main thread, whatever the arguments. */
    public void charge(String a, String b, String c, String d, String e, String f, String g,
                       final IChargeResult result) {
        if (result == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                result.onChargeResult(RESULT_CANCELLED, "支付已取消");
            }
        });
    }
}
