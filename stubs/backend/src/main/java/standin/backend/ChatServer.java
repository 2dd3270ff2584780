// Stand-in for the app's backend (not the real server): the chat socket.
// Frames are a 4-byte big-endian length + body. After connecting, a client sends the UTF-8 JSON
// {"transType":1,"uid":..,"skey":".."} and gets the string "s" (accepted) or "e" (refused).
// Then: the 1-byte heartbeat 0x82 is echoed, 0xA8 ends the connection, and every transType-2 chat
// {fuid, tuid, mid, content} goes to tuid as transType 3 with a server ctime (kept while tuid is
// offline), while the sender gets the receipt {transType:5, mid, ctime}.
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ChatServer {

	private static final byte HEART = (byte) 0x82;
	private static final byte EXIT = (byte) 0xA8;
	/** a client that sent nothing for three heartbeat periods (20 s) is dropped */
	private static final int IDLE_MS = 60000;

	private final State state;
	private final ServerSocket server;
	/** uid -> its open connection; guarded by state */
	private final Map<Integer, Conn> online = new HashMap<>();

	ChatServer(State state, int port) throws IOException {
		this.state = state;
		server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::accept, "chat-accept");
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return server.getLocalPort();
	}

	void stop() {
		try {
			server.close();
		} catch (IOException e) {
		}
		synchronized (state) {
			for (Conn c : online.values())
				c.close();
			online.clear();
		}
	}

	boolean isOnline(int uid) {
		synchronized (state) {
			return online.containsKey(uid);
		}
	}

	/** sends msg to uid now, or keeps it until uid connects */
	void deliver(int uid, JSONObject msg) {
		synchronized (state) {
			Conn c = online.get(uid);
			if (c == null || !c.send(msg.toJSONString().getBytes(StandardCharsets.UTF_8)))
				state.offline.computeIfAbsent(uid, k -> new ArrayList<>()).add(msg);
		}
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "chat-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed
			}
		}
	}

	private void serve(Socket s) {
		Conn conn = null;
		try {
			s.setSoTimeout(IDLE_MS);
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			JSONObject auth = JSON.parseObject(new String(readFrame(in), StandardCharsets.UTF_8));
			Conn old;
			synchronized (state) {
				State.User u = auth.getIntValue("transType") == 1 ? state.user(auth.getIntValue("uid")) : null;
				if (u == null || u.skey == null || !u.skey.equals(auth.getString("skey"))) {
					new Conn(s).send("e".getBytes(StandardCharsets.UTF_8));
					return;
				}
				u.lastLogin = state.now();
				conn = new Conn(s);
				conn.uid = u.uid;
				conn.send("s".getBytes(StandardCharsets.UTF_8));
				old = online.put(u.uid, conn);
				List<JSONObject> kept = state.offline.remove(u.uid);
				if (kept != null) {
					for (JSONObject m : kept)
						deliver(u.uid, m);
				}
			}
			if (old != null) {
				// signed in somewhere else
				old.send(new byte[]{EXIT});
				old.close();
			}
			while (true) {
				byte[] frame = readFrame(in);
				if (frame.length == 1 && frame[0] == HEART) {
					conn.send(frame);
				} else if (frame.length == 1 && frame[0] == EXIT) {
					return;
				} else if (frame.length > 1) {
					JSONObject msg = JSON.parseObject(new String(frame, StandardCharsets.UTF_8));
					if (msg != null && msg.getIntValue("transType") == 2)
						route(conn, msg);
				}
			}
		} catch (Exception e) {
			// connection ended
		} finally {
			synchronized (state) {
				if (conn != null)
					online.remove(conn.uid, conn);
			}
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}

	private void route(Conn from, JSONObject msg) {
		int tuid = msg.getIntValue("tuid");
		String content = msg.getString("content");
		synchronized (state) {
			if (state.user(tuid) == null || content == null || content.trim().isEmpty())
				return;
			long ctime = state.now();
			JSONObject out = new JSONObject();
			out.put("transType", 3);
			out.put("fuid", from.uid);
			out.put("tuid", tuid);
			out.put("content", content);
			out.put("ctime", ctime);
			deliver(tuid, out);
			state.unread.merge(tuid + "<" + from.uid, 1, Integer::sum);
			JSONObject receipt = new JSONObject();
			receipt.put("transType", 5);
			receipt.put("mid", msg.getIntValue("mid"));
			receipt.put("ctime", ctime);
			from.send(receipt.toJSONString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static byte[] readFrame(DataInputStream in) throws IOException {
		int len = in.readInt();
		if (len < 0 || len > 1 << 20)
			throw new IOException("bad frame length " + len);
		byte[] b = new byte[len];
		in.readFully(b);
		return b;
	}

	private static class Conn {
		final Socket socket;
		int uid;

		Conn(Socket socket) {
			this.socket = socket;
		}

		synchronized boolean send(byte[] body) {
			try {
				OutputStream out = socket.getOutputStream();
				out.write(ByteBuffer.allocate(4 + body.length).putInt(body.length).put(body).array());
				out.flush();
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}
}
