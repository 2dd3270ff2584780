/*
 * Catalogue of purchasable products, each with an id, the VipEnum tier it grants, an integer
 * price, a duration in milliseconds, a title, a description and a coin amount. getSellById finds a
 * product by its numeric id. The ids are grouped by hundreds per kind of product (1–3, 100–101,
 * 200–203, 300, 401–406, 501–503).
 */
package com.elmerio.jiaoyou.dao.enums;

public enum  SellEnum {

    /**
     * The day count is multiplied in int first and only the final factor 1000l makes the result
     * long. Example: 31*24*3600 = 2,678,400, then times 1000 gives 2,678,400,000 ms, which is
     * above the int range.
     */
    VIP_1_MONTH(1, VipEnum.VIP,1200,31*24*3600*1000l,"VIP会员 1个月","",0),
    VIP_6_MONTH(2,VipEnum.VIP,3000,183*24*3600*1000l,"VIP会员 6个月","",0),
    VIP_12_MONTH(3,VipEnum.VIP,5000,395*24*3600*1000l,"VIP会员 13个月","",0),

    MONTH_1_MONTH(100,VipEnum.MONTH,5000,31*24*3600*1000l,"包月会员 1个月","",0),
    MONTH_3_MONTH(101,VipEnum.MONTH,10000,93*24*3600*1000l,"包月会员 6个月","",0),

    /**
     * Coin packs carry no duration (time 0); what they grant is held in the last argument, the
     * coin count.
     */
    COIN_15(200,VipEnum.COIN,3000,0,"15金豆","",15),
    COIN_44(201,VipEnum.COIN,8800,0,"44金豆","",44),
    COIN_99(202,VipEnum.COIN,19800,0,"99金豆","",99),
    COIN_1(203,VipEnum.COIN,200,0,"1金豆","",1),

    SVIP(300,VipEnum.SVIP,19800,365*24*3600*1000l,"超级年费VIP","",0),

    N_MONTH_1_MONTH1(401,VipEnum.MONTH,3800,31*24*3600*1000l,"升级 包月消息 1个月","",0),
    N_MONTH_3_MONTH1(402,VipEnum.MONTH,8800,183*24*3600*1000l,"升级 包月消息  6个月","",0),
    N_MONTH_12_MONTH1(403,VipEnum.MONTH,13800,183*24*3600*1000l,"升级 包月消息  13个月","",0),
    N_MONTH_3_MONTH2(404,VipEnum.MONTH,7000,183*24*3600*1000l,"升级 包月消息  6个月","",0),
    N_MONTH_12_MONTH2(405,VipEnum.MONTH,12000,183*24*3600*1000l,"升级 包月消息  13个月","",0),
    N_MONTH_12_MONTH3(406,VipEnum.MONTH,10000,183*24*3600*1000l,"升级 包月消息  13个月","",0),


    N_SVIP1(501,VipEnum.SVIP,14800,365*24*3600*1000l,"升级 SVIP","",0),
    N_SVIP2(502,VipEnum.SVIP,9800,365*24*3600*1000l,"升级 SVIP","",0),
    N_SVIP3(503,VipEnum.SVIP,4800,365*24*3600*1000l,"升级 SVIP","",0),


    ;

    public int id;
    public VipEnum vip;
    public int price;
    /**
     * Duration in milliseconds, or 0 for products that grant coins instead of time.
     */
    public long time;
    public String title;
    public String desc;
    public int coin;

    SellEnum(int id, VipEnum vip, int price, long time, String title, String desc,int coin) {
        this.id = id;
        this.vip = vip;
        this.price = price;
        this.time = time;
        this.title = title;
        this.desc = desc;
        this.coin = coin;
    }

    /**
     * Linear scan over all products; an unknown id returns null, so callers must check before
     * reading fields.
     */
    public static SellEnum getSellById(int id){
        for(SellEnum se : values()){
            if(se.id==id){
                return se;
            }
        }

        return null;
    }

}
