/*
 * Plain data object for one chat message on the socket. SocketManager turns it into JSON, frames
 * it, and queues the bytes under its mid when they cannot be written at once.
 */
package com.elmerio.jiaoyou.socket.domain;

/** socket 聊天消息：客户端发出 transType=2，服务端推送 transType=3 **/
public class TransChatDo {

	private byte transType;
	private int fuid;
	private int tuid;
	/**
	 * Used as the key of SocketManager's pending queue, so while unsent, a later message with the
	 * same mid replaces the earlier one.
	 */
	private int mid;
	private String content;
	private long ctime;
	private boolean read;

	public byte getTransType() {
		return transType;
	}

	public void setTransType(byte transType) {
		this.transType = transType;
	}

	public int getFuid() {
		return fuid;
	}

	public void setFuid(int fuid) {
		this.fuid = fuid;
	}

	public int getTuid() {
		return tuid;
	}

	public void setTuid(int tuid) {
		this.tuid = tuid;
	}

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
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

	public boolean getRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
