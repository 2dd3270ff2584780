/*
 * One connection object for the whole process. The first getInstance starts a daemon thread that
 * runs loop forever, so other classes only need to call getInstance to let a connection happen.
 * loop waits until wanted() holds, then connects, authenticates, flushes the queue, starts the
 * heartbeat and blocks in read. stop and tryStop only close the socket, which makes the blocked
 * call throw so that loop starts over.
 */
package com.elmerio.jiaoyou.socket;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.Protocol;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.dao.domain.ChatDo;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.socket.domain.TransChatDo;
import com.elmerio.jiaoyou.util.JsonUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 聊天长连接。登录后（F.user有skey，F.SOCKET_IP/F.SOCKET_PORT已设置）由后台线程连接并认证，
 * 每F.HEART_PERIOD秒发心跳，断线按F.SOCKET_RETRY重连；收到的消息交给BaseActivity.sendBroadcast。
 * stop()断开并在重新登录（新的F.user）前不再连接；tryStop()在应用处于后台时断开，回到前台后重连。
 */
public class SocketManager {

	private static final String TAG = "SocketManager";

	public enum SocketStat {
		/** 未连接 **/
		DISCONNECTED,
		/** 正在连接/认证 **/
		CONNECTING,
		/** 已认证，可收发 **/
		CONNECTED
	}

	private static SocketManager instance;

	public static synchronized SocketManager getInstance() {
		if (instance == null) {
			instance = new SocketManager();
		}
		return instance;
	}

	/**
	 * Written only by the socket thread; volatile so getState on other threads sees the latest
	 * value.
	 */
	private volatile SocketStat state = SocketStat.DISCONNECTED;
	private volatile Socket socket;
	private OutputStream out;
	/** stop()时的登录用户，重新登录前不再连接 **/
	private volatile UserDo stoppedUser;
	/** 未连接时待发送的消息，以消息id（mid）为键 **/
	private final Map<Integer, byte[]> pending = new LinkedHashMap<Integer, byte[]>();

