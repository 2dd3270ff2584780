/*
 * Heart message content; chatType comes from a getter with no field or setter behind it.
 */
package com.elmerio.jiaoyou.dao.domain;

/** 心动消息内容，chatType=4；无 content 为心动，有 content 为招呼 **/
public class ChatHeartDo {

	private String content;

	public int getChatType() {
		return 4;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
