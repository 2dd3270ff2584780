/*
 * Ad placements, each tagged with an integer type code running from -1 (undefined) through 7, read
 * through the public type field or getType.
 */
package com.elmerio.jiaoyou.advert;

public enum AdvertEnum {
    /**
     * 未定义
     */
    UNDEFINED(-1),

    /**
     * 开屏广告
     */
    SCREEN(0),

    /**
     * 首页Banner
     */
    BANNER(1),

    /**
     * 安装列表
     */
    INSTALL(2),

    /**
     * 消息列表
     */
    MESSAGE(3),

    /**
     * 列表页面
     */
    LIST(4),

    FEED(5),

    /**
     * 登出
     */
    LOGOUT(6),

    /**
     * 弹出
     */
    POPUP(7);

    public int type;

    AdvertEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return this.type;
    }

}
