/*
 * Saves a voice chat message locally, uploads the audio file with updateBinaryFile, and sends the
 * message over the socket. The flow is the same as for photos. The chat is inserted, takes the
 * returned id, and is swapped for its clone. Then, only on a successful upload with a non-blank
 * URL, the voice object's JSON becomes the content.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.SystemClock;
import android.util.Log;

import com.elmerio.jiaoyou.dao.ChatDao;
import com.elmerio.jiaoyou.dao.domain.ChatDo;
import com.elmerio.jiaoyou.dao.domain.ChatVoiceDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.ComService;
import com.elmerio.jiaoyou.socket.SocketManager;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.StringUtil;

public class ChatUploadVoiceRunnable implements Runnable {
	
	public static final String CHAT_ID = "chatId";

	public static final String RESULT = "result";

	private ChatDo chat;
	private ChatVoiceDo cv;
	private ChatDao chatDao;

	public ChatUploadVoiceRunnable(ChatDao chatDao, ChatDo chat,
			ChatVoiceDo cv) {
		this.chatDao = chatDao;
		this.chat = chat;
		this.cv = cv;
	}

	@Override
	public void run() {
		long _id = chatDao.addChat(chat);
		chat.set_id(_id);
		// The reassignment means setContent below acts on the object returned by clone, not on the
		// instance that was inserted.
		chat = chat.clone();
		// 语音上传
		AusResultDo result = ComService.getInstance().updateBinaryFile(cv.getLocalUrl());
		Log.d("ChatVoiceHandler", JsonUtil.Object2Json(result));
		// 如果上传成功
		if (!result.isError()) {
			String url = result.getResut().toString();
			if (StringUtil.isNotBlank(url)) {
				cv.setUrl(url);
				// The local path is cleared so the sent content holds the remote URL and no local
				// path.
				cv.setLocalUrl(null);
				chat.setContent(JsonUtil.Object2Json(cv));
				// 等待socket链接，发送该消息
				while (SocketManager.getInstance().getState() != SocketManager.SocketStat.CONNECTED) {
					SystemClock.sleep(1000);
				}
				SocketManager.getInstance().sendP2PChat(chat);
			}
		}
	}

}
