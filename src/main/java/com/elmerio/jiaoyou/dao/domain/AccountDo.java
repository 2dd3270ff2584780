/*
 * Carries the account created by registration: uid, password, skey, and the host and port to
 * connect to. It is Serializable so the whole object fits in a single intent extra.
 */
package com.elmerio.jiaoyou.dao.domain;

import java.io.Serializable;

/** 注册结果：账号、密码、skey及socket地址（RegisterActivity 经 intent 接收） **/
public class AccountDo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer uid;
	private String password;
	private String skey;
	private String ip;
	/**
	 * A primitive int, so it reads 0 when the reply set no port.
	 */
	private int port;

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSkey() {
		return skey;
	}

	public void setSkey(String skey) {
		this.skey = skey;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
