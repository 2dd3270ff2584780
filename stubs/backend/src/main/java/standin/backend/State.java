// Stand-in for the app's backend (not the real server): everything it keeps, in memory.
// Callers lock on the State object while they read or change it.
package standin.backend;

import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class State {

	public static class User {
		public final int uid;
		public String password;
		public String skey;
		/** membership bits (bit VipEnum.index: 1 VIP, 2 month, 4 coin, 8 SVIP); only tests change it */
		public int vip;
		/** coins (金豆); only tests and /chat/buyLink change it */
		public int coin;
		/** UserDo keys: nick, face, sex, birth, province, city, height, ..., phone, vPhone, vVId ... */
		public final JSONObject profile = new JSONObject();
		/** UserWantDo keys */
		public final JSONObject want = new JSONObject();
		/** UserPhotoDo objects {uid, photo, ctime} */
		public final List<JSONObject> photos = new ArrayList<>();
		public int userSync = 1, wantSync = 1, photoSync = 1;
		public long lastLogin;
		/** the face was set by the user (not the default given at registration) */
		public boolean ownFace;
		/** third-party open ids */
		public String qqId, wxId;
		/** last SMS code sent for phone binding */
		public String smsPhone, smsCode;
		public long lastBomb;
		/** proof uploads: idcard / car / house / edu -> url */
		public final Map<String, String> proofs = new HashMap<>();

		User(int uid) {
			this.uid = uid;
			want.put("uid", uid);
		}
	}

	public static class Post {
		public final int uid;
		public final String content, photo;
		public final long utime;

		Post(int uid, String content, String photo, long utime) {
			this.uid = uid;
			this.content = content;
			this.photo = photo;
			this.utime = utime;
		}
	}

	public static class Order {
		public final String id;
		public final int uid, sellId, price;
		public final String way;
		public final long ctime;
		/** billing is not rebuilt: nothing marks an order paid */
		public boolean paid;

		Order(String id, int uid, int sellId, int price, String way, long ctime) {
			this.id = id;
			this.uid = uid;
			this.sellId = sellId;
			this.price = price;
			this.way = way;
			this.ctime = ctime;
		}
	}

	/** a coupon handed out for an ad download; uid is set when a user binds it */
	public static class Coupon {
		public final String code;
		public final int advertId;
		public final String deviceId;
		public Integer uid;

		Coupon(String code, int advertId, String deviceId) {
			this.code = code;
			this.advertId = advertId;
			this.deviceId = deviceId;
		}
	}

	/** the newest app version offered by checkUpdate; null = nothing newer */
	public static class Update {
		public int code;
		public String tip, url;
	}

	public final Map<Integer, User> users = new LinkedHashMap<>();
	private int nextUid = 100001;
	/** uid -> uids that uid follows (online notice) */
	public final Map<Integer, Set<Integer>> follows = new HashMap<>();
	/** visited uid -> (visitor uid -> last visit time) */
	public final Map<Integer, Map<Integer, Long>> visits = new HashMap<>();
	public final List<Post> posts = new ArrayList<>();
	/** reports: {uid, tuid} for /report/suspect, {uid, content} for /report/add */
	public final List<JSONObject> reports = new ArrayList<>();
	/** "uid>fuid": uid bought the right to write to fuid */
	public final Set<String> links = new HashSet<>();
	/** "a>b": a asked b to exchange phones; 1 asked, 2 exchanged */
	public final Map<String, Integer> exchanges = new HashMap<>();
	/** "tuid<fuid": messages from fuid that tuid has not read */
	public final Map<String, Integer> unread = new HashMap<>();
	/** socket messages kept for users who are offline */
	public final Map<Integer, List<JSONObject>> offline = new HashMap<>();
	public final List<Order> orders = new ArrayList<>();
	public final Map<String, Coupon> coupons = new HashMap<>();
	/** ad records: {kind: expose|download, deviceId, ...} */
	public final List<JSONObject> adRecords = new ArrayList<>();
	/** texts the backend would have sent by SMS */
	public final List<String> sms = new ArrayList<>();
	public boolean promotion = true;
	public Update update;

	private final SecureRandom random = new SecureRandom();
	private long lastTime;

	public User user(int uid) {
		return users.get(uid);
	}

	User newUser() {
		User u = new User(nextUid++);
		u.password = digits(6);
		u.skey = newSkey();
		users.put(u.uid, u);
		return u;
	}

	String newSkey() {
		return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
	}

	String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(random.nextInt(10));
		return sb.toString();
	}

	/** the current time in ms, strictly increasing so it can serve as a paging cursor */
	long now() {
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		return lastTime;
	}

	void sendSms(String phone, String text) {
		String line = "SMS to " + phone + ": " + text;
		System.out.println("[backend] " + line);
		sms.add(line);
	}
}
