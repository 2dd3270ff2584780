/*
 * Sends chat messages and runs friend-related chat requests. A plain message is first stored
 * through ChatDao to get its local id, then a background thread pushes it through SocketManager.
 * Voice and photo messages are handed to upload runnables on ThreadUtil instead. The heart and
 * hello helpers build an outgoing ChatDo from F.user and the friend, send it, and then insert or
 * update the friend's UserDao record. The last three methods post friend-specific requests with
 * uid and skey read from F.user. The instance is created lazily on the first getInstance call.
 */
package com.elmerio.jiaoyou.service;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.dao.ChatDao;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.domain.ChatDo;
import com.elmerio.jiaoyou.dao.domain.ChatHeartDo;
import com.elmerio.jiaoyou.dao.domain.ChatPhotoDo;
import com.elmerio.jiaoyou.dao.domain.ChatVoiceDo;
import com.elmerio.jiaoyou.dao.domain.SayHelloDo;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.runnable.ChatUploadPhotoRunnable;
import com.elmerio.jiaoyou.runnable.ChatUploadVoiceRunnable;
import com.elmerio.jiaoyou.socket.SocketManager;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.util.HashMap;
import java.util.Map;

public class ChatService extends BaseService{

	private static ChatService instance;
	
	public static ChatService getInstance(){
		if(instance == null){
			instance = new ChatService();
		}
		return instance;
	}
	
	private ChatService(){
		
	}
	
	/**
	 * The database insert runs on the caller's thread before the socket send is queued, so chat
	 * already carries its local _id when SocketManager gets it.
	 */
	public void send(final ChatDao chatDao, final ChatDo chat){
		long _id = chatDao.addChat(chat);
		chat.set_id(_id);
		
		ThreadUtil.execute(new Runnable() {
			
			@Override
			public void run() {
				SocketManager.getInstance().sendP2PChat(chat);
				
			}
		});
	}
	
	public void sendVoice(ChatDao chatDao, ChatDo chat, ChatVoiceDo cv){
		ThreadUtil.execute(new ChatUploadVoiceRunnable(chatDao, chat, cv));
	}
	
	public void sendPhoto(ChatDao chatDao, ChatDo chat, ChatPhotoDo cp){
		ThreadUtil.execute(new ChatUploadPhotoRunnable(chatDao, chat, cp));
	}
	
	public void sendHeart(final UserDo friend){
		ChatDao chatDao = new ChatDao(F.APPLICATION);
		UserDao userDao = new UserDao(F.APPLICATION);
		
		// An empty ChatHeartDo, turned into JSON, becomes the message content. The flags mark the
		// message as outgoing (receive false), already read, and with state false.
		ChatHeartDo ch = new ChatHeartDo();
		ChatDo chat = new ChatDo();
		chat.setContent(JsonUtil.Object2Json(ch));
		chat.setCtime(System.currentTimeMillis());
		chat.setFuid(friend.getUid());
		chat.setReceive(false);
		chat.setState(false);
		chat.setRead(true);
		chat.setUid(F.user.getUid());
		
		getInstance().send(chatDao, chat);
		
		//处理好友关系
		if(userDao.getUserSo(friend.getUid()) == null){
			userDao.addUser(friend);
		}else{
			userDao.updateUser(friend);
		}
	}

	/**
	 * Same flow as sendHeart, except that the ChatHeartDo carries str as its content.
	 */
	public void sayHello(final UserDo friend, String str){
		ChatDao chatDao = new ChatDao(F.APPLICATION);
		UserDao userDao = new UserDao(F.APPLICATION);

		ChatHeartDo ch = new ChatHeartDo();
		ch.setContent(str);
		ChatDo chat = new ChatDo();
		chat.setContent(JsonUtil.Object2Json(ch));
		chat.setCtime(System.currentTimeMillis());
		chat.setFuid(friend.getUid());
		chat.setReceive(false);
		chat.setState(false);
		chat.setRead(true);
		chat.setUid(F.user.getUid());

		getInstance().send(chatDao, chat);

		//处理好友关系
		if(userDao.getUserSo(friend.getUid()) == null){
			userDao.addUser(friend);
		}else{
			userDao.updateUser(friend);
		}
	}

	/**
	 * Does nothing when F.user is null. Unlike sayHello, it wraps str in a SayHelloDo built with
	 * true and does not touch UserDao.
	 */
	public void replyHello(Integer fuid, String str){
		if(F.user!=null) {
			ChatDao chatDao = new ChatDao(F.APPLICATION);

			SayHelloDo ch = new SayHelloDo(true);
			ch.setContent(str);
			ChatDo chat = new ChatDo();
			chat.setContent(JsonUtil.Object2Json(ch));
			chat.setCtime(System.currentTimeMillis());
			chat.setFuid(fuid);
			chat.setReceive(false);
			chat.setState(false);
			chat.setRead(true);
			chat.setUid(F.user.getUid());

			getInstance().send(chatDao, chat);
		}
	}

	
	
	/**
	 * This method, hasLink and buyLink read F.user with no null check, so it must be set before
	 * the call. A null friendUid throws at toString.
	 */
	public AusResultDo readByUid(Integer friendUid){
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", F.user.getUid().toString());
		map.put("skey", F.user.getSkey());
		map.put("fuid", friendUid.toString());
		return execute(BaseService.readFriendMessage, map);
	}
	
	
	public AusResultDo hasLink(Integer friendUid){
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", F.user.getUid().toString());
		map.put("skey", F.user.getSkey());
		map.put("fuid", friendUid.toString());
		return execute(BaseService.hasLink, map);
	}
	
	public AusResultDo buyLink(Integer friendUid){
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", F.user.getUid().toString());
		map.put("skey", F.user.getSkey());
		map.put("fuid", friendUid.toString());
		return execute(BaseService.buyLink, map);
	}
}
