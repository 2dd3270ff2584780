/* Stand-in for the Alipay SDK PayTask class: not the real SDK; billing is not rebuilt here, paying always answers "user cancelled", never paid. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
