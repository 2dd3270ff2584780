// Stand-in for the app's backend (not the real server): one process on 127.0.0.1 serving the main
// backend under /aus/..., the ad server under /api/..., uploaded files under /files/..., ad images
// under /ads/..., plus the chat socket (ChatServer). State is in memory (State), uploads go to a
// temp dir. Billing and SMS are not rebuilt: orders are never paid, SMS texts go to the log.
//
// Run: java standin.backend.BackendServer [httpPort [socketPort]]   (defaults 8080 and a free port)
// Data files (ads.json, ads/, backend-private-key.txt) are read from -Dbackend.dir (stubs/backend).
package standin.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

public class BackendServer {

	private static BackendServer running;

	public final int httpPort;
	public final int socketPort;
	private final State state = new State();
	private final HttpServer http;
	private final ChatServer chat;
	private final Crypto crypto;
	private final Path dataDir;
	private final Path uploadDir;
	private final List<JSONObject> ads;
	private int uploads;

	/** UserDo keys a user may change through /user/amUser */
	private static final List<String> EDITABLE = Arrays.asList("nick", "face", "sex", "birth", "province", "city",
			"district", "height", "weight", "income", "edu", "job", "bright", "beauty", "blood", "house", "marry",
			"wantBaby", "rmtLove", "msex", "withFamily", "like", "interest", "personal", "summary", "phone", "qq",
			"wechat", "xy");
	private static final List<String> WANT_KEYS = Arrays.asList("province", "minAge", "maxAge", "minHeight",
			"maxHeight", "minEdu", "minIncome");
	/** the price table: sellId, price (fen), days, coins, title (the products of the app's SellEnum) */
	private static final Object[][] SELLS = {
			{1, 1200, 31, 0, "VIP会员 1个月"}, {2, 3000, 183, 0, "VIP会员 6个月"}, {3, 5000, 395, 0, "VIP会员 13个月"},
			{100, 5000, 31, 0, "包月会员 1个月"}, {101, 10000, 93, 0, "包月会员 6个月"},
			{200, 3000, 0, 15, "15金豆"}, {201, 8800, 0, 44, "44金豆"}, {202, 19800, 0, 99, "99金豆"},
			{203, 200, 0, 1, "1金豆"}, {300, 19800, 365, 0, "超级年费VIP"},
			{401, 3800, 31, 0, "升级 包月消息 1个月"}, {402, 8800, 183, 0, "升级 包月消息  6个月"},
			{403, 13800, 183, 0, "升级 包月消息  13个月"}, {404, 7000, 183, 0, "升级 包月消息  6个月"},
			{405, 12000, 183, 0, "升级 包月消息  13个月"}, {406, 10000, 183, 0, "升级 包月消息  13个月"},
			{501, 14800, 365, 0, "升级 SVIP"}, {502, 9800, 365, 0, "升级 SVIP"}, {503, 4800, 365, 0, "升级 SVIP"}};
	private static final long SELLS_CTIME = 1;

