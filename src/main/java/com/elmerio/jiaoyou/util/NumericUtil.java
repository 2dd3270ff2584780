package com.elmerio.jiaoyou.util;

import java.util.ArrayList;
import java.util.List;

public class NumericUtil {

    public static boolean isNullOr0(Number n) {
        return n == null || n.longValue() == 0;
    }

    public static boolean isNotNullOr0(Number n) {
        return !isNullOr0(n);
    }

    /**
     * Null-safe: two nulls are equal.
     */
    public static boolean equals(Integer a, Integer b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The preselection list for ChoseItemDialog: one element, or empty for null.
     */
    public static List<Integer> intToArray(Integer i) {
        List<Integer> rst = new ArrayList<>();
        if (i != null) {
            rst.add(i);
        }
        return rst;
    }
}
