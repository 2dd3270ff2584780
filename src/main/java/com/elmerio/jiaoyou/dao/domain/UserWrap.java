/*
 * Groups what one response returns for a user: the UserDo, its UserWantDo, a photo list, a
 * UserSyncDo, an skey, an ip and port pair, and an OnlineNotice. Setters keep references as given,
 * so callers share the nested objects.
 */
package com.elmerio.jiaoyou.dao.domain;

import java.util.List;

/** 登录/个人资料返回：用户、择偶条件、相册、同步版本、skey、socket地址、关注状态 **/
public class UserWrap {

	private UserDo user;
	private UserWantDo userWant;
	private List<UserPhotoDo> photos;
	private UserSyncDo userSync;
	/**
	 * Separate from user.skey; nothing here copies one into the other.
	 */
	private String skey;
	private String ip;
	/**
	 * Primitive int, so a response without a port reads as 0.
	 */
	private int port;
	private OnlineNotice onlineNotice;

	public UserDo getUser() {
		return user;
	}

	public void setUser(UserDo user) {
		this.user = user;
	}

	public UserWantDo getUserWant() {
		return userWant;
	}

	public void setUserWant(UserWantDo userWant) {
		this.userWant = userWant;
	}

	public List<UserPhotoDo> getPhotos() {
		return photos;
	}

	public void setPhotos(List<UserPhotoDo> photos) {
		this.photos = photos;
	}

	public UserSyncDo getUserSync() {
		return userSync;
	}

	public void setUserSync(UserSyncDo userSync) {
		this.userSync = userSync;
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

	public OnlineNotice getOnlineNotice() {
		return onlineNotice;
	}

	public void setOnlineNotice(OnlineNotice onlineNotice) {
		this.onlineNotice = onlineNotice;
	}

	/** state=1 表示已关注（上线提醒） **/
	public static class OnlineNotice {

		/**
		 * Primitive int defaulting to 0, which is not the followed value.
		 */
		private int state;

		public int getState() {
			return state;
		}

		public void setState(int state) {
			this.state = state;
		}
	}
}
