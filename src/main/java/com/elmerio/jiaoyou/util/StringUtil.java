package com.elmerio.jiaoyou.util;

import android.content.Context;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.dao.domain.UserDo;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern NUMERIC = Pattern.compile("^\\d+$");
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]+$");

    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

    /** 11-digit mainland mobile number. */
    public static boolean isMobileNO(String str) {
        return str != null && MOBILE.matcher(str).matches();
    }

    /**
     * Non-empty and digits only (callers parse the text as a number afterwards). Takes Object
     * because AusResultDo.getResut() is passed in directly.
     */
    public static boolean isNumeric(Object str) {
        return str != null && NUMERIC.matcher(str.toString()).matches();
    }

    /** Letters and digits only; the caller checks the length. */
    public static boolean isPassWord(String str) {
        return str != null && PASSWORD.matcher(str).matches();
    }

    /** Length without any whitespace. */
    public static int ignoreBlankLength(String str) {
        return str == null ? 0 : str.replaceAll("\\s", "").length();
    }

    /** null when blank or not a byte number. */
    public static Byte getByteValue(String str) {
        if (isBlank(str)) {
            return null;
        }
        try {
            return Byte.valueOf(str.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Undoes the HTML escaping the server applies to user text. */
    public static String deHtml(String str) {
        if (str == null) {
            return null;
        }
        return str.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
    }

    /**
     * The text after a delete key press on the [start, end) selection. A selection is removed as
     * it is; with a plain caret the character before it goes, or the whole emoticon token such as
     * "[微笑]" when the caret sits right after its "]".
     */
    public static String delBiaoqingEdit(String text, int start, int end) {
        if (start != end) {
            return text.substring(0, start) + text.substring(end);
        }
        if (start == 0) {
            return text;
        }
        int cut = start - 1;
        if (text.charAt(start - 1) == ']') {
            int open = text.lastIndexOf('[', start - 1);
            if (open >= 0 && text.indexOf(']', open) == start - 1) {
                cut = open;
            }
        }
        return text.substring(0, cut) + text.substring(start);
    }

    /** "HH:mm" for today, "yyyy-MM-dd HH:mm" otherwise. */
    public static String getFormatDate(Long time) {
        if (time == null) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        boolean today = now.get(Calendar.YEAR) == c.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR);
        return new SimpleDateFormat(today ? "HH:mm" : "yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    /** File name (under F.USER_PIC_LOCAL) of a downloaded picture: the MD5 of its url. */
    public static String getPicLocalUrl(String url) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }

    /** A new file path under F.USER_PIC_LOCAL for a camera picture. */
    public static String getRandomPicUri() {
        return F.USER_PIC_LOCAL + System.currentTimeMillis() + "_" + new Random().nextInt(10000) + ".jpg";
    }

    /**
     * How complete F.user's profile is, on a scale where 32 means every field is filled.
     */
    public static int percent(Context context) {
        UserDo u = F.user;
        Object[] fields = {u.getFace(), u.getNick(), u.getSex(), u.getBirth(), u.getProvince(), u.getCity(),
                u.getDistrict(), u.getHeight(), u.getWeight(), u.getIncome(), u.getEdu(), u.getJob(),
                u.getBright(), u.getBeauty(), u.getBlood(), u.getHouse(), u.getMarry(), u.getWantBaby(),
                u.getRmtLove(), u.getMsex(), u.getWithFamily(), u.getLike(), u.getInterest(), u.getPersonal(),
                u.getSummary(), u.getPhone(), u.getQq(), u.getWechat()};
        int filled = 0;
        for (Object f : fields) {
            if (f instanceof String ? isNotBlank((String) f) : f instanceof Number && NumericUtil.isNotNullOr0((Number) f)) {
                filled++;
            }
        }
        return Math.round(filled * 32f / fields.length);
    }
}
