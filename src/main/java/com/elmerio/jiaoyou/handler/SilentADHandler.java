/*
 * Picks the first advert whose app is not installed on the device, shows it on a TgLoginActivity
 * and reports the exposure on a background thread. Installed packages are read once in the
 * constructor, so every check compares against that one snapshot. msg.obj must hold a List of
 * AdvertsDo. A null obj, or a list in which every advert's app is installed or has no package
 * name, hides the advert. Nothing happens when the activity is null or finishing.
 */
package com.elmerio.jiaoyou.handler;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.activity.TgLoginActivity;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.service.ADService;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.util.List;

public class SilentADHandler extends Handler {

    public static final int SUCCESS = 1;
    public static final int FAIL    = 2;

    static final String TAG = "SilentADHandler";
    private TgLoginActivity  activity;
    /**
     * A snapshot filled once by the constructor; checkApp never refreshes it.
     */
    List<PackageInfo> userPackageInfos;

    public SilentADHandler(Looper looper, TgLoginActivity activity) {
        super(looper);
        this.activity = activity;
        // Flags of 0 request only basic PackageInfo, which is enough because only packageName is
        // compared.
        userPackageInfos = activity.getPackageManager()
                .getInstalledPackages(0);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Log.d(TAG, "进入handler");
        // Skips all UI updates once the activity is finishing, so late messages have no effect.
        if (activity != null && !activity.isFinishing()) {
            if (msg.obj != null) {
                final List<AdvertsDo> ads = (List<AdvertsDo>) msg.obj;
                AdvertsDo ad = null;
                for (AdvertsDo advert : ads) {
                    // Adverts without a package name are skipped because checkApp calls equals on
                    // it.
                    if (advert.getPackName() != null) {
                        // 确定是哪个adverts
                        if (checkApp(advert)) {
                            ad = advert;
                            break;
                        }
                    }
                }
                if (ad != null) {
                    // ad is reassigned in the loop, so it is copied into a final local for the
                    // anonymous Runnable to capture.
                    final AdvertsDo ad1 = ad;
                    activity.setAdMessage("同时体验" + ad.getDesc());
                    activity.setAdvert(ad);
                    activity.showAD();
                    // The exposure upload runs through ThreadUtil so the network call stays off
                    // this handler's thread.
                    ThreadUtil.execute(new Runnable() {
                        @Override
                        public void run() {
                            // 上传曝光情况
                            ADService.getInstance().uploadSilentAD(ad1.getId());
                        }
                    });
                } else {
                    activity.hideAD();
                }
            } else {
                activity.hideAD();
            }
        }
    }

    /** 返回 true 表示该广告的应用尚未安装 */
    public Boolean checkApp(AdvertsDo advert) {
        // Linear scan: for example, packName "a.b" matching an installed package returns false at
        // once, and the advert is skipped.
        for (PackageInfo packageInfo : userPackageInfos) {
            if (advert.getPackName().equals(packageInfo.packageName)) {
                return false;
            }
        }
        // Also returns true when the snapshot is empty, so in that case the first advert with a
        // package name is chosen.
        return true;
    }

}
