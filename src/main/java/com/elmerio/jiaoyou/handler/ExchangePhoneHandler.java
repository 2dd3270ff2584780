/*
 * Loads the phone swap list into ExchangePhoneActivity on the creating thread. A SUCCESS message
 * carries an AusResultDo under KR. When that result has no error and is non-null, its JSON is
 * parsed into ChangePhoneLink items and passed to refresh. Otherwise the server's message is
 * shown, or 加载完成 when that message is blank. FAIL shows a load failure toast.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elmerio.jiaoyou.activity.ExchangePhoneActivity;
import com.elmerio.jiaoyou.dao.domain.ChangePhoneLink;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.StringUtil;

import java.util.List;

/**
 * Description: 交换手机号<br/>
 */
public class ExchangePhoneHandler extends Handler {

    private ExchangePhoneActivity activity;

    public static final int SUCCESS = 1;
    public static final int FAIL = 2;


    public ExchangePhoneHandler(ExchangePhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case SUCCESS:
                Bundle data = msg.getData();
                AusResultDo refreshAprd = (AusResultDo) data.getSerializable("KR");
                if (!refreshAprd.isError() && refreshAprd.getResut() != null) {
                    List<ChangePhoneLink> changePhoneLinkList = JsonUtil.Json2List(refreshAprd.getResut().toString(), ChangePhoneLink.class);
                    activity.refresh(changePhoneLinkList);
                }else{
                    // A blank error message with no list counts as a finished, empty load rather
                    // than a failure, so the completion text is shown.
                    activity.showToast(activity, StringUtil.isBlank(refreshAprd.getErrorMessage()) ? "加载完成":refreshAprd.getErrorMessage());
                }
                break;

            case FAIL:
                Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
