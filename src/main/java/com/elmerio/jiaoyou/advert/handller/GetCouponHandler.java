/*
 * Copies a URL carried by a message onto the system clipboard, reading the "url" bundle key that
 * GetAdCouponRunnable sets. The work runs on the thread of the Looper this handler is bound to, so
 * the constructor must run on a thread that has one.
 */
package com.elmerio.jiaoyou.advert.handller;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

public class GetCouponHandler extends Handler{
    Context context;
    public GetCouponHandler(Context context){
        this.context=context;
    }
    @SuppressLint("NewApi")
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg!=null){
            String url=msg.getData().getString("url");
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData myClip = ClipData.newPlainText("langu_url", url);
            clipboard.setPrimaryClip(myClip);
        }

    }

}
