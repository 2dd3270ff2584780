/*
 * Voice message content with a remote url, a local path and a length; chatType is always 3.
 */
package com.elmerio.jiaoyou.dao.domain;

/** 语音消息内容，chatType=3，duration 单位秒 **/
public class ChatVoiceDo {

	private String url;
	private String localUrl;
	/**
	 * A primitive, so an unset duration reads 0.
	 */
	private long duration;

	public int getChatType() {
		return 3;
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

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
