/*
 * Loads one more page of recommendations for the logged-in user, caches it by page number when the
 * call succeeds, and posts the result to the Handler under KEY_RST with what set to
 * SlidingHandler.LOAD.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.dao.RecommendDao;
import com.elmerio.jiaoyou.handler.SlidingHandler;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.SnsService;

public class SlidingLoadRunnable implements Runnable {
    public static final String KEY_RST = "KR";
    private int pg;
    private Handler handler;

    public SlidingLoadRunnable(int pg, Handler handler) {
        this.pg = pg;
        this.handler = handler;
    }

    @Override
    public void run() {

        Log.d("RecommendLoadRunnable", "currentThread:" + Thread.currentThread().getName());
        Message message = new Message();
        Bundle bundle = new Bundle();
        AusResultDo rst = SnsService.getInstance().recommend(F.user.getUid(), F.user.getSkey(), this.pg);
        if (!rst.isError()) {
            // Only a successful page is cached, and earlier cached pages are kept, unlike
            // SlidingRunnable, which clears the cache first.
            new RecommendDao(F.APPLICATION).addRecommendCache(rst.getResut().toString(), this.pg);
        }
        bundle.putSerializable(KEY_RST, rst);
        message.setData(bundle);
        // Sent even when the call failed, so the handler must check the result's error flag.
        message.what = SlidingHandler.LOAD;
        handler.sendMessage(message);

    }
}
