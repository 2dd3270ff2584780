/*
 * Greeting message content; chatType is fixed at 5.
 */
package com.elmerio.jiaoyou.dao.domain;

/** 招呼消息内容，chatType=5；tag=1 时聊天界面显示标签 **/
public class SayHelloDo {

	private String content;
	private Integer tag;

	public SayHelloDo() {
	}

	/**
	 * true maps to tag 1 and false to 0; the no-arg constructor leaves tag null.
	 */
	public SayHelloDo(boolean tag) {
		this.tag = tag ? 1 : 0;
	}

	public int getChatType() {
		return 5;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getTag() {
		return tag;
	}

	public void setTag(Integer tag) {
		this.tag = tag;
	}
}
