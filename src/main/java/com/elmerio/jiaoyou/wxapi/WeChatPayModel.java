/*
 * A plain bean that pairs an order id with the WeChat PayReq built for it. That PayReq can then be
 * passed to WXPayUtils.
 */
package com.elmerio.jiaoyou.wxapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WeChatPayModel {
	private String orderId;
	private PayReq wepay;
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public PayReq getWepay() {
		return wepay;
	}
	public void setWepay(PayReq wepay) {
		this.wepay = wepay;
	}
	
}
