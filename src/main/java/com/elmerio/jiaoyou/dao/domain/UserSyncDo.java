/*
 * Holds three int sync counters for user data, wants and photos.
 */
package com.elmerio.jiaoyou.dao.domain;

/** 用户资料同步版本 **/
public class UserSyncDo {

	/**
	 * AmUserInfoRunnable copies this into the user only when it is above 0; an int left unset
	 * stays 0 and is skipped.
	 */
	private int userSync;
	private int userWantSync;
	private int photoSync;

	public int getUserSync() {
		return userSync;
	}

	public void setUserSync(int userSync) {
		this.userSync = userSync;
	}

	public int getUserWantSync() {
		return userWantSync;
	}

	public void setUserWantSync(int userWantSync) {
		this.userWantSync = userWantSync;
	}

	public int getPhotoSync() {
		return photoSync;
	}

	public void setPhotoSync(int photoSync) {
		this.photoSync = photoSync;
	}
}
