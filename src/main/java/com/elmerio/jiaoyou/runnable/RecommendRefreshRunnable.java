/*
 * Reloads recommendation page 0 for the logged-in user. On success it replaces the RecommendDao
 * cache with that page, and it posts the result as what 1 under KEY_RST, which tells it apart from
 * RecommendLoadRunnable's what 2 on the same key.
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
import com.elmerio.jiaoyou.util.JsonUtil;

public class RecommendRefreshRunnable implements Runnable {

    private Handler handler;

    public static final String KEY_RST = "KR";

    public RecommendRefreshRunnable(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        Log.d("RecommendRefreshRunnable", "currentThread:" + Thread.currentThread().getName());
        Message message = new Message();
        Bundle bundle = new Bundle();
        AusResultDo rst = SnsService.getInstance().recommend(F.user.getUid(), F.user.getSkey(), 0);
        Log.d("Tag", JsonUtil.Object2Json(rst));
        if (rst.isError() == false) {
            RecommendDao rcd = new RecommendDao(F.APPLICATION);
            // Clearing before adding drops every cached page, so after a successful refresh the
            // cache holds only page 0; on an error result the old cache is left as it was.
            rcd.clearRecommendCache();
            rcd.addRecommendCache(rst.getResut().toString(), 0);
        }
        // Posted even on error; the handler reads isError from the AusResultDo.
        bundle.putSerializable(KEY_RST, rst);
        message.setData(bundle);
        message.what = 1;
        handler.sendMessage(message);
    }
}
