/*
 * Delivers the result of a recommendation request to PersonalInfoActivity on the thread that
 * created the handler. For what code 0 with no error and a non-null result, the JSON is parsed
 * into a UserDo list and passed to viplayout. Any other code, an error, or a null result leaves
 * the screen as it is.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Message;

import com.elmerio.jiaoyou.activity.PersonalInfoActivity;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.JsonUtil;

public class AddRecommedHandler extends Handler {

    private PersonalInfoActivity activity;

    public AddRecommedHandler(PersonalInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Read before the switch, so every message, whatever its what code, must carry an
        // AusResultDo under key_result.
        AusResultDo aprd = (AusResultDo) msg.getData().getSerializable("key_result");
        switch (msg.what) {
            case 0:
                if (aprd.isError() || aprd.getResut() == null) {

                } else {
                    // Skips the update once the activity is finishing, so a late reply does not
                    // touch a closing screen.
                    if(activity != null && !activity.isFinishing()){
                        activity.viplayout(JsonUtil.Json2List(aprd.getResut().toString(), UserDo.class));
                    }
                }
                break;
            default:
                break;
        }

    }
}
