/*
 * Builds payment and order requests for a sell item, each with uid and skey read from F.user, the
 * sellId as text, the channel, and a fixed pack value. Each request is posted through the
 * inherited execute. The three pay methods add couponId only when StringUtil.isNotBlank accepts
 * it; otherwise the key is left out of the map entirely. Every method reads F.user, so it must be
 * set before any call. The instance is created lazily on the first getInstance call.
 */
package com.elmerio.jiaoyou.service;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class PayService extends BaseService{
	private static PayService instance;
	
	public static PayService getInstance(){
		if(instance == null){
			instance = new PayService();
		}
		return instance;
	}
	
	private PayService(){
		
	}
	
	public AusResultDo payByCredit(int sellId, String couponId) {
		Map<String, String> map = new HashMap<String, String>();
        map.put("uid",  F.user.getUid().toString());
        map.put("skey",  F.user.getSkey());
        map.put("sellId", "" + sellId);
        map.put("pack", "本地陌约");
        map.put("channel", F.CHANNEL_ID);
        // With a blank coupon the server gets no couponId key at all, rather than an empty value.
        if(StringUtil.isNotBlank(couponId)){
        	map.put("couponId", couponId);
        }
        return execute(payByCredit, map);
    }
	
	public AusResultDo payByDebit(int sellId, String couponId) {
		Map<String, String> map = new HashMap<String, String>();
        map.put("uid",  F.user.getUid().toString());
        map.put("skey",  F.user.getSkey());
        map.put("sellId", "" + sellId);
        map.put("pack", "本地陌约");
        map.put("channel", F.CHANNEL_ID);
        if(StringUtil.isNotBlank(couponId)){
        	map.put("couponId", couponId);
        }
        return execute(payByDebit, map);
    }
	
	/**
	 * amt, card, pwd and frp are put into the map exactly as passed, along with the same identity,
	 * pack and channel fields as the other pay methods.
	 */
	public AusResultDo payByNonBank(int sellId, String amt, String card, String pwd, String frp, String couponId) {
		Map<String, String> map = new HashMap<String, String>();
        map.put("uid",  F.user.getUid().toString());
        map.put("skey",  F.user.getSkey());
        map.put("sellId", "" + sellId);
        map.put("amt", amt);
        map.put("card", card);
        map.put("pwd", pwd);
        map.put("frp", frp);
        map.put("pack", "本地陌约");
        map.put("channel", F.CHANNEL_ID);
        if(StringUtil.isNotBlank(couponId)){
        	map.put("couponId", couponId);
        }
        return execute(payByNonBank, map);
    }
	
	/**
	 * Sends only the identity, sellId, channel and pack fields, with no coupon.
	 */
	public AusResultDo newOrder(int sellId) {
		Map<String, String> map = new HashMap<String, String>();
        map.put("uid",  F.user.getUid().toString());
        map.put("skey",  F.user.getSkey());
        map.put("sellId", "" + sellId);
        map.put("channel", F.CHANNEL_ID);
        map.put("pack", "本地陌约");
        return execute(newOrder, map);
    }

	public AusResultDo getOrderInfo(int sellId) {
		Map<String, String> map = new HashMap<String, String>();
        map.put("uid",  F.user.getUid().toString());
        map.put("skey",  F.user.getSkey());
        map.put("sellId", "" + sellId);
        map.put("channel", F.CHANNEL_ID);
        map.put("pack", "本地陌约");
        // getOrderInfo and getWxInfo send the same fields, including packId "84", and differ only
        // in the endpoint they post to.
        map.put("packId", "84");
        return execute(orderInfo, map);
    }

	public AusResultDo getWxInfo(int sellId) {
		Map<String, String> map = new HashMap<String, String>();
        map.put("uid",  F.user.getUid().toString());
        map.put("skey",  F.user.getSkey());
        map.put("sellId", "" + sellId);
        map.put("channel", F.CHANNEL_ID);
        map.put("pack", "本地陌约");
        map.put("packId", "84");
        return execute(wxInfo, map);
    }

    /**
     * uid and skey are taken from F.user, and ctime is added as decimal text.
     */
    public AusResultDo price(int uid, String skey, long ctime) {
        Map<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(F.user.getUid()));
        map.put("skey", F.user.getSkey());
        map.put("ctime", ctime + "");
        return execute(price, map);
    }
    
    /**
     * jumpId is sent as decimal text, together with uid and skey from F.user.
     */
    public AusResultDo sellUpdate(int uid,String skey, int jumpId){
    	Map<String, String> map = new HashMap<>();
        map.put("uid", String.valueOf(F.user.getUid()));
        map.put("skey", F.user.getSkey());
        map.put("jumpId", jumpId + "");
        return execute(sellUpdate, map);
    }
}
