package com.elmerio.jiaoyou.dao.enums;

/**
 * State of a phone-exchange link (ChangePhoneLink.state).
 */
public enum ChangePhoneStateEnum {

    SINGLE(1),  // 对方请求互换，待同意
    BOTH(2);    // 已互换

    private int value;

    ChangePhoneStateEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
