package com.elmerio.jiaoyou.util;

import android.content.Context;

public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Display density rounded to a whole factor (1 for mdpi, 2 for xhdpi, 3 for xxhdpi). */
    public static int getScreenDensity(Context context) {
        return Math.round(context.getResources().getDisplayMetrics().density);
    }
}
