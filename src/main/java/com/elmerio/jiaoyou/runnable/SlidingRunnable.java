/*
 * Refreshes recommendations from page 0: on success it clears the recommendation cache and stores
 * the new first page, then posts the result to the Handler under KEY_RST with what set to
 * SlidingHandler.REFRESH, whether the call failed or not.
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
import com.elmerio.jiaoyou.util.JsonUtil;

public class SlidingRunnable implements Runnable {
    public static final String KEY_RST = "KR";
    private Handler handler;

    public SlidingRunnable(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        Log.d("RecommendRefreshRunnable", "currentThread:" + Thread.currentThread().getName());
        Message message = new Message();
        Bundle bundle = new Bundle();
        AusResultDo rst = SnsService.getInstance().recommend(F.user.getUid(), F.user.getSkey(), 0);
        Log.d("Tag", JsonUtil.Object2Json(rst));
        if (!rst.isError()) {
            RecommendDao rcd = new RecommendDao(F.APPLICATION);
            // Clearing before adding leaves page 0 as the only cached page, so pages that
            // SlidingLoadRunnable cached from the earlier list are dropped; on failure the old
            // cache stays untouched.
            rcd.clearRecommendCache();
            rcd.addRecommendCache(rst.getResut().toString(), 0);
        }
        bundle.putSerializable(KEY_RST, rst);
        message.setData(bundle);
        message.what = SlidingHandler.REFRESH;
        handler.sendMessage(message);
    }
}
