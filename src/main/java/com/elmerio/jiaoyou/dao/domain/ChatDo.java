/*
 * One chat message row as ChatDao reads and writes it; the three booleans map to the 0/1 columns
 * receive, state and read, and _id is the row id that addChat returns.
 */
package com.elmerio.jiaoyou.dao.domain;

/** 聊天消息（本地存储）；content 为 ChatTextDo/ChatPhotoDo 等的 JSON **/
public class ChatDo implements Cloneable {

	/**
	 * Stays null until set, for example before the message is stored.
	 */
	private Long _id;
	private Integer uid;
	private Integer fuid;
	private String content;
	/**
	 * Milliseconds since the epoch, since ChatDao.getChatFos builds a Date from it.
	 */
	private long ctime;
	private boolean receive;
	private boolean state;
	private boolean read;

	public Long get_id() {
		return _id;
	}

	public void set_id(Long _id) {
		this._id = _id;
	}

	public Integer getUid() {
		return uid;
	}

	public void setUid(Integer uid) {
		this.uid = uid;
	}

	public Integer getFuid() {
		return fuid;
	}

	public void setFuid(Integer fuid) {
		this.fuid = fuid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}

	public boolean getReceive() {
		return receive;
	}

	public void setReceive(boolean receive) {
		this.receive = receive;
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public boolean getRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	@Override
	public ChatDo clone() {
		try {
			return (ChatDo) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable, because the class implements Cloneable.
			throw new AssertionError(e);
		}
	}
}
