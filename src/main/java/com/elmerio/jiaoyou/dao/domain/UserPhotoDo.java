/*
 * Serializable record of one album photo: owner uid, a photo string, a local path string and a
 * ctime value.
 */
package com.elmerio.jiaoyou.dao.domain;

import java.io.Serializable;

/** 相册照片 **/
public class UserPhotoDo implements Serializable {

	private static final long serialVersionUID = 1L;

	private Integer uid;
	private String photo;
	/**
	 * AmUserInfoRunnable uploads this path only when photo is blank, then writes the returned
	 * value into photo.
	 */
	private String photoLocal;
	private Long ctime;

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhotoLocal() {
		return photoLocal;
	}

	public void setPhotoLocal(String photoLocal) {
		this.photoLocal = photoLocal;
	}

	public Long getCtime() {
		return ctime;
	}

	public void setCtime(Long ctime) {
		this.ctime = ctime;
	}
}
