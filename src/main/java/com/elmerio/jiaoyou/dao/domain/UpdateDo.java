/*
 * Holds a tip text and a url string for an update notice, with plain getters and setters.
 */
package com.elmerio.jiaoyou.dao.domain;

/** 版本更新信息 **/
public class UpdateDo {

	private String tip;
	private String url;

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
