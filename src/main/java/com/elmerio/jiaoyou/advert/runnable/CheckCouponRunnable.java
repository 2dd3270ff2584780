/*
 * Checks a coupon URL through NewAdService and passes a usable result on to the handler.
 */
package com.elmerio.jiaoyou.advert.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elmerio.jiaoyou.activity.MainActivity;
import com.elmerio.jiaoyou.advert.NewAdService;
import com.elmerio.jiaoyou.advert.dao.NewAdResultDao;

/**
 * 检查链接，结果有效时发给handler
 *
 */
public class CheckCouponRunnable implements Runnable{
    private String url;
    private MainActivity activity;
    private Handler handler;

    public CheckCouponRunnable(MainActivity activity,String url,Handler handler){
        this.activity = activity;
        this.url=url;
        this.handler=handler;
    }
    @Override
    public void run() {
        NewAdResultDao result= NewAdService.getInstance().checkCoupon(url);
        Message message=new Message();
        Bundle bundle=new Bundle();

        // Only a non-null, ok result with data is sent, under the key "result" as a Serializable
        // NewAdResultDao. Any other outcome sends no message at all, so the receiver cannot rely
        // on a reply.
        if (null!=result && result.isOk() && result.getData() !=null){

            bundle.putSerializable("result", result);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

}
