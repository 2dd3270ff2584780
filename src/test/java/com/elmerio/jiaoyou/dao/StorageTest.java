/*
 * Robolectric tests of the local DAOs on the test application's database. The chat helper builds
 * messages for user 100001, setting the delivery state equal to the receive flag so that incoming
 * messages count as delivered and outgoing ones do not. Tests cover the stored account lookup and
 * partial update, chat ordering, unread counts, delivery receipts, the per-friend summaries and
 * marking as read, and location names by code after initData.
 */
package com.elmerio.jiaoyou.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.elmerio.jiaoyou.dao.domain.ChatDo;
import com.elmerio.jiaoyou.dao.domain.ChatFo;
import com.elmerio.jiaoyou.dao.domain.UserDo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private static ChatDo chat(int fuid, long ctime, boolean receive, boolean read) {
		ChatDo chat = new ChatDo();
		chat.setUid(100001);
		chat.setFuid(fuid);
		chat.setCtime(ctime);
		chat.setContent("{\"chatType\":1,\"content\":\"m" + ctime + "\"}");
		chat.setReceive(receive);
		chat.setRead(read);
		chat.setState(receive);
		return chat;
	}

	@Test
	public void storedUserIsFoundAgainAsTheStartScreenFindsIt() {
		// After init the table holds no account, so getUser returns null.
		new BaseDao(context).init();
		assertNull(new UserDao(context).getUser());

		UserDo me = new UserDo();
		me.setUid(100001);
		me.setSkey("k1");
		me.setNick("小明");
		me.setIsMe(true);
		// Only this user has isMe set, so getUser below must return it and not the friend added
		// next.
		new UserDao(context).addUser(me);
		UserDo friend = new UserDo();
		friend.setUid(100002);
		friend.setNick("小红");
		new UserDao(context).addUser(friend);

		UserDo found = new UserDao(context).getUser();
		assertEquals(Integer.valueOf(100001), found.getUid());
		assertEquals("k1", found.getSkey());

		UserDo change = new UserDo();
		change.setUid(100001);
		change.setNick("新名字");
		// Only the nick is set on the change, and the skey must survive the update.
		new UserDao(context).updateUser(change);
		found = new UserDao(context).getUser();
		assertEquals("新名字", found.getNick());
		assertEquals("a partial update keeps the other fields", "k1", found.getSkey());
	}

	@Test
	public void chatDaoKeepsOrderCountsUnreadMarksDeliveryAndSummarises() {
		ChatDao dao = new ChatDao(context);
		// The three chats with friend 200 are inserted out of time order, at 3000, 1000 and 2000,
		// to show that reading sorts them.
		dao.addChat(chat(200, 3000, true, false));
		dao.addChat(chat(200, 1000, true, false));
		long sent = dao.addChat(chat(200, 2000, false, true));
		dao.addChat(chat(300, 5000, true, false));

		List<ChatDo> talk = dao.getAllChats(100001, 200);
		assertEquals(3, talk.size());
		// Ascending by ctime, so the sent message at 2000 sits in the middle.
		assertEquals(1000, talk.get(0).getCtime());
		assertEquals(3000, talk.get(2).getCtime());
		assertFalse(talk.get(1).getState());

		// Three unread: the two received from 200 and the one from 300; the sent message was
		// created as read.
		assertEquals(3, dao.getUnreadMessages());
		assertEquals(2, dao.getUnreadMessagesByUid(200));

		ChatDo receipt = new ChatDo();
		receipt.setState(true);
		receipt.setCtime(2500);
		// The update is keyed by the row id addChat returned and sets delivery state and time; at
		// 2500 the message still sorts between 1000 and 3000.
		dao.updateChatState(sent, receipt);
		ChatDo delivered = dao.getAllChats(100001, 200).get(1);
		assertEquals(sent, delivered.get_id().longValue());
		assertTrue(delivered.getState());
		assertEquals(2500, delivered.getCtime());

		List<ChatFo> fos = dao.getChatFos();
		// One summary per friend, 300 first because its latest message at 5000 is newer than 200's
		// at 3000; news holds 200's two unread and content its latest message.
		assertEquals(2, fos.size());
		assertEquals(Integer.valueOf(300), fos.get(0).getFuid());
		assertEquals(Integer.valueOf(200), fos.get(1).getFuid());
		assertEquals(2, fos.get(1).getNews());
		assertTrue(fos.get(1).getContent().contains("m3000"));

		// Marking 200's chats read leaves only the one from 300 unread.
		dao.readLocalChat(200);
		assertEquals(0, dao.getUnreadMessagesByUid(200));
		assertEquals(1, dao.getUnreadMessages());
	}

	@Test
	public void locationDaoNamesProvinceAndCityByCodeAfterInitData() {
		LocationDao dao = new LocationDao(context);
		dao.initData(context);
		assertEquals("广东省", dao.getLocation(440000).getName());
		assertEquals("深圳市", dao.getLocation(440300).getName());
		// A null code gives a location with an empty name, not null.
		assertEquals("", dao.getLocation(null).getName());
		assertTrue(dao.getLocations(0).size() >= 34);
	}
}
