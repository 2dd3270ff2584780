/*
 * One purchase in the phone credit offer: the phone number and an etime value.
 */
package com.elmerio.jiaoyou.dao.domain;

/** 话费活动购买记录 **/
public class PreferentialBuyDo {

	private String phone;
	private long etime;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public long getEtime() {
		return etime;
	}

	public void setEtime(long etime) {
		this.etime = etime;
	}
}
