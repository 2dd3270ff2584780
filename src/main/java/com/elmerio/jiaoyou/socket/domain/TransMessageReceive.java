/*
 * Plain data object for a socket receipt; mid is an int, the same width as TransChatDo.mid.
 */
package com.elmerio.jiaoyou.socket.domain;

/** socket 消息回执（transType=5），mid 为发送方本地消息 _id **/
public class TransMessageReceive {

	private int mid;
	private long ctime;

	public int getMid() {
		return mid;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public long getCtime() {
		return ctime;
	}

	public void setCtime(long ctime) {
		this.ctime = ctime;
	}
}
