/*
 * Fetches the ad catalogue for this device and app package from NewAdService. It always sends
 * exactly one message to the handler, carrying the catalogue under "adList".
 */
package com.elmerio.jiaoyou.advert.runnable;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elmerio.jiaoyou.advert.NewAdService;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.advert.dao.NewAdResultDao;
import com.elmerio.jiaoyou.advert.dao.TypeAdvertsDo;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class NewAdListRunnable implements Runnable {
    PropertiesUtil util;
    Activity activity;
    List<AdvertsDo> advertsDos = new ArrayList<AdvertsDo>();
    int type;
    //广告的信息给这个handller
    private Handler handler;
    private List<TypeAdvertsDo> list = new ArrayList<TypeAdvertsDo>();

    public NewAdListRunnable(Activity activity, Handler handler) {
        super();
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        NewAdResultDao result = NewAdService.getInstance().getAdvert(SystemUtil.getUDID(activity),
                activity.getPackageName());
        Message message = new Message();
        Bundle bundle = new Bundle();
        // On success the value is the JSON of the TypeAdvertsDo list, the same element type that
        // AdvertUtil.getAdStr parses. A null result or null data gives an empty string instead, so
        // the receiver must test for blank rather than expect no message.
        if (null != result && result.getData() != null) {
            // Overwrites the field's initial empty list with the fetched one.
            list = result.getData().getTypeAdverts();
            bundle.putString("adList", JsonUtil.Object2Json(list));
        } else {
            bundle.putString("adList", "");
        }
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
