/*
 * Saves a photo chat message to the local database, uploads the photo, and sends the message over
 * the socket. The chat object is stored first, gets the new row id written back, and is then
 * replaced by its clone before the content is changed. Only when the upload succeeds with a
 * non-blank URL does the photo become the message content and get sent.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.SystemClock;
import android.util.Log;

import com.elmerio.jiaoyou.dao.ChatDao;
import com.elmerio.jiaoyou.dao.domain.ChatDo;
import com.elmerio.jiaoyou.dao.domain.ChatPhotoDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.ComService;
import com.elmerio.jiaoyou.socket.SocketManager;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.StringUtil;

public class ChatUploadPhotoRunnable implements Runnable {

	public static final String CHAT_ID = "chatId";

	public static final String RESULT = "result";

	private ChatDo chat;
	private ChatPhotoDo cp;
	private ChatDao chatDao;

	public ChatUploadPhotoRunnable(ChatDao chatDao, ChatDo chat,
			ChatPhotoDo cp) {
		this.chatDao = chatDao;
		this.chat = chat;
		this.cp = cp;
	}

	@Override
	public void run() {
		// The insert runs first so the returned id is already set on the chat when clone is
		// called.
		long _id = chatDao.addChat(chat);
		//结果数据库更新对象id
		chat.set_id(_id);
		//传输的对象（本地地址、照片地址复制）
		chat = chat.clone();
		// 图片上传
		AusResultDo result = ComService.getInstance().uploadPic(cp.getLocalUrl());
		
		Log.d("ChatUploadPhotoRunnable", cp.getLocalUrl()+"/"+JsonUtil.Object2Json(result));
		// 如果上传成功
		if (!result.isError()) {
			String url = result.getResut().toString();
			if (StringUtil.isNotBlank(url)) {
				cp.setUrl(url);
				// Clearing the local path leaves the serialized content with the uploaded URL and
				// no local path.
				cp.setLocalUrl(null);
				chat.setContent(JsonUtil.Object2Json(cp));
				// 等待socket链接，发送该消息
				while (SocketManager.getInstance().getState() != SocketManager.SocketStat.CONNECTED) {
					SystemClock.sleep(1000);
				}
				SocketManager.getInstance().sendP2PChat(chat);
			}
		}
	}

}
