/*
 * Passes the device UDID and a JSON string of shown ad ids to ComService.sendRecord.
 * AdvertUtil.sendAdExport builds that string, and the result of the call is ignored.
 */
package com.elmerio.jiaoyou.advert.runnable;

import android.content.Context;

import com.elmerio.jiaoyou.service.ComService;
import com.elmerio.jiaoyou.util.SystemUtil;

/**
 * 广告显示成功家条记录
 */
public class AdExportRunnable implements Runnable {
    private Context activity;
    private String adList;
    public AdExportRunnable(Context activity, String adList){
        this.activity = activity;
        this.adList = adList;
    }
    @Override
    public void run() {
        ComService.getInstance().sendRecord(SystemUtil.getUDID(activity), adList);
    }
}
