/*
 * One row of the conversation list built by ChatDao.getChatFos: the latest message's id, content
 * and time, the friend's nick and face, and the unread count.
 */
package com.elmerio.jiaoyou.dao.domain;

import java.util.Date;

/** 消息列表中的一个会话：最后一条消息、好友昵称头像、未读数 **/
public class ChatFo {

	/**
	 * The _id of the latest message in this conversation.
	 */
	private Long mid;
	private Integer fuid;
	/**
	 * Null when the friend is not in the local user table.
	 */
	private String fnick;
	private String fface;
	private String content;
	private Date ctime;
	/**
	 * The number of unread messages with this friend.
	 */
	private int news;

	public Long getMid() {
		return mid;
	}

	public void setMid(Long mid) {
		this.mid = mid;
	}

	public Integer getFuid() {
		return fuid;
	}

	public void setFuid(Integer fuid) {
		this.fuid = fuid;
	}

	public String getFnick() {
		return fnick;
	}

	public void setFnick(String fnick) {
		this.fnick = fnick;
	}

	public String getFface() {
		return fface;
	}

	public void setFface(String fface) {
		this.fface = fface;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Date getCtime() {
		return ctime;
	}

	public void setCtime(Date ctime) {
		this.ctime = ctime;
	}

	public int getNews() {
		return news;
	}

	public void setNews(int news) {
		this.news = news;
	}
}
