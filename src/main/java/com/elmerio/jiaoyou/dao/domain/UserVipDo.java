/*
 * Serializable pair of a vip value and a coin count, boxed so either can be null; UserDo carries
 * fields of the same names.
 */
package com.elmerio.jiaoyou.dao.domain;

import java.io.Serializable;

/** 会员及金豆状态 **/
public class UserVipDo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer vip;
	private Integer coin;

	public Integer getVip() {
		return vip;
	}

	public void setVip(Integer vip) {
		this.vip = vip;
	}

	public Integer getCoin() {
		return coin;
	}

	public void setCoin(Integer coin) {
		this.coin = coin;
	}
}
