package com.elmerio.jiaoyou.util;

import com.elmerio.jiaoyou.dao.enums.VipEnum;

/**
 * UserDo.vip is a bit set: each membership (VipEnum) is the bit at its index, so a user can hold
 * several at once (VIP 1, month 2, coin 4, SVIP 8). The server sets the bits; each product in
 * SellEnum grants the one membership it names.
 */
public class VipUtil {

    public static boolean isVipUser(Integer vip) {
        return has(vip, VipEnum.VIP);
    }

    public static boolean isMonthUser(Integer vip) {
        return has(vip, VipEnum.MONTH);
    }

    public static boolean isCoinUser(Integer vip) {
        return has(vip, VipEnum.COIN);
    }

    public static boolean isSvipUser(Integer vip) {
        return has(vip, VipEnum.SVIP);
    }

    private static boolean has(Integer vip, VipEnum e) {
        return vip != null && (vip & (1 << e.index)) != 0;
    }
}
