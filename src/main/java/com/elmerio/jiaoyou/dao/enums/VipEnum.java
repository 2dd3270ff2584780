/*
 * Lists the membership tiers by a byte index with a description; SellEnum uses these tiers to say
 * what each product grants.
 */
package com.elmerio.jiaoyou.dao.enums;

public enum  VipEnum {

    VIP((byte)0,"交友特权"),
    MONTH((byte)1,"包月消息"),
    COIN((byte)2,"金豆用户"),
    SVIP((byte)3,"超级VIP"),
    ;

    public byte index;
    public String desc;

    VipEnum(byte key, String value) {
        this.index = key;
        this.desc = value;
    }

    /**
     * Matches on the byte index and returns null when no tier has it, for example index 4.
     */
    public static VipEnum getVipEnumByIndex(byte index){
        VipEnum[] vips = values();

        for(VipEnum vip : vips){
            if(vip. index==index){
                return vip;
            }
        }

        return null;

    }


}
