/*
 * Routes paged user-list replies to LookmeVipActivity. REFRESH means the first page and LOAD means
 * the next page. Both read the same "lr" AusResultDo. On success the result is parsed into UserDo
 * objects and passed to refresh or nextPage. On failure the list is reset with the same code, and
 * a toast appears only while the activity is not finishing.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elmerio.jiaoyou.activity.LookmeVipActivity;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.StringUtil;

import java.util.List;

public class LookmeVipHandler extends Handler {
    public static final int REFRESH = 1;
    public static final int LOAD = 2;

    private LookmeVipActivity activity;

    public LookmeVipHandler(Looper looper, LookmeVipActivity activity) {
        super(looper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        List<UserDo> userList;
        // The reply is read before the switch, so it is fetched for every code; a missing one is
        // null and each branch treats null as a failure.
        AusResultDo refreshAprd = (AusResultDo) msg.getData().getSerializable("lr");
        switch (msg.what) {
            case REFRESH:
                if (refreshAprd != null && !refreshAprd.isError() && refreshAprd.getResut() != null) {
                    userList = JsonUtil.Json2List(refreshAprd.getResut().toString(), UserDo.class);
                    activity.refresh(userList);
                } else {
                    // The failing request's own code is passed, so the activity can reset the
                    // refresh or the load-more state separately.
                    activity.resetList(REFRESH);
                    // Skipping the toast once the activity is finishing avoids showing a toast
                    // from a screen that is going away.
                    if (!activity.isFinishing()) {
                        activity.showToast(activity,((refreshAprd == null || StringUtil.isBlank(refreshAprd.getErrorMessage())) ? "加载完成":refreshAprd.getErrorMessage()));
                    }
                }
                break;
            case LOAD:
                // Same checks as REFRESH, but the parsed page is appended through nextPage instead
                // of replacing the list.
                if (refreshAprd != null && !refreshAprd.isError() && refreshAprd.getResut() != null) {
                    userList = JsonUtil.Json2List(refreshAprd.getResut().toString(), UserDo.class);
                    activity.nextPage(userList);

                } else {
                    activity.resetList(LOAD);
                    if (!activity.isFinishing()) {
                        activity.showToast(activity,((refreshAprd == null || StringUtil.isBlank(refreshAprd.getErrorMessage())) ? "加载完成":refreshAprd.getErrorMessage()));
                    }
                }
                break;
            default:
                break;
        }
    }

}
