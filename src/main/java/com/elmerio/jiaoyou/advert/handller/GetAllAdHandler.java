package com.elmerio.jiaoyou.advert.handller;

import android.os.Handler;
import android.os.Message;

import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.StringUtil;

/**
 * Stores the ad configuration ("adList", JSON of the typed ad lists) for AdvertUtil. A blank list
 * (the request failed) keeps the stored one.
 */
public class GetAllAdHandler extends Handler {
    private PropertiesUtil prop;

    public GetAllAdHandler(PropertiesUtil prop) {
        this.prop = prop;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String adList = msg.getData().getString("adList");
        if (StringUtil.isNotBlank(adList)) {
            prop.setString(PropertiesUtil.SpKey.newAdlistData, adList);
        }
    }
}
