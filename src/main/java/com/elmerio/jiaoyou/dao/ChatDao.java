/*
 * Stores chat messages in the chat table with one column per field, keeping the booleans as 0/1.
 * addChat writes a message and returns its row id, updateChatState later marks it delivered, and
 * the read methods rebuild ChatDo rows or one ChatFo summary per friend, joining the user table
 * for nickname and face. Unread counts and read marks all key on read = 0 in this same table.
 */
package com.elmerio.jiaoyou.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.elmerio.jiaoyou.dao.domain.ChatDo;
import com.elmerio.jiaoyou.dao.domain.ChatFo;
import com.elmerio.jiaoyou.dao.domain.UserSo;
import com.elmerio.jiaoyou.util.JsonUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天消息。_id 即发送时的 mid，回执按它找到消息；uid 为自己，fuid 为对方；
 * receive 收到的消息，read 已读，state 已送达（收到回执）。
 */
public class ChatDao extends BaseDao {

	public ChatDao(Context context) {
		super(context);
	}

	/** 存一条消息，返回新的 _id */
	public long addChat(ChatDo chat) {
		ContentValues values = new ContentValues();
		values.put("uid", chat.getUid());
		values.put("fuid", chat.getFuid());
		values.put("content", chat.getContent());
		values.put("ctime", chat.getCtime());
		values.put("receive", chat.getReceive() ? 1 : 0);
		values.put("state", chat.getState() ? 1 : 0);
		values.put("read", chat.getRead() ? 1 : 0);
		// insert returns -1 when the row could not be written, rather than throwing.
		return getDb().insert("chat", null, values);
	}

	/** 与某好友的全部消息，按时间先后 */
	public List<ChatDo> getAllChats(Integer uid, Integer fuid) {
		List<ChatDo> chats = new ArrayList<ChatDo>();
		// Ordering by ctime and then _id keeps messages that share a timestamp in insert order.
		Cursor c = getDb().rawQuery("SELECT _id, uid, fuid, content, ctime, receive, state, read FROM chat"
				+ " WHERE uid = ? AND fuid = ? ORDER BY ctime, _id", new String[] { String.valueOf(uid), String.valueOf(fuid) });
		try {
			while (c.moveToNext()) {
				ChatDo chat = new ChatDo();
				chat.set_id(c.getLong(0));
				chat.setUid(c.getInt(1));
				chat.setFuid(c.getInt(2));
				chat.setContent(c.getString(3));
				chat.setCtime(c.getLong(4));
				chat.setReceive(c.getInt(5) == 1);
				chat.setState(c.getInt(6) == 1);
				chat.setRead(c.getInt(7) == 1);
				chats.add(chat);
			}
		} finally {
			c.close();
		}
		return chats;
	}

	/** 每个好友一条：最后一条消息和未读数，最新的会话在前 */
	public List<ChatFo> getChatFos() {
		List<ChatFo> fos = new ArrayList<ChatFo>();
		// 与 MAX() 同查的裸列取自 ctime 最大的那一行（SQLite）
		Cursor c = getDb().rawQuery("SELECT c._id, c.fuid, c.content, MAX(c.ctime) AS t, SUM(c.read = 0), u.json"
				+ " FROM chat c LEFT JOIN user u ON u.uid = c.fuid GROUP BY c.fuid ORDER BY t DESC", null);
		try {
			while (c.moveToNext()) {
				ChatFo fo = new ChatFo();
				fo.setMid(c.getLong(0));
				fo.setFuid(c.getInt(1));
				fo.setContent(c.getString(2));
				// new Date reads the stored ctime as milliseconds since the epoch.
				fo.setCtime(new Date(c.getLong(3)));
				// SUM(c.read = 0) adds 1 for each unread row; for example, rows with read 0, 1 and
				// 0 give 2.
				fo.setNews(c.getInt(4));
				// The LEFT JOIN keeps friends who are missing from user, with a null json; when no
				// friend object comes back, fnick and fface stay null.
				UserSo friend = JsonUtil.Json2T(c.getString(5), UserSo.class);
				if (friend != null) {
					fo.setFnick(friend.getNick());
					fo.setFface(friend.getFace());
				}
				fos.add(fo);
			}
		} finally {
			c.close();
		}
		return fos;
	}

	/** 全部未读消息数 */
	public int getUnreadMessages() {
		return count("SELECT COUNT(*) FROM chat WHERE read = 0", null);
	}

	/** 某好友的未读消息数 */
	public int getUnreadMessagesByUid(Integer fuid) {
		return count("SELECT COUNT(*) FROM chat WHERE fuid = ? AND read = 0", new String[] { String.valueOf(fuid) });
	}

	/** 某好友的消息全部标为已读 */
	public void readLocalChat(Integer fuid) {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		// The read = 0 filter leaves rows that are already read untouched, so repeating the call
		// changes nothing.
		getDb().update("chat", values, "fuid = ? AND read = 0", new String[] { String.valueOf(fuid) });
	}

	/** 一条消息标为已读 */
	public void readLocalChatById(Long _id) {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		getDb().update("chat", values, "_id = ?", new String[] { String.valueOf(_id) });
	}

	public void removeChat(Long _id) {
		getDb().delete("chat", "_id = ?", new String[] { String.valueOf(_id) });
	}

	/** 发送状态：回执到达时标为已送达，时间改为服务端时间 */
	public void updateChatState(long _id, ChatDo chat) {
		// Only state and ctime change; content, read and the other columns stay as stored.
		ContentValues values = new ContentValues();
		values.put("state", chat.getState() ? 1 : 0);
		values.put("ctime", chat.getCtime());
		getDb().update("chat", values, "_id = ?", new String[] { String.valueOf(_id) });
	}

	public void clear() {
		// Deletes every message for every friend.
		getDb().delete("chat", null, null);
	}

	private int count(String sql, String[] args) {
		Cursor c = getDb().rawQuery(sql, args);
		try {
			// A query that yields no row gives 0 instead of an error.
			return c.moveToFirst() ? c.getInt(0) : 0;
		} finally {
			c.close();
		}
	}
}
