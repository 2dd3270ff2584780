/*
 * Reads device and install facts: the channel tag from the manifest meta-data, the Settings.Secure
 * Android ID, whether given payment apps are installed by package lookup, and whether the phone is
 * an old vivo build.
 */
package com.elmerio.jiaoyou.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

public class SystemUtil {

    /**
     * The channel from the manifest's &lt;meta-data android:name="CHANNEL"&gt;; F.CHANNEL_ID's
     * default "getFail" when it is absent.
     */
    public static String getAppMetaData(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // The value is read as an Object and passed through String.valueOf, so a channel
            // written as a number in the manifest still comes back as text.
            if (ai.metaData != null && ai.metaData.get("CHANNEL") != null) {
                return String.valueOf(ai.metaData.get("CHANNEL"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "getFail";
    }

    public static String getUDID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static boolean hasInstallAlipay(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static boolean hasInstallWechat(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    /**
     * An old (before Android 5.0) vivo phone, whose in-app WebView cannot be trusted with payment
     * pages.
     */
    public static boolean isLowVivo() {
        return "vivo".equalsIgnoreCase(Build.MANUFACTURER)
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which
     * becomes false; flags 0 asks for no extra details.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
