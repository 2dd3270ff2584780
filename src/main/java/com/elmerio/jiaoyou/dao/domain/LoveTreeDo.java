/*
 * One love tree post, as cached by LoveTreeDao: the posting user, the text, a photo string and an
 * update time.
 */
package com.elmerio.jiaoyou.dao.domain;

/** 爱情树（征友帖） **/
public class LoveTreeDo {

	/**
	 * A full UserDo nested inside the post's json.
	 */
	private UserDo user;
	private String content;
	private String photo;
	private long utime;

	public UserDo getUser() {
		return user;
	}

	public void setUser(UserDo user) {
		this.user = user;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public long getUtime() {
		return utime;
	}

	public void setUtime(long utime) {
		this.utime = utime;
	}
}
