/*
 * Binds a coupon code through ComService and notifies the handler only on success.
 */
package com.elmerio.jiaoyou.advert.runnable;

import android.os.Handler;
import android.os.Message;

import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.ComService;

public class BindConponRunnable implements Runnable {
    private String code;
    private Handler handler;
    public BindConponRunnable(Handler handler,String code) {
        this.code = code;
        this.handler=handler;
    }

    @Override
    public void run() {
       Message message=new Message();
       AusResultDo resultDao= ComService.getInstance().bindCoupon(code);
        // A null or error result sends nothing, so the receiver gets a what=0 message only when
        // binding worked and never hears of a failure.
        if (resultDao !=null &&!resultDao.isError()){
            message.what=0;
            handler.sendMessage(message);
        }
    }

}
