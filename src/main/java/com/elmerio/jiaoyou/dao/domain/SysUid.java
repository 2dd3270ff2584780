package com.elmerio.jiaoyou.dao.domain;

/** 系统消息发送者（uid < F.MAX_SYS_UID） **/
public enum SysUid {

    SYSTEM(1, "系统通知"),
    LOOK_ME(2, "谁看过我"),
    Recommend_App(3, "精品推荐");

    public int key;
    public String value;

    SysUid(int key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * Unknown or null uids map to SYSTEM, so callers never receive null.
     */
    public static SysUid getMessageName(Integer uid) {
        if (uid != null) {
            for (SysUid su : values()) {
                if (su.key == uid) {
                    return su;
                }
            }
        }
        return SYSTEM;
    }
}
