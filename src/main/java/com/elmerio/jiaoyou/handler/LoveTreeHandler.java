/*
 * Feeds post-list replies into Tab5LoveActivity. REFRESH reloads the list and LOAD appends the
 * next page. Both read an AusResultDo under "KR" and parse a successful result into LoveTreeDo
 * objects. Whatever the outcome, each branch then resets the list state for its own code and
 * closes the loading dialog.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.activity.Tab5LoveActivity;
import com.elmerio.jiaoyou.dao.domain.LoveTreeDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.JsonUtil;

import java.util.List;

/**
 * 帖子列表Handler
 */
public class LoveTreeHandler extends Handler {
    public static final int REFRESH = 1;
    public static final int LOAD = 2;

    private Tab5LoveActivity activity;

    public LoveTreeHandler(Looper looper, Tab5LoveActivity activity) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        AusResultDo refreshAprd, loadAprd;
        switch (msg.what) {
            case REFRESH:
                refreshAprd = (AusResultDo) msg.getData().getSerializable("KR");
                Log.d("LoveTree:", JsonUtil.Object2Json(refreshAprd));
                // On an error or a null result nothing is shown, and the existing list stays as it
                // was.
                if (refreshAprd.isError() || refreshAprd.getResut() == null) { //加载失败
                } else {
                    List<LoveTreeDo> list = JsonUtil.Json2List(refreshAprd.getResut().toString(), LoveTreeDo.class);
                    activity.reload(list);
                }
                // Runs after both outcomes, so the pull-to-refresh state always ends even when
                // loading failed.
                activity.resetList(REFRESH);
                activity.dismissLoadingDialog();
                break;
            case LOAD:
                loadAprd = (AusResultDo) msg.getData().getSerializable("KR");
                Log.d("LoveTree:", JsonUtil.Object2Json(loadAprd));
                if (loadAprd.isError() || loadAprd.getResut() == null) { //加载失败
                    // Both branches of this finishing check are empty, so a failed page load only
                    // falls through to the reset below.
                    if (activity.isFinishing()) {
                    } else {
                    }
                } else {
                    List<LoveTreeDo> list = JsonUtil.Json2List(loadAprd.getResut().toString(), LoveTreeDo.class);
                    activity.loadmore(list);
                }
                // Resets with LOAD so only the load-more indicator is cleared.
                activity.resetList(LOAD);
                activity.dismissLoadingDialog();
                break;
            default:
                break;
        }
    }

}
