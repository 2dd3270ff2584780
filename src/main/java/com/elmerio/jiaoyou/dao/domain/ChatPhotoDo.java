/*
 * Photo message content with a remote url and a local path; chatType is fixed at 2 by a getter
 * that has no field.
 */
package com.elmerio.jiaoyou.dao.domain;

/** 图片消息内容，chatType=2 **/
public class ChatPhotoDo {

	private String url;
	private String localUrl;

	public int getChatType() {
		return 2;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}
}
