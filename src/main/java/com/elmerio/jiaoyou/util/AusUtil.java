/*
 * Builds one-line profile summaries. Each getter collects only the set fields into a list, and
 * join puts " | " between them, so absent fields leave no stray separators. Number fields count as
 * unset when null or 0, and enum codes become labels through each enum's lookup. Both want-range
 * texts share getRange, and goWebView opens WebViewActivity with the url extra.
 */
package com.elmerio.jiaoyou.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elmerio.jiaoyou.activity.WebViewActivity;
import com.elmerio.jiaoyou.dao.LocationDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.enums.EduEnum;
import com.elmerio.jiaoyou.dao.enums.IncomeEnum;
import com.elmerio.jiaoyou.dao.enums.MarryEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Profile summary lines and small navigation helpers.
 */
public class AusUtil {

    private static final String SEPARATOR = " | ";

    /** 例如 "25岁 | 170cm | 5000-10000元"，未填写的项不显示 */
    public static String getAgeHeightIncome(UserDo user) {
        List<String> parts = new ArrayList<String>();
        addAge(parts, user);
        addHeight(parts, user);
        addIncome(parts, user);
        return join(parts);
    }

    public static String getAgeHeightMarryEdu(UserDo user) {
        List<String> parts = new ArrayList<String>();
        addAge(parts, user);
        addHeight(parts, user);
        // Marry and edu are checked for 0 first, so DEFAULT's "不想填写" label never appears in the
        // summary.
        if (NumericUtil.isNotNullOr0(user.getMarry())) {
            parts.add(MarryEnum.getMarry(user.getMarry()).value);
        }
        if (NumericUtil.isNotNullOr0(user.getEdu())) {
            parts.add(EduEnum.getEdu(user.getEdu()).value);
        }
        return join(parts);
    }

    public static String getAddressHeightWeightIncome(UserDo user, Context context) {
        List<String> parts = new ArrayList<String>();
        if (NumericUtil.isNotNullOr0(user.getProvince())) {
            LocationDao locationDao = new LocationDao(context);
            // Province and city names are joined with no space; the city lookup runs whenever a
            // province is set.
            parts.add(locationDao.getLocation(user.getProvince()).getName() + locationDao.getLocation(user.getCity()).getName());
        }
        addHeight(parts, user);
        if (NumericUtil.isNotNullOr0(user.getWeight())) {
            parts.add(user.getWeight() + "kg");
        }
        addIncome(parts, user);
        return join(parts);
    }

    /** 择偶年龄：两端都有 "20-30岁"，只有一端 "20岁以上" / "30岁以下" */
    public static String getWantAge(Integer min, Integer max) {
        return getRange(min, max, "岁");
    }

    public static String getWantHeight(Integer min, Integer max) {
        return getRange(min, max, "cm");
    }

    public static String getWealthTip(Integer coin) {
        // A null coin count shows as 0.
        return "金豆：" + (coin == null ? 0 : coin);
    }

    public static void goWebView(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, so the
        // flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private static String getRange(Integer min, Integer max, String unit) {
        // Trace: min 20 and max 30 with unit 岁 gives "20-30岁"; min 20 and max 0 gives "20岁以上";
        // both null or 0 gives "不限".
        if (NumericUtil.isNotNullOr0(min) && NumericUtil.isNotNullOr0(max)) {
            return min + "-" + max + unit;
        }
        if (NumericUtil.isNotNullOr0(min)) {
            return min + unit + "以上";
        }
        if (NumericUtil.isNotNullOr0(max)) {
            return max + unit + "以下";
        }
        return "不限";
    }

    private static void addAge(List<String> parts, UserDo user) {
        if (NumericUtil.isNotNullOr0(user.getBirth())) {
            // The stored value is the birth time in milliseconds, which DateUtil.birth2Age turns
            // into full years.
            parts.add(DateUtil.birth2Age(user.getBirth()) + "岁");
        }
    }

    private static void addHeight(List<String> parts, UserDo user) {
        if (NumericUtil.isNotNullOr0(user.getHeight())) {
            parts.add(user.getHeight() + "cm");
        }
    }

    private static void addIncome(List<String> parts, UserDo user) {
        if (NumericUtil.isNotNullOr0(user.getIncome())) {
            parts.add(IncomeEnum.getIncome(user.getIncome()).value);
        }
    }

    /**
     * For example, ["25岁", "170cm"] gives "25岁 | 170cm", and an empty list gives an empty string.
     */
    private static String join(List<String> parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (sb.length() > 0) {
                sb.append(SEPARATOR);
            }
            sb.append(part);
        }
        return sb.toString();
    }
}
