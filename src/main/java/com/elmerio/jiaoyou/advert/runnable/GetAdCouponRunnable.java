/*
 * Records a download of one ad through ComService under the device UDID. When the reply carries a
 * URL, it sends that URL under "url", the key GetCouponHandler reads and copies to the clipboard.
 */
package com.elmerio.jiaoyou.advert.runnable;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elmerio.jiaoyou.advert.dao.NewAdResultDao;
import com.elmerio.jiaoyou.service.ComService;
import com.elmerio.jiaoyou.util.SystemUtil;

/**
 * 记录下载并把返回的链接发给handler
 */
public class GetAdCouponRunnable implements Runnable {
    private Context activity;
    private String adId;
    private Handler handler;

    public GetAdCouponRunnable(Context context, String adId, Handler handler) {
        this.activity = context;
        this.adId = adId;
        this.handler = handler;
    }

    @SuppressLint("NewApi")
    @Override
    public void run() {
        //调用接口
        NewAdResultDao result = ComService.getInstance().downloadRecord(SystemUtil.getUDID(activity), adId);
        // No message is sent when the result, its data or the URL is null, so the handler hears
        // only about a usable link.
        if (result != null && result.getData() != null) {
            String url = result.getData().getUrl();
            if (url != null) {
                //发送给handler
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }
    }
}
