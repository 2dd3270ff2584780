/*
 * One phone number exchange request with a friend: the friend's uid, face image and the state of
 * the request.
 */
package com.elmerio.jiaoyou.dao.domain;

/** 交换手机号请求，state 对应 ChangePhoneStateEnum **/
public class ChangePhoneLink {

	private Integer fuid;
	private String face;
	/**
	 * A primitive, so an unset state reads 0.
	 */
	private int state;

	public Integer getFuid() {
		return fuid;
	}

	public void setFuid(Integer fuid) {
		this.fuid = fuid;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
