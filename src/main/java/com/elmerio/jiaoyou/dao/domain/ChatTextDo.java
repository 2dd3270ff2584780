/*
 * Text message content; chatType comes from a getter that always returns 1.
 */
package com.elmerio.jiaoyou.dao.domain;

/** 文本消息内容，chatType=1 **/
public class ChatTextDo {

	private String content;

	public int getChatType() {
		return 1;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
