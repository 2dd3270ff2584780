/*
 * Integration tests of the app's network code against the local BackendServer: registration and
 * login, search filters, chat over the socket, and the link check. login runs LoginRunnable on the
 * test thread with a Backend.Catch handler and reads the result from the captured message's
 * bundle. connect opens a second raw socket beside the app's SocketManager, sends an auth frame
 * and expects AUTH_SUCCESS; nextChat reads frames from such a socket, skipping heartbeats, and
 * parses the first other frame as JSON. The chat test needs the app's socket connected for the
 * last registered user before sending.
 */
package com.elmerio.jiaoyou.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.elmerio.jiaoyou.Backend;
import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.Protocol;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.IBroadCast;
import com.elmerio.jiaoyou.dao.domain.ChatDo;
import com.elmerio.jiaoyou.dao.domain.ChatTextDo;
import com.elmerio.jiaoyou.dao.domain.SearchDo;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.domain.UserWrap;
import com.elmerio.jiaoyou.runnable.LoginRunnable;
import com.elmerio.jiaoyou.runnable.SearchV2Runnable;
import com.elmerio.jiaoyou.socket.SocketManager;
import com.elmerio.jiaoyou.socket.domain.TransMessageReceive;
import com.elmerio.jiaoyou.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	private static final long BIRTH_1990 = 631152000000L;
	private static final long BIRTH_2000 = 946684800000L;

	private static AusResultDo login(long uid, String password) {
		Backend.Catch handler = new Backend.Catch();
		new LoginRunnable(uid, password, handler).run();
		// The handler's await returns the message the runnable sent; the result is stored in its
		// data bundle under LOGIN_RESULT.
		return (AusResultDo) handler.await().getData().getSerializable(LoginRunnable.LOGIN_RESULT);
	}

	/** A second chat client beside the app's SocketManager, speaking the app's Protocol framing. */
	private static Socket connect(UserDo user) throws Exception {
		Socket socket = new Socket(F.SOCKET_IP, F.SOCKET_PORT);
		JSONObject auth = new JSONObject();
		// Auth frames carry transType 1 with the uid and session key of the account that connects.
		auth.put("transType", 1);
		auth.put("uid", user.getUid());
		auth.put("skey", user.getSkey());
		socket.getOutputStream().write(Protocol.stringToProtocol(auth.toJSONString()));
		assertEquals(Protocol.AUTH_SUCCESS, Protocol.getStringByProtocol(socket.getInputStream()));
		return socket;
	}

	private static JSONObject nextChat(InputStream in) throws Exception {
		while (true) {
			// Heartbeats may arrive before any chat, so frames are read until one is not a
			// heartbeat.
			byte[] frame = Protocol.getByteByProtocol(in);
			if (!Protocol.isHeart(frame)) {
				return JSONObject.parseObject(Protocol.byteArray2String(frame));
			}
		}
	}

	@Test
	public void quickRegistrationGivesAnAccountThatLogsInAgainAndAWrongPasswordIsRefused() throws Exception {
		UserDo user = Backend.register("注册者", 1, 440000, 440300, BIRTH_1990);
		assertNotNull(user.getUid());
		assertFalse(user.getPassword().isEmpty());
		// The socket settings point at the local backend's loopback address.
		assertEquals("127.0.0.1", F.SOCKET_IP);
		assertTrue(F.SOCKET_PORT > 0);

		AusResultDo good = login(user.getUid(), user.getPassword());
		assertFalse(good.isError());
		// The login result carries the user, a non-empty session key and the socket port the app
		// connects to.
		UserWrap wrap = JsonUtil.Json2T(good.getResut().toString(), UserWrap.class);
		assertEquals("注册者", wrap.getUser().getNick());
		assertFalse(wrap.getSkey().isEmpty());
		assertEquals(F.SOCKET_PORT, wrap.getPort());

		// One extra character is enough for the server to refuse the login.
		AusResultDo bad = login(user.getUid(), user.getPassword() + "x");
		assertTrue(bad.isError());
		assertEquals("账号或密码错误", bad.getErrorMessage());
	}

	@Test
	public void searchReturnsOnlyUsersMatchingItsFilters() throws Exception {
		// Each decoy differs from the match in exactly one field: the city, the birth time, or the
		// sex; the searcher registers last and becomes the signed-in user.
		UserDo match = Backend.register("深圳女", 2, 440000, 440300, BIRTH_1990);
		Backend.register("广州女", 2, 440000, 440100, BIRTH_1990);
		Backend.register("深圳年轻女", 2, 440000, 440300, BIRTH_2000);
		Backend.register("深圳男", 1, 440000, 440300, BIRTH_1990);
		Backend.register("搜索者", 1, 440000, 440300, BIRTH_1990);

		SearchDo search = new SearchDo();
		search.setSex((byte) 2);
		search.setLocate(440000);
		search.setCity(440300);
		search.setMinAge((byte) 30);
		search.setMaxAge((byte) 45);
		Backend.Catch handler = new Backend.Catch();
		new SearchV2Runnable(handler, search, 0, 30).run();
		AusResultDo result = (AusResultDo) handler.await().getData().getSerializable("key_result");
		List<UserDo> found = JsonUtil.Json2List(result.getResut().toString(), UserDo.class);
		// The match must be found, and every result must share its sex, city and birth time.
		assertTrue(found.stream().anyMatch(u -> u.getUid().equals(match.getUid())));
		for (UserDo u : found) {
			assertEquals(Integer.valueOf(2), u.getSex());
			assertEquals(Integer.valueOf(440300), u.getCity());
			assertEquals(BIRTH_1990, u.getBirth().longValue());
		}
	}

	@Test
	public void chatGoesThroughTheSocketWithReceiptsAndWaitsForOfflineUsers() throws Exception {
		// Stopping the socket first lets it reconnect for the user registered last in this test.
		SocketManager.getInstance().stop(); // as the login screen does before a new sign-in
		UserDo friend = Backend.register("在线的", 2, 440000, 440300, BIRTH_1990);
		UserDo offline = Backend.register("离线的", 2, 440000, 440300, BIRTH_1990);
		UserDo me = Backend.register("发送者", 1, 440000, 440300, BIRTH_1990);
		// A one-element array lets the lambda record the receipt it sees.
		final TransMessageReceive[] receipt = new TransMessageReceive[1];
		IBroadCast receiver = message -> {
			if (message instanceof TransMessageReceive)
				receipt[0] = (TransMessageReceive) message;
		};
		BaseActivity.registerReceiver(receiver);
		try (Socket friendSocket = connect(friend)) {
			// The app's own socket must be connected before sending, or the message could not go
			// out through SocketManager.
			Backend.await(() -> SocketManager.getInstance().getState() == SocketManager.SocketStat.CONNECTED);

			ChatDo chat = new ChatDo();
			// This local id comes back as the mid of the receipt, which ties the receipt to the
			// message.
			chat.set_id(41L);
			chat.setUid(me.getUid());
			chat.setFuid(friend.getUid());
			chat.setCtime(System.currentTimeMillis());
			ChatTextDo text = new ChatTextDo();
			text.setContent("你好");
			chat.setContent(JsonUtil.Object2Json(text));
			SocketManager.getInstance().sendP2PChat(chat);

			JSONObject got = nextChat(new BufferedInputStream(friendSocket.getInputStream()));
			// The friend receives it as transType 3, with the sender's uid in fuid.
			assertEquals(3, got.getIntValue("transType"));
			assertEquals(me.getUid().intValue(), got.getIntValue("fuid"));
			assertTrue(got.getString("content").contains("你好"));
			assertTrue(got.getLongValue("ctime") > 0);
			Backend.await(() -> receipt[0] != null);
			assertEquals(41, receipt[0].getMid());

			chat.set_id(42L);
			chat.setFuid(offline.getUid());
			// The same chat is resent with id 42 to a user who has no connection; a receipt still
			// arrives for it.
			SocketManager.getInstance().sendP2PChat(chat);
			Backend.await(() -> receipt[0].getMid() == 42);
		} finally {
			BaseActivity.unregisterReceiver(receiver);
		}
		// When the offline user connects later, the stored message is delivered with that user's
		// uid in tuid.
		try (Socket later = connect(offline)) {
			JSONObject got = nextChat(new BufferedInputStream(later.getInputStream()));
			assertEquals(me.getUid().intValue(), got.getIntValue("fuid"));
			assertEquals(offline.getUid().intValue(), got.getIntValue("tuid"));
		}
	}

	@Test
	public void linkCheckRefusesAUserWithoutCoinsOrMembership() throws Exception {
		UserDo friend = Backend.register("被联系的", 2, 440000, 440300, BIRTH_1990);
		UserDo me = Backend.register("没钱的", 1, 440000, 440300, BIRTH_1990);
		// With no coins and no membership both the check and the purchase of a link are refused.
		assertTrue(ChatService.getInstance().hasLink(friend.getUid()).isError());
		assertTrue(ChatService.getInstance().buyLink(friend.getUid()).isError());

		synchronized (BackendServer.state()) {
			// One coin on the server is enough for the purchase to succeed, after which the check
			// passes as well.
			BackendServer.state().user(me.getUid()).coin = 1;
		}
		assertFalse(ChatService.getInstance().buyLink(friend.getUid()).isError());
		assertFalse(ChatService.getInstance().hasLink(friend.getUid()).isError());
	}
}
