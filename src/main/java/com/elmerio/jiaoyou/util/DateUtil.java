package com.elmerio.jiaoyou.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final String[] STARS = {"摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
            "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座"};
    /** First day of the month's second sign, e.g. 水瓶座 from January 20. */
    private static final int[] STAR_START_DAY = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * Full years since the birth time (ms); 0 for null or a future birth.
     */
    public static byte birth2Age(Long birth) {
        if (birth == null) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(birth);
        int age = now.get(Calendar.YEAR) - b.get(Calendar.YEAR);
        // Not yet had this year's birthday.
        if (now.get(Calendar.MONTH) * 100 + now.get(Calendar.DAY_OF_MONTH)
                < b.get(Calendar.MONTH) * 100 + b.get(Calendar.DAY_OF_MONTH)) {
            age--;
        }
        return (byte) Math.max(age, 0);
    }

    public static String getStarByBirth(Long birth) {
        if (birth == null) {
            return "";
        }
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(birth);
        int month = b.get(Calendar.MONTH);
        return b.get(Calendar.DAY_OF_MONTH) < STAR_START_DAY[month] ? STARS[month] : STARS[month + 1];
    }

    /**
     * "刚刚", "5分钟前", "3小时前", "2天前", or the date for anything a month old or more.
     */
    public static String getTimeIntervalSince(Date date) {
        if (date == null) {
            return "";
        }
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        }
        if (minutes < 60) {
            return minutes + "分钟前";
        }
        if (minutes < 24 * 60) {
            return (minutes / 60) + "小时前";
        }
        if (minutes < 30 * 24 * 60) {
            return (minutes / (24 * 60)) + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /**
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static String longToStrng(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }
}