	private BackendServer(int httpPort, int socketPort) throws Exception {
		dataDir = Paths.get(System.getProperty("backend.dir", "stubs/backend"));
		crypto = new Crypto(dataDir.resolve("backend-private-key.txt"));
		ads = JSON.parseArray(Files.readString(dataDir.resolve("ads.json")), JSONObject.class);
		uploadDir = Files.createTempDirectory("backend-uploads");
		chat = new ChatServer(state, socketPort);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", this::handle);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend-http");
			t.setDaemon(true);
			return t;
		}));
		http.start();
		this.httpPort = http.getAddress().getPort();
		this.socketPort = chat.port();
	}

	/** starts the stand-in (httpPort 0 = a free port; the socket port is always free) */
	public static synchronized BackendServer start(int httpPort) throws Exception {
		return start(httpPort, 0);
	}

	public static synchronized BackendServer start(int httpPort, int socketPort) throws Exception {
		stop();
		running = new BackendServer(httpPort, socketPort);
		System.out.println("[backend] http " + running.url() + ", chat socket 127.0.0.1:" + running.socketPort);
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.http.stop(0);
			running.chat.stop();
			running = null;
		}
	}

	/** the state of the running stand-in; lock on it when changing it from a test */
	public static State state() {
		return running.state;
	}

	/** the value for the app's jiaoyou.server setting */
	public String url() {
		return "http://127.0.0.1:" + httpPort;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 0);
		Thread.currentThread().join();
	}

	/** an error reply with this message */
	static class Fail extends Exception {
		Fail(String message) {
			super(message);
		}
	}

	// ---------------------------------------------------------------- HTTP plumbing

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null ? "127.0.0.1:" + httpPort : host);
			if (path.startsWith("/files/")) {
				// pictures have size variants, as on the image host: files/big/x and files/small/x are x
				serveFile(ex, uploadDir, path.substring(7).replaceFirst("^(big|small)/", ""));
			} else if (path.startsWith("/ads/")) {
				serveFile(ex, dataDir.resolve("ads"), path.substring(5));
			} else if (path.equals("/aus/pay/page")) {
				String order = params(ex, null).get("orderId");
				reply(ex, 200, "text/html; charset=UTF-8", ("<html><head><meta charset=\"UTF-8\"></head><body><p>订单 "
						+ order + " 未支付（支付网关未接入）。</p></body></html>").getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/api/")) {
				Map<String, String> p = params(ex, null);
				JSONObject r = new JSONObject();
				try {
					Object data;
					synchronized (state) {
						data = adApi(path, p, base);
					}
					r.put("ok", true);
					r.put("tips", "");
					r.put("data", data);
				} catch (Fail f) {
					r.put("ok", false);
					r.put("tips", f.getMessage());
				}
				replyJson(ex, r);
			} else if (path.startsWith("/aus/")) {
				Map<String, byte[]> files = new HashMap<>();
				Map<String, String> p = params(ex, files);
				JSONObject r = new JSONObject();
				try {
					Object resut;
					synchronized (state) {
						resut = api(path.substring(4), p, files, base);
					}
					r.put("error", false);
					r.put("errorMessage", "");
					r.put("resut", resut);
				} catch (Fail f) {
					r.put("error", true);
					r.put("errorMessage", f.getMessage());
				}
				replyJson(ex, r);
			} else {
				reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	/** query string + form body, or multipart fields (file parts go to files) */
	private static Map<String, String> params(HttpExchange ex, Map<String, byte[]> files) throws IOException {
		Map<String, String> p = new HashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data") && files != null) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), p, files);
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), p);
		}
		return p;
	}

	private static void parseForm(String s, Map<String, String> p) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				p.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2; // skip CRLF (or "--" at the end)
			int next = indexOf(body, delim, start);
			if (next < 0)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] value = Arrays.copyOfRange(body, headEnd + 4, next - 2); // minus CRLF before delimiter
			String name = attr(head, "name");
			if (attr(head, "filename") != null)
				files.put(name, value);
			else if (name != null)
				p.put(name, new String(value, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0)
			i = head.indexOf(";" + key + "=\"");
		if (i < 0)
			return null;
		int from = i + key.length() + 3;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = from; i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++)
				if (data[i + j] != pat[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static void serveFile(HttpExchange ex, Path dir, String name) throws IOException {
		Path f = dir.resolve(name).normalize();
		if (name.isEmpty() || !f.startsWith(dir.normalize()) || !Files.isRegularFile(f)) {
			reply(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
				: name.endsWith(".html") ? "text/html; charset=UTF-8" : "application/octet-stream";
		reply(ex, 200, type, Files.readAllBytes(f));
	}

	private static void replyJson(HttpExchange ex, JSONObject r) throws IOException {
		reply(ex, 200, "application/json; charset=UTF-8", r.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---------------------------------------------------------------- the main backend (/aus)

	private Object api(String path, Map<String, String> p, Map<String, byte[]> files, String base) throws Exception {
		switch (path) {
		// account and session
		case "/user/login": {
			State.User u = state.user(num(p, "uid"));
			if (u == null || !u.password.equals(p.get("password")))
				throw new Fail("账号或密码错误");
			u.skey = state.newSkey();
			u.lastLogin = state.now();
			return wrap(u, base);
		}
		case "/user/at": {
			State.User u = me(p);
			u.lastLogin = state.now();
			return wrap(u, base);
		}
		case "/user/login/token": {
			for (State.User u : state.users.values()) {
				if (notBlank(p.get("qq")) && p.get("qq").equals(u.qqId)
						|| notBlank(p.get("webchat")) && p.get("webchat").equals(u.wxId)) {
					u.skey = state.newSkey();
					u.lastLogin = state.now();
					return wrap(u, base);
				}
			}
			return null; // unknown: the client goes on to register
		}
		case "/user/encrypt/fastReg":
			return account(register(decrypt(p)), base);
		case "/user/register":
			return account(register(p), base);
		case "/user/register/token": {
			State.User u = register(p);
			u.qqId = blankToNull(p.get("qq"));
			u.wxId = blankToNull(p.get("webchat"));
			return account(u, base);
		}
		case "/user/recover/phone": {
			for (State.User u : state.users.values()) {
				if (notBlank(p.get("phone")) && p.get("phone").equals(u.profile.getString("phone"))
						&& Boolean.TRUE.equals(u.profile.getBoolean("vPhone"))) {
					state.sendSms(p.get("phone"), "您的账号：" + u.uid + "，密码：" + u.password);
					return true;
				}
			}
			throw new Fail("该手机号未绑定账号");
		}
		case "/user/vip": {
			State.User u = me(p);
			JSONObject o = new JSONObject();
			o.put("vip", u.vip);
			o.put("coin", u.coin);
			return o;
		}
		case "/user/amUser":
			return amUser(me(p), JSON.parseObject(p.get("uw")));
		case "/user/encrypt/phone/req": {
			Map<String, String> d = decrypt(p);
			State.User u = me(d);
			String phone = d.get("phone");
			if (phone == null || !phone.matches("1\\d{10}"))
				throw new Fail("手机号码不正确");
			u.smsPhone = phone;
			u.smsCode = state.digits(6);
			state.sendSms(phone, "您的验证码是" + u.smsCode);
			return true;
		}
		case "/user/phone/bind": {
			State.User u = me(p);
			if (u.smsCode == null || !u.smsPhone.equals(p.get("phone")) || !u.smsCode.equals(p.get("token")))
				throw new Fail("验证码错误");
			u.profile.put("phone", u.smsPhone);
			u.profile.put("vPhone", true);
			u.smsCode = null;
			u.userSync++;
			return true;
		}
		case "/user/encrypt/pwd/change/only": {
			Map<String, String> d = decrypt(p);
			State.User u = me(d);
			if (!notBlank(d.get("pwd")))
				throw new Fail("密码不能为空");
			u.password = d.get("pwd");
			return true;
		}
		case "/user/changePhone": {
			State.User u = me(p);
			State.User t = other(p, "tuid");
			if (!notBlank(u.profile.getString("phone")))
				throw new Fail("请先填写手机号");
			String mine = u.uid + ">" + t.uid, theirs = t.uid + ">" + u.uid;
			if (state.exchanges.containsKey(theirs)) {
				state.exchanges.put(mine, 2);
				state.exchanges.put(theirs, 2);
			} else {
				state.exchanges.putIfAbsent(mine, 1);
			}
			return state.exchanges.get(mine); // 1 asked, 2 exchanged
		}
		case "/user/changePhone/me": {
			State.User u = me(p);
			JSONArray list = new JSONArray();
			for (Map.Entry<String, Integer> e : state.exchanges.entrySet()) {
				String[] ab = e.getKey().split(">");
				if (Integer.parseInt(ab[1]) == u.uid) {
					State.User f = state.user(Integer.parseInt(ab[0]));
					JSONObject o = new JSONObject();
					o.put("fuid", f.uid);
					o.put("face", f.profile.getString("face"));
					o.put("state", e.getValue());
					list.add(o);
				}
			}
			return list;
		}
		case "/user/delPhoto": {
			State.User u = me(p);
			if (!u.photos.removeIf(ph -> ph.getString("photo").equals(p.get("photo"))))
				throw new Fail("照片不存在");
			u.photoSync++;
			return true;
		}
		case "/user/idcard/post":
			return proof(me(p), "idcard", "vVId", p.get("url"));
		case "/user/car/post":
			return proof(me(p), "car", "vCar", p.get("url"));
		case "/user/house/post":
			return proof(me(p), "house", "vHouse", p.get("url"));
		case "/user/edu/post":
			return proof(me(p), "edu", "vEdu", p.get("url"));

		// people
		case "/msn/online/users": {
			State.User u = me(p);
			long ctime = lng(p, "ctime");
			return page(others(u).stream().filter(o -> o.lastLogin > 0 && (ctime <= 0 || o.lastLogin < ctime))
					.collect(Collectors.toList()), 0, 20, u);
		}
		case "/sns/search/v2":
		case "/sns/search": {
			State.User u = me(p);
			int size = p.containsKey("size") ? num(p, "size") : 30;
			return page(others(u).stream().filter(o -> matches(o, p)).collect(Collectors.toList()), num(p, "pg"), size, u);
		}
		case "/sns/search/vip/v2": {
			State.User u = me(p);
			int s = num(p, "s");
			return page(others(u).stream().filter(o -> isVip(o) && (s == 0 || s == intOf(o, "sex")))
					.collect(Collectors.toList()), num(p, "pg"), num(p, "size"), u);
		}
		case "/sns/search/vip/v2/random": {
			State.User u = me(p);
			int s = num(p, "s"), prov = num(p, "p");
			List<State.User> vips = others(u).stream().filter(o -> isVip(o) && (s == 0 || s == intOf(o, "sex")))
					.collect(Collectors.toList());
			Collections.shuffle(vips);
			vips.sort(Comparator.comparing(o -> intOf(o, "province") == prov ? 0 : 1));
			return page(vips, 0, num(p, "size"), u);
		}
		case "/sns/recommend": {
			State.User u = me(p);
			int sex = intOf(u, "sex");
			return page(others(u).stream().filter(o -> sex == 0 || intOf(o, "sex") != sex)
					.collect(Collectors.toList()), num(p, "pg"), 30, u);
		}
		case "/sns/uid": {
			State.User u = me(p);
			State.User f = other(p, "fuid");
			if (f != u)
				state.visits.computeIfAbsent(f.uid, k -> new HashMap<>()).put(u.uid, state.now());
			JSONObject o = new JSONObject();
			o.put("user", pub(f, u));
			o.put("userWant", f.want);
			o.put("photos", f.photos);
			JSONObject notice = new JSONObject();
			notice.put("state", state.follows.getOrDefault(u.uid, Collections.emptySet()).contains(f.uid) ? 1 : 0);
			o.put("onlineNotice", notice);
			return o;
		}
		case "/sns/s/uid":
			return pub(other(p, "fuid"), me(p));
		case "/sns/lookme": {
			State.User u = me(p);
			long time = lng(p, "time");
			JSONArray list = new JSONArray();
			state.visits.getOrDefault(u.uid, Collections.emptyMap()).entrySet().stream()
					.filter(e -> e.getValue() < time).sorted((a, b) -> Long.compare(b.getValue(), a.getValue()))
					.limit(20).forEach(e -> {
						JSONObject o = pub(state.user(e.getKey()), u);
						o.put("lastLogin", e.getValue()); // the time of the visit
						list.add(o);
					});
			return list;
		}
		case "/sns/online/notice": {
			State.User u = me(p);
			state.follows.computeIfAbsent(u.uid, k -> new HashSet<>()).add(other(p, "tuid").uid);
			return true;
		}
		case "/sns/online/black": {
			State.User u = me(p);
			state.follows.getOrDefault(u.uid, new HashSet<>()).remove(other(p, "tuid").uid);
			return true;
		}
		case "/sns/r/uid": {
			me(p);
			State.User f = other(p, "fuid");
			// flags about fuid, the user who greeted: 1 no own avatar, 2 incomplete profile
			boolean incomplete = !notBlank(f.profile.getString("summary"));
			for (String k : new String[]{"height", "income", "edu", "job", "marry"})
				incomplete |= f.profile.get(k) == null;
			return (f.ownFace ? 0 : 1) | (incomplete ? 2 : 0);
		}
		case "/sns/lovetree": {
			State.User u = me(p);
			long utime = lng(p, "utime");
			JSONArray list = new JSONArray();
			// no reviewer here: a submitted post is listed at once
			state.posts.stream().filter(t -> t.utime < utime)
					.sorted((a, b) -> Long.compare(b.utime, a.utime)).limit(20).forEach(t -> {
						JSONObject o = new JSONObject();
						o.put("user", pub(state.user(t.uid), u));
						o.put("content", t.content);
						o.put("photo", t.photo);
						o.put("utime", t.utime);
						list.add(o);
					});
			return list;
		}
		case "/sns/lovetree/add": {
			State.User u = me(p);
			if (state.posts.stream().anyMatch(t -> t.uid == u.uid))
				throw new Fail("您已发布过征友帖");
			if (!notBlank(p.get("content")))
				throw new Fail("内容不能为空");
			state.posts.add(new State.Post(u.uid, p.get("content"), p.get("photo"), state.now()));
			return true;
		}
		case "/sns/bomb": {
			State.User u = me(p);
			if (u.lastBomb > 0 && LocalDate.now().equals(date(u.lastBomb)))
				throw new Fail("每天只能轰炸一次");
			if (!notBlank(p.get("content")))
				throw new Fail("内容不能为空");
			u.lastBomb = state.now();
			int sex = intOf(u, "sex");
			JSONObject greeting = new JSONObject();
			greeting.put("chatType", 4);
			greeting.put("content", p.get("content"));
			others(u).stream().filter(o -> sex == 0 || intOf(o, "sex") != sex).limit(30).forEach(o -> {
				JSONObject m = new JSONObject();
				m.put("transType", 3);
				m.put("fuid", u.uid);
				m.put("tuid", o.uid);
				m.put("content", greeting.toJSONString());
				m.put("ctime", state.now());
				chat.deliver(o.uid, m);
			});
			return true;
		}
		case "/report/suspect": {
			JSONObject r = new JSONObject();
			r.put("uid", me(p).uid);
			r.put("tuid", other(p, "tuid").uid);
			state.reports.add(r);
			return true;
		}
		case "/report/add": {
			JSONObject r = new JSONObject();
			r.put("uid", me(p).uid);
			r.put("content", p.get("content"));
			state.reports.add(r);
			return true;
		}

		// chat
		case "/chat/link": {
			State.User u = me(p);
			if ((u.vip & 2) != 0 || state.links.contains(u.uid + ">" + other(p, "fuid").uid))
				return true;
			throw new Fail("未开通对话");
		}
		case "/chat/buyLink": {
			State.User u = me(p);
			String link = u.uid + ">" + other(p, "fuid").uid;
			if (!state.links.contains(link)) {
				if (u.coin < 1)
					throw new Fail("金豆不足");
				u.coin--;
				state.links.add(link);
			}
			return true;
		}
		case "/chat/read":
			state.unread.remove(me(p).uid + "<" + other(p, "fuid").uid);
			return true;

		// payments
		case "/pay/sells": {
			me(p);
			JSONArray sells = new JSONArray();
			for (Object[] s : SELLS) {
				JSONObject o = new JSONObject();
				o.put("id", s[0]);
				o.put("sellId", s[0]);
				o.put("price", s[1]);
				o.put("time", (Integer) s[2] * 24L * 3600 * 1000);
				o.put("coin", s[3]);
				o.put("title", s[4]);
				sells.add(o);
			}
			JSONObject o = new JSONObject();
			o.put("ctime", SELLS_CTIME);
			o.put("sells", sells);
			return o;
		}
		case "/pay/order/place/alipay": {
			State.Order o = order(me(p), p, "alipay");
			return "out_trade_no=\"" + o.id + "\"&subject=\"" + sell(o.sellId)[4] + "\"&total_fee=\""
					+ String.format("%.2f", o.price / 100.0) + "\"";
		}
		case "/pay/order/place/wepay": {
			State.Order o = order(me(p), p, "wepay");
			JSONObject wepay = new JSONObject();
			wepay.put("prepayId", o.id);
			JSONObject r = new JSONObject();
			r.put("orderId", o.id);
			r.put("wepay", wepay);
			return r;
		}
		case "/pay/credit":
		case "/pay/debit":
			return base + "/aus/pay/page?orderId=" + order(me(p), p, path.substring(5)).id;
		case "/pay/nonBank":
			me(p);
			throw new Fail("充值卡无效");
		case "/pay/jumpSell": {
			me(p);
			int jump = num(p, "jumpId");
			if (jump != 23 && jump != 24)
				throw new Fail("没有可升级的服务");
			Object[] s = sell(jump == 23 ? 401 : 501);
			JSONObject o = new JSONObject();
			o.put("sellId", s[0]);
			o.put("title", s[4]);
			o.put("price", s[1]);
			o.put("desc", s[4]);
			return o;
		}

		// misc
		case "/pre/hasBegin":
			if (!state.promotion)
				throw new Fail("活动未开始");
			return true;
		case "/pre/getRechargeUsers": {
			JSONArray list = new JSONArray();
			for (int i = state.orders.size() - 1; i >= 0 && list.size() < 20; i--) {
				State.Order o = state.orders.get(i);
				if (!o.paid)
					continue;
				String phone = state.user(o.uid).profile.getString("phone");
				JSONObject b = new JSONObject();
				b.put("phone", phone != null && phone.length() == 11
						? phone.substring(0, 3) + "****" + phone.substring(7) : String.valueOf(o.uid));
				b.put("etime", o.ctime);
				list.add(b);
			}
			return list;
		}
		case "/aus/common/checkUpdate": {
			State.Update up = state.update;
			if (up == null || up.code <= num(p, "code"))
				throw new Fail("当前已是最新版本");
			JSONObject o = new JSONObject();
			o.put("tip", up.tip);
			o.put("url", up.url);
			return o;
		}
		case "/aus/common/uploadPic":
		case "/aus/common/uploadBinary": {
			byte[] data = files.isEmpty() ? null : files.values().iterator().next();
			if (data == null || data.length == 0)
				throw new Fail("上传失败");
			String name = (p.getOrDefault("fileName", "file")).replaceAll("[^A-Za-z0-9._-]", "_");
			name = (++uploads) + "_" + name;
			Files.write(uploadDir.resolve(name), data);
			return base + (path.endsWith("Pic") ? "/files/big/" : "/files/") + name;
		}
		case "/advert/coupon/bind": {
			State.User u = me(p);
			State.Coupon c = state.coupons.get(p.get("code"));
			if (c == null)
				throw new Fail("优惠券无效");
			if (c.uid != null)
				throw new Fail("优惠券已被使用");
			c.uid = u.uid;
			return true;
		}
		default:
			throw new Fail("接口不存在");
		}
	}

	/** the user named by uid+skey; every call that sends them is checked */
	private State.User me(Map<String, String> p) throws Fail {
		State.User u = state.user(num(p, "uid"));
		if (u == null || u.skey == null || !u.skey.equals(p.get("skey")))
			throw new Fail("登录已失效，请重新登录");
		return u;
	}

	private State.User other(Map<String, String> p, String key) throws Fail {
		State.User u = state.user(num(p, key));
		if (u == null)
			throw new Fail("用户不存在");
		return u;
	}

	private Map<String, String> decrypt(Map<String, String> p) throws Fail {
		try {
			JSONObject o = JSON.parseObject(crypto.open(p.get("haes"), p.get("hdata")));
			Map<String, String> d = new HashMap<>();
			for (String k : o.keySet())
				d.put(k, o.getString(k));
			return d;
		} catch (Exception e) {
			throw new Fail("请求无法解密");
		}
	}

	private State.User register(Map<String, String> p) {
		State.User u = state.newUser();
		for (String k : new String[]{"sex", "province", "city", "district", "bright"})
			if (notBlank(p.get(k)))
				u.profile.put(k, Integer.parseInt(p.get(k)));
		if (notBlank(p.get("birth")))
			u.profile.put("birth", Long.parseLong(p.get("birth")));
		u.profile.put("nick", p.get("nick"));
		u.profile.put("face", p.get("face"));
		u.lastLogin = state.now();
		return u;
	}

	private JSONObject account(State.User u, String base) {
		JSONObject o = new JSONObject();
		o.put("uid", u.uid);
		o.put("skey", u.skey);
		o.put("password", u.password);
		o.put("ip", socketHost(base));
		o.put("port", socketPort);
		return o;
	}

	/** UserWrap of the signed-in user */
	private JSONObject wrap(State.User u, String base) {
		JSONObject user = pub(u, u);
		user.put("coin", u.coin);
		user.put("password", u.password);
		user.put("userSync", u.userSync);
		user.put("wantSync", u.wantSync);
		user.put("photoSync", u.photoSync);
		JSONObject o = new JSONObject();
		o.put("user", user);
		o.put("skey", u.skey);
		o.put("userSync", sync(u));
		o.put("userWant", u.want);
		o.put("photos", u.photos);
		o.put("ip", socketHost(base));
		o.put("port", socketPort);
		return o;
	}

	/** the socket host: the host name the client used for http */
	private static String socketHost(String base) {
		String h = base.substring(7);
		return h.contains(":") ? h.substring(0, h.lastIndexOf(':')) : h;
	}

	private static JSONObject sync(State.User u) {
		JSONObject s = new JSONObject();
		s.put("userSync", u.userSync);
		s.put("userWantSync", u.wantSync);
		s.put("photoSync", u.photoSync);
		return s;
	}

	/** UserDo of u as viewer sees it: the phone only after a phone exchange */
	private JSONObject pub(State.User u, State.User viewer) {
		JSONObject o = new JSONObject(new HashMap<>(u.profile));
		o.put("uid", u.uid);
		o.put("vip", u.vip);
		o.put("lastLogin", u.lastLogin);
		if (viewer != u && !Integer.valueOf(2).equals(state.exchanges.get(viewer.uid + ">" + u.uid)))
			o.remove("phone");
		return o;
	}

	private JSONObject amUser(State.User u, JSONObject uw) throws Fail {
		if (uw == null)
			throw new Fail("参数错误");
		JSONObject user = uw.getJSONObject("user");
		if (user != null) {
			boolean changed = false;
			for (String k : EDITABLE) {
				Object v = user.get(k);
				if (v != null && !v.equals(u.profile.get(k))) {
					u.profile.put(k, v);
					changed = true;
					if (k.equals("face"))
						u.ownFace = true;
					if (k.equals("phone"))
						u.profile.put("vPhone", false);
				}
			}
			if (changed)
				u.userSync++;
		}
		JSONObject want = uw.getJSONObject("userWant");
		if (want != null) {
			for (String k : WANT_KEYS)
				if (want.get(k) != null)
					u.want.put(k, want.get(k));
			u.wantSync++;
		}
		JSONArray photos = uw.getJSONArray("photos");
		if (photos != null) {
			boolean added = false;
			for (int i = 0; i < photos.size(); i++) {
				String url = photos.getJSONObject(i).getString("photo");
				if (notBlank(url) && u.photos.stream().noneMatch(ph -> url.equals(ph.getString("photo")))) {
					JSONObject ph = new JSONObject();
					ph.put("uid", u.uid);
					ph.put("photo", url);
					ph.put("ctime", state.now());
					u.photos.add(ph);
					added = true;
				}
			}
			if (added)
				u.photoSync++;
		}
		return sync(u);
	}

	/** a proof upload waits for review (1); review is not rebuilt (3 = verified, set by tests) */
	private Object proof(State.User u, String kind, String flag, String url) throws Fail {
		if (!notBlank(url))
			throw new Fail("请先上传照片");
		u.proofs.put(kind, url);
		u.profile.put(flag, 1);
		u.userSync++;
		return true;
	}

	private State.Order order(State.User u, Map<String, String> p, String way) throws Fail {
		Object[] s = sell(num(p, "sellId"));
		State.Order o = new State.Order("O" + state.now(), u.uid, (Integer) s[0], (Integer) s[1], way, state.now());
		state.orders.add(o);
		return o;
	}

	private static Object[] sell(int sellId) throws Fail {
		for (Object[] s : SELLS)
			if ((Integer) s[0] == sellId)
				return s;
		throw new Fail("商品不存在");
	}

	/** other users, most recently active first */
	private List<State.User> others(State.User me) {
		return state.users.values().stream().filter(o -> o != me)
				.sorted((a, b) -> Long.compare(b.lastLogin, a.lastLogin)).collect(Collectors.toList());
	}

	private JSONArray page(List<State.User> list, int pg, int size, State.User viewer) {
		JSONArray a = new JSONArray();
		for (int i = pg * size; i < list.size() && i < (pg + 1) * size; i++)
			a.add(pub(list.get(i), viewer));
		return a;
	}

	/** search filters: s sex, p province, c city, i min income, ia/xa age, ih/xh height (0 = any) */
	private static boolean matches(State.User o, Map<String, String> p) {
		int s = num(p, "s"), prov = num(p, "p"), city = num(p, "c"), inc = num(p, "i");
		int ia = num(p, "ia"), xa = num(p, "xa"), ih = num(p, "ih"), xh = num(p, "xh");
		if (s > 0 && intOf(o, "sex") != s || prov > 0 && intOf(o, "province") != prov
				|| city > 0 && intOf(o, "city") != city || inc > 0 && intOf(o, "income") < inc)
			return false;
		int h = intOf(o, "height");
		if (ih > 0 && h < ih || xh > 0 && (h == 0 || h > xh))
			return false;
		if (ia > 0 || xa > 0) {
			Long birth = o.profile.getLong("birth");
			if (birth == null)
				return false;
			int age = Period.between(date(birth), LocalDate.now()).getYears();
			return (ia == 0 || age >= ia) && (xa == 0 || age <= xa);
		}
		return true;
	}

	private static boolean isVip(State.User u) {
		return (u.vip & (1 | 8)) != 0;
	}

	private static LocalDate date(long ms) {
		return Instant.ofEpochMilli(ms).atZone(ZoneId.systemDefault()).toLocalDate();
	}

	private static int intOf(State.User u, String key) {
		Integer v = u.profile.getInteger(key);
		return v == null ? 0 : v;
	}

	private static int num(Map<String, String> p, String key) {
		try {
			return Integer.parseInt(p.get(key).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static long lng(Map<String, String> p, String key) {
		try {
			return Long.parseLong(p.get(key).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	private static boolean notBlank(String s) {
		return s != null && !s.trim().isEmpty();
	}

	private static String blankToNull(String s) {
		return notBlank(s) ? s : null;
	}

	// ---------------------------------------------------------------- the ad server (/api)

	private Object adApi(String path, Map<String, String> p, String base) throws Fail {
		switch (path) {
		case "/api/advert/config": {
			Map<Integer, JSONArray> byType = new TreeMap<>();
			for (JSONObject ad : ads) {
				JSONObject a = new JSONObject(new HashMap<>(ad));
				a.remove("type");
				for (String k : new String[]{"iconUrl", "imageUrl", "linkUrl"})
					if (a.getString(k) != null && a.getString(k).startsWith("/"))
						a.put(k, base + a.getString(k));
				byType.computeIfAbsent(ad.getInteger("type"), k -> new JSONArray()).add(a);
			}
			JSONArray typeAdverts = new JSONArray();
			byType.forEach((type, list) -> {
				JSONObject t = new JSONObject();
				t.put("type", type);
				t.put("adverts", list);
				typeAdverts.add(t);
			});
			JSONObject data = new JSONObject();
			data.put("typeAdverts", typeAdverts);
			return data;
		}
		case "/api/advert/expose/record": {
			JSONObject r = new JSONObject();
			r.put("kind", "expose");
			r.put("deviceId", p.get("deviceId"));
			r.put("advertSet", p.get("advertSet"));
			state.adRecords.add(r);
			return null;
		}
		case "/api/advert/download/record": {
			JSONObject ad = ad(num(p, "advertId"));
			JSONObject r = new JSONObject();
			r.put("kind", "download");
			r.put("deviceId", p.get("deviceId"));
			r.put("advertId", ad.getInteger("id"));
			state.adRecords.add(r);
			State.Coupon c = new State.Coupon(state.digits(8), ad.getInteger("id"), p.get("deviceId"));
			state.coupons.put(c.code, c);
			JSONObject data = new JSONObject();
			data.put("url", base + "/api/advert/coupon?code=" + c.code);
			return data;
		}
		case "/api/advert/coupon": {
			State.Coupon c = state.coupons.get(p.get("code"));
			if (c == null)
				throw new Fail("优惠券不存在");
			JSONObject ad = ad(c.advertId);
			JSONObject data = new JSONObject();
			data.put("code", c.code);
			data.put("desc", "下载" + ad.getString("appName") + "获得的优惠券");
			String img = ad.getString("imageUrl");
			data.put("imageUrl", img != null && img.startsWith("/") ? base + img : img);
			return data;
		}
		default:
			throw new Fail("接口不存在");
		}
	}

	private JSONObject ad(int id) throws Fail {
		for (JSONObject ad : ads)
			if (ad.getIntValue("id") == id)
				return ad;
		throw new Fail("广告不存在");
	}
}
