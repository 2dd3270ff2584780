/*
 * Runs the search in SearchDo from page 0 for the logged-in user and posts the raw AusResultDo
 * under KEY_RST as what 1, the refresh counterpart of SearchLoadRunnable's what 2.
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

public class SearchRefreshRunnable implements Runnable {

    private Handler handler;
    private SearchDo search;

    public SearchRefreshRunnable(Handler handler, SearchDo search) {
        this.handler = handler;
        this.search = search;
    }

    public static final String KEY_RST = "KR";

    @Override
    public void run() {
        Log.d("SearchRefreshRunnable", "currentThread:" + Thread.currentThread().getName());
        Message message = new Message();
        Bundle bundle = new Bundle();
        // Unlike SearchLoadRunnable, there is no null check on search; it goes to SnsService as
        // given, and error results are posted unchanged.
        AusResultDo rst = SnsService.getInstance().search(F.user.getUid(), F.user.getSkey(), search, 0);
        bundle.putSerializable(KEY_RST, rst);
        message.setData(bundle);
        message.what = 1;
        handler.sendMessage(message);
    }
}
