/*
 * Holds one ad or recommended app as parsed from the ad reply. Instances sit inside TypeAdvertsDo
 * lists within NewAdResultDao, so this class must stay Serializable for that reply to pass through
 * a Bundle.
 */
package com.elmerio.jiaoyou.advert.dao;

import java.io.Serializable;

/** 广告/推荐应用，tag=2 为网页，其他为下载 **/
public class AdvertsDo implements Serializable {

	/**
	 * Kept at 1; Java serialization compares this value when it reads back a passed or stored
	 * object.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	/**
	 * AppInfoUtil.checkApp compares this, by exact string match, against the installed package
	 * names to tell whether the app is already on the device.
	 */
	private String packName;
	private String appName;
	private String iconUrl;
	private String imageUrl;
	private String linkUrl;
	private String desc;
	private String downloads;
	private int tag;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPackName() {
		return packName;
	}

	public void setPackName(String packName) {
		this.packName = packName;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getDownloads() {
		return downloads;
	}

	public void setDownloads(String downloads) {
		this.downloads = downloads;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}
}
