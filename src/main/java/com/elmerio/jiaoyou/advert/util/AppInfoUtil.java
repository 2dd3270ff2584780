/*
 * Lists the packages installed on the device through the package manager and checks whether an
 * ad's app is among them. checkApp rebuilds the full list on every call, so filtering n ads costs
 * n package manager queries.
 */
package com.elmerio.jiaoyou.advert.util;

import android.content.pm.PackageInfo;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;

import java.util.ArrayList;
import java.util.List;

/**
 * Apps installed on the device, to leave out ads for apps the user already has.
 */
public class AppInfoUtil {

    /**
     * Created on the first getInstance call; the class holds no state, so any instance behaves the
     * same.
     */
    private static AppInfoUtil INSTANCE = null;

    public static AppInfoUtil getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AppInfoUtil();
        }
        return INSTANCE;
    }

    private AppInfoUtil() {
    }

    public List<AppInfo> getAllApps() {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        for (PackageInfo info : F.APPLICATION.getPackageManager().getInstalledPackages(0)) {
            apps.add(new AppInfo(info.packageName));
        }
        return apps;
    }

    /**
     * 返回 true 表示该广告的应用尚未安装
     */
    public boolean checkApp(AdvertsDo advert) {
        // A null package name on the ad never equals an installed name, so such an ad counts as
        // not installed.
        for (AppInfo app : getAllApps()) {
            if (app.getPackageName().equals(advert.getPackName())) {
                return false;
            }
        }
        return true;
    }

    public static class AppInfo {
        private String packageName;

        public AppInfo(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }
    }
}
