/*
 * Loads recommendation page pg for the logged-in user, adds a successful page to the RecommendDao
 * cache under that page number, and posts the result to the handler as what 2 under KEY_RST.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.dao.RecommendDao;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.SnsService;

public class RecommendLoadRunnable implements Runnable {

    private int pg;
    private Handler handler;
    public static final String KEY_RST = "KR";

    public RecommendLoadRunnable(int pg, Handler handler) {
        this.pg = pg;
        this.handler = handler;
    }

    @Override
    public void run() {
        Log.d("RecommendLoadRunnable", "currentThread:" + Thread.currentThread().getName());
        Message message = new Message();
        Bundle bundle = new Bundle();
        AusResultDo rst = SnsService.getInstance().recommend(F.user.getUid(), F.user.getSkey(), pg);
        // Only a non-error result is cached, and the existing cache is kept, so loaded pages add
        // up; compare RecommendRefreshRunnable, which clears first.
        if (rst.isError() == false) {
            RecommendDao rcd = new RecommendDao(F.APPLICATION);
            rcd.addRecommendCache(rst.getResut().toString(), this.pg);
        }
        // The result is sent whether it failed or not, so the handler must check isError itself.
        bundle.putSerializable(KEY_RST, rst);
        message.setData(bundle);
        message.what = 2;
        handler.sendMessage(message);
    }
}
