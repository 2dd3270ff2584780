/*
 * Light user record with just uid, nick and face, all reference types, so each can be null when
 * unset.
 */
package com.elmerio.jiaoyou.dao.domain;

/** 本地好友简要信息 **/
public class UserSo {

	private Integer uid;
	private String nick;
	private String face;

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}
}
