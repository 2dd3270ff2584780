/*
 * Runs a search for the criteria in SearchDo on result page pg for the logged-in user and posts
 * the raw AusResultDo under KEY_RST as what 2.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.dao.domain.SearchDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.SnsService;

public class SearchLoadRunnable implements Runnable {

    private int pg;
    private SearchDo search;
    private Handler handler;

    public SearchLoadRunnable(int pg, SearchDo search, Handler handler) {
        this.pg = pg;
        this.search = search;
        this.handler = handler;
    }

    public static final String KEY_RST = "KR";

    @Override
    public void run() {
        Log.d("SearchLoadRunnable", "currentThread:" + Thread.currentThread().getName());
        // A null search only logs an error and posts nothing, so a handler waiting for what 2 gets
        // no reply at all.
        if (search == null) {
            Log.e("SearchLoadRunnable", "search can't be null");
        } else {
            Message message = new Message();
            Bundle bundle = new Bundle();
            AusResultDo rst = SnsService.getInstance().search(F.user.getUid(), F.user.getSkey(), search, pg);
            // The result is posted whether it is an error or not; checking isError is left to the
            // handler.
            bundle.putSerializable(KEY_RST, rst);
            message.setData(bundle);
            message.what = 2;
            handler.sendMessage(message);
        }
    }
}
