/*
 * Caches the price table from a server reply in local properties, using whatever Looper it is
 * given. On SUCCESS the reply JSON is parsed into a SellWrap. Only when parsing succeeds are the
 * raw JSON and its ctime stored under NewPrice and NewPriceTime, so those two keys are written
 * together. FAIL is only logged, and the user sees nothing either way.
 */
package com.elmerio.jiaoyou.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.dao.domain.SellWrap;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;

/**
 * Description:获取价格表<br/>
 */
public class GetAllPriceHandler extends Handler {

    private PropertiesUtil propertiesUtil;

    private Context activity;

    public static final int SUCCESS = 1;
    /**
     * FAIL is 0 here, not 2 as in the other handlers, so senders must use these constants.
     */
    public static final int FAIL = 0;

    public GetAllPriceHandler(Looper looper, Context activity) {
        super(looper);
        this.activity = activity;
        propertiesUtil = PropertiesUtil.getInstance();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        AusResultDo aprd = (AusResultDo) msg.getData().getSerializable("key_result");
        switch (msg.what) {
            case SUCCESS:
                if (aprd.getResut() != null) {
                    SellWrap sellWrap = JsonUtil.Json2T(aprd.getResut().toString(), SellWrap.class);
                    if (sellWrap != null) {
                        propertiesUtil.setString(PropertiesUtil.SpKey.NewPrice, aprd.getResut().toString());
                        propertiesUtil.setLong(PropertiesUtil.SpKey.NewPriceTime, sellWrap.getCtime());
                        Log.i("GetAllPriceHandler", "获取价格表成功");
                    }
                }
                break;

            case FAIL:
                if(aprd.getErrorMessage()!= null){
                    aprd.getErrorMessage();
                }
                Log.i("GetAllPriceHandler", "获取价格表失败");
                break;
        }
    }
}
