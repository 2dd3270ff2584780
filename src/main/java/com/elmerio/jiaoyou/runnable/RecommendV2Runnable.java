/*
 * Requests one recommendation page through SnsService.recommendV2 for the logged-in user and posts
 * the AusResultDo under "key_result" with what set to F.SUCCESS or F.FAIL.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.SnsService;

/**
 * Fetches recommendation page pg: what 0 means a page came back, -1 means an error or no page.
 */
public class RecommendV2Runnable implements Runnable {

    private Handler handler;

    private int pg;

    public RecommendV2Runnable(Handler handler, int pg) {
        this.handler = handler;
        this.pg = pg;
    }

    @Override
    public void run() {
        AusResultDo aprd = SnsService.getInstance().recommendV2(F.user.getUid(), F.user.getSkey(), pg);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        // Defaults to F.FAIL; an error result or a null payload keeps it, and the AusResultDo is
        // attached in both cases, so the handler can still read the error.
        msg.what = F.FAIL;
        if(!aprd.isError() && aprd.getResut() != null){
            msg.what = F.SUCCESS;
        }
        bundle.putSerializable("key_result", aprd);
        msg.setData(bundle);

        handler.sendMessage(msg);
    }
}