	private SocketManager() {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				loop();
			}
		}, "socket");
		t.setDaemon(true);
		t.start();
	}

	public SocketStat getState() {
		return state;
	}

	public void sendP2PChat(ChatDo chat) {
		TransChatDo trans = Protocol.getTransFromChat(chat);
		if (trans == null)
			return;
		byte[] data = Protocol.stringToProtocol(JsonUtil.Object2Json(trans));
		synchronized (this) {
			// If the link is down or the write fails, the bytes are kept, and loop sends them
			// after the next successful auth.
			if (state != SocketStat.CONNECTED || !write(data)) {
				pending.put(trans.getMid(), data);
			}
		}
	}

	/** 重发前：丢弃该消息尚未发出的副本 **/
	public synchronized void cancel(long mid) {
		// The long is cut to int to match the int mids used as keys in sendP2PChat.
		pending.remove((int) mid);
	}

	/** 退出登录/退出应用：断开，直到新的登录 **/
	public void stop() {
		// wanted() compares users by reference, so it stays false until F.user holds a different
		// object, such as after a new login.
		stoppedUser = F.user;
		synchronized (this) {
			pending.clear();
		}
		close();
	}

	/** 应用进入后台：断开，回到前台后重连 **/
	public void tryStop() {
		// Only closes the socket; wanted() is also false while the state is BACK or LOCK, so loop
		// waits until the state changes.
		if (F.PRE_SYSTEM_STATE == F.SystemState.BACK || F.PRE_SYSTEM_STATE == F.SystemState.LOCK)
			close();
	}

	private boolean wanted() {
		UserDo user = F.user;
		return user != null && user != stoppedUser && user.getUid() != null && user.getSkey() != null
				&& user.getSkey().length() > 0 && F.SOCKET_IP != null && F.SOCKET_IP.length() > 0
				&& F.SOCKET_PORT > 0 && F.PRE_SYSTEM_STATE != F.SystemState.BACK
				&& F.PRE_SYSTEM_STATE != F.SystemState.LOCK;
	}

	private void loop() {
		int fails = 0;
		while (true) {
			if (!wanted()) {
				sleep(1000);
				continue;
			}
			// Back-off before each attempt. With fails at 0 the first F.SOCKET_RETRY entry is
			// used, and any count past the end keeps using the last entry.
			sleep(F.SOCKET_RETRY[Math.min(fails, F.SOCKET_RETRY.length - 1)]);
			// Checked again because stop or a state change may have happened during the wait.
			if (!wanted())
				continue;
			// Counted before the attempt and reset only after a successful auth, so each failed
			// connect or auth moves one step along the retry table.
			fails++;
			// Captured once so the auth frame and any stoppedUser mark refer to the same user,
			// even if F.user changes meanwhile.
			UserDo user = F.user;
			state = SocketStat.CONNECTING;
			Socket s = new Socket();
			Timer heart = null;
			try {
				// Published before connect so that close() on another thread can abort a connect
				// or read in progress.
				socket = s;
				s.connect(new InetSocketAddress(F.SOCKET_IP, F.SOCKET_PORT), 10000);
				InputStream in = new BufferedInputStream(s.getInputStream());
				synchronized (this) {
					out = s.getOutputStream();
				}
				JSONObject auth = new JSONObject();
				auth.put("transType", 1);
				auth.put("uid", user.getUid());
				auth.put("skey", user.getSkey());
				synchronized (this) {
					out.write(Protocol.stringToProtocol(auth.toJSONString()));
					out.flush();
				}
				String answer = Protocol.getStringByProtocol(in);
				if (!Protocol.AUTH_SUCCESS.equals(answer)) {
					Log.w(TAG, "auth failed: " + answer);
					// AUTH_FAILED blocks this user just as stop() does; any other answer just
					// retries with back-off. The continue still runs the finally block, which
					// closes the socket.
					if (Protocol.AUTH_FAILED.equals(answer))
						stoppedUser = user;
					continue;
				}
				fails = 0;
				// Setting CONNECTED and flushing the queue under one lock means a concurrent
				// sendP2PChat either queues before the flush or writes after it, so the order is
				// kept.
				synchronized (this) {
					state = SocketStat.CONNECTED;
					for (byte[] data : pending.values()) {
						write(data);
					}
					pending.clear();
				}
				heart = new Timer(true);
				heart.schedule(new TimerTask() {
					@Override
					public void run() {
						synchronized (SocketManager.this) {
							// A failed heartbeat write closes the socket, so the blocked read ends
							// and loop reconnects.
							if (!write(Protocol.byteToProtocol(Protocol.createHeart())))
								close();
						}
					}
				}, F.HEART_PERIOD * 1000L, F.HEART_PERIOD * 1000L);
				read(in, user);
			} catch (IOException e) {
				Log.w(TAG, "socket: " + e);
			} finally {
				// Runs on every way out (failed auth, exception or end of stream), so heartbeats
				// never continue on a dead stream.
				if (heart != null)
					heart.cancel();
				state = SocketStat.DISCONNECTED;
				try {
					s.close();
				} catch (IOException e) {
				}
			}
		}
	}

	private void read(InputStream in, UserDo user) throws IOException {
		while (true) {
			byte[] frame = Protocol.getByteByProtocol(in);
			if (frame == null)
				return;
			if (Protocol.isHeart(frame))
				continue;
			// An exit frame blocks reconnection for this user, the same as stop().
			if (Protocol.isExit(frame)) {
				stoppedUser = user;
				return;
			}
			// A frame that is not valid JSON is logged and skipped; the connection stays open.
			try {
				JSONObject json = JSONObject.parseObject(Protocol.byteArray2String(frame));
				if (json != null)
					BaseActivity.sendBroadcast(json);
			} catch (Exception e) {
				Log.e(TAG, "bad message", e);
			}
		}
	}

	/** 调用方持有this锁 **/
	private boolean write(byte[] data) {
		// Any exception, including a null out, is reported as false, so the caller either queues
		// the data or closes.
		try {
			out.write(data);
			out.flush();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void close() {
		Socket s = socket;
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
