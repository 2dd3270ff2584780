/*
 * Robolectric tests for the app's model and helper layers: the price request and its stale-session
 * error, Protocol's socket framing, chat conversion in both directions, ContentParse tags,
 * auto-reply choice, string and date helpers, and VIP bit flags. Tests that need the network first
 * call Backend.register or Backend.start, which set the server URL and fill F.user. The other
 * tests build their input in memory. Several tests assign the static F.user, so each one sets it
 * itself instead of relying on an earlier test.
 */
package com.elmerio.jiaoyou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.IBroadCast;
import com.elmerio.jiaoyou.dao.domain.ChatDo;
import com.elmerio.jiaoyou.dao.domain.ChatPhotoDo;
import com.elmerio.jiaoyou.dao.domain.ChatVoiceDo;
import com.elmerio.jiaoyou.dao.domain.SellWrap;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.enums.VipEnum;
import com.elmerio.jiaoyou.handler.GetAllPriceHandler;
import com.elmerio.jiaoyou.manager.ReplayStrategyManager;
import com.elmerio.jiaoyou.runnable.GetAllPriceRunnable;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.ComService;
import com.elmerio.jiaoyou.socket.domain.TransChatDo;
import com.elmerio.jiaoyou.util.DateUtil;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.VipUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

	/** A chat frame as the socket hands it to BaseActivity.sendBroadcast; the ChatDo the app makes of it. */
	private static ChatDo receive(int fuid, int tuid, String content) {
		// The frame is a JSON object with transType 3, passed to BaseActivity.sendBroadcast; the
		// registered lambda receives the ChatDo the app builds from it.
		JSONObject json = new JSONObject();
		json.put("transType", 3);
		json.put("fuid", fuid);
		json.put("tuid", tuid);
		json.put("content", content);
		json.put("ctime", 1700000000000L);
		// A one-element array lets the lambda pass its result out. It stays null when the
		// broadcast delivers nothing, and the last check in the chat test relies on that.
		final ChatDo[] got = new ChatDo[1];
		IBroadCast receiver = message -> got[0] = (ChatDo) message;
		BaseActivity.registerReceiver(receiver);
		BaseActivity.sendBroadcast(json);
		// Unregistering right after the single broadcast keeps this receiver out of every later
		// broadcast.
		BaseActivity.unregisterReceiver(receiver);
		return got[0];
	}

	@Test
	public void priceReplyIsParsedFromTheEnvelopeIntoBeansAndAStaleSessionGetsTheError() throws Exception {
		// Registers against the in-process backend, so F.user holds a session key the price
		// request can use.
		Backend.register("买家", 1, 440000, 440300, 631152000000L);
		PropertiesUtil props = PropertiesUtil.getInstance();
		// Zeroing the stored price time gives the await a signal: it ends once the handler has
		// saved a positive time with the reply.
		props.setLong(PropertiesUtil.SpKey.NewPriceTime, 0L);
		new GetAllPriceRunnable(0L, new GetAllPriceHandler(Looper.getMainLooper(), RuntimeEnvironment.getApplication())).run();
		Backend.await(() -> props.getLong(PropertiesUtil.SpKey.NewPriceTime, 0L) > 0);
		// The handler stores the raw reply under NewPrice. Parsing it back into SellWrap shows the
		// envelope was unpacked into beans; for example, the first sell has price 1200 and title
		// VIP会员 1个月.
		SellWrap wrap = JsonUtil.Json2T(props.getString(PropertiesUtil.SpKey.NewPrice, ""), SellWrap.class);
		assertTrue(wrap.getSells().size() > 5);
		assertEquals(1200, wrap.getSells().get(0).getPrice());
		assertEquals("VIP会员 1个月", wrap.getSells().get(0).getTitle());

		// A wrong session key makes the server refuse the next request. A Catch handler takes the
		// place of GetAllPriceHandler so the failure message itself can be read.
		F.user.setSkey("stale");
		Backend.Catch handler = new Backend.Catch();
		new GetAllPriceRunnable(0L, handler).run();
		// The runnable puts an AusResultDo under KEY_RESULT with what set to FAIL. It is marked as
		// an error, carries the re-login text and has no result.
		AusResultDo bad = (AusResultDo) handler.await().getData().getSerializable(GetAllPriceRunnable.KEY_RESULT);
		assertEquals(GetAllPriceHandler.FAIL, handler.last.what);
		assertTrue(bad.isError());
		assertEquals("登录已失效，请重新登录", bad.getErrorMessage());
		assertNull(bad.getResut());
	}

	@Test
	public void framesCarryUtf8TextAndHeartAndExitAreOneByte() throws Exception {
		// Writes four frames back to back, followed by two trailing bytes, so the reads below meet
		// them in order.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(Protocol.stringToProtocol("{\"content\":\"你好\"}"));
		out.write(Protocol.byteToProtocol(Protocol.createHeart()));
		out.write(Protocol.byteToProtocol(Protocol.createExit()));
		out.write(Protocol.stringToProtocol("尾"));
		out.write(new byte[]{0, 0});
		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		assertEquals("{\"content\":\"你好\"}", Protocol.getStringByProtocol(in));
		// Each control frame is tested against both isHeart and isExit, so neither predicate
		// matches the other's frame.
		byte[] heart = Protocol.getByteByProtocol(in);
		assertTrue(Protocol.isHeart(heart));
		assertFalse(Protocol.isExit(heart));
		byte[] exit = Protocol.getByteByProtocol(in);
		assertTrue(Protocol.isExit(exit));
		assertFalse(Protocol.isHeart(exit));
		assertEquals("尾", Protocol.byteArray2String(Protocol.getByteByProtocol(in)));
		// For the two trailing bytes getByteByProtocol returns null rather than a frame.
		assertNull(Protocol.getByteByProtocol(in)); // a cut-off length

		// a socket may hand over fewer bytes than asked, the length header too
		out.reset();
		out.write(Protocol.stringToProtocol("分两次"));
		out.write(Protocol.byteToProtocol(Protocol.createHeart()));
		// The filter caps each read at three bytes. The assertions pass only if the header and the
		// payload are both read in full across several short reads.
		InputStream trickle = new FilterInputStream(new ByteArrayInputStream(out.toByteArray())) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 3));
			}
		};
		assertEquals("分两次", Protocol.getStringByProtocol(trickle));
		assertTrue(Protocol.isHeart(Protocol.getByteByProtocol(trickle)));
	}

	@Test
	public void sentChatBecomesATransAddressedToTheFriend() {
		// F.user is the sender. The trans goes from the chat's uid 300001 to its fuid 300002,
		// carries _id 7 as mid, and has transType 2.
		UserDo me = new UserDo();
		me.setUid(300001);
		F.user = me;
		ChatDo chat = new ChatDo();
		chat.set_id(7L);
		chat.setUid(300001);
		chat.setFuid(300002);
		chat.setCtime(1L);
		chat.setContent("{\"chatType\":1,\"content\":\"嗨\"}");
		TransChatDo trans = Protocol.getTransFromChat(chat);
		assertEquals(300001, trans.getFuid());
		assertEquals(300002, trans.getTuid());
		assertEquals(7, trans.getMid());
		assertEquals(2, trans.getTransType());
		assertEquals(chat.getContent(), trans.getContent());
		// Content that is only blank gives no trans at all, so the caller gets null.
		chat.setContent(" ");
		assertNull(Protocol.getTransFromChat(chat));
	}

	@Test
	public void receivedChatOfEachTypeBecomesAnUnreadChatWithItsFileDownloaded() throws Exception {
		// Backend.start sets the server URL that the photo and voice URLs below are built from.
		// F.user decides which side of each frame counts as the friend.
		Backend.start();
		UserDo me = new UserDo();
		me.setUid(300001);
		F.user = me;

		ChatDo text = receive(300002, 300001, "{\"chatType\":1,\"content\":\"嗨\"}");
		assertEquals(Integer.valueOf(300002), text.getFuid());
		assertEquals(Integer.valueOf(300001), text.getUid());
		assertTrue(text.getReceive());
		assertFalse(text.getRead());
		assertEquals("{\"chatType\":1,\"content\":\"嗨\"}", text.getContent());
		// my own message seen from the socket is filed under the friend
		assertEquals(Integer.valueOf(300002), receive(300001, 300002, "{\"chatType\":1,\"content\":\"a\"}").getFuid());

		// Photo and voice chats carry a URL that the app downloads on receipt. The saved local
		// file is compared byte for byte with the source.
		String picUrl = System.getProperty("jiaoyou.server") + "/ads/icon.png";
		ChatPhotoDo photo = JsonUtil.Json2T(receive(300002, 300001, "{\"chatType\":2,\"url\":\"" + picUrl + "\"}").getContent(), ChatPhotoDo.class);
		assertEquals(picUrl, photo.getUrl());
		assertArrayEquals(Files.readAllBytes(new File("stubs/backend/ads/icon.png").toPath()),
				Files.readAllBytes(new File(photo.getLocalUrl()).toPath()));

		File amr = File.createTempFile("voice", ".amr");
		Files.write(amr.toPath(), new byte[]{1, 2, 3, 4});
		// Uploads a four-byte file through ComService to get a real server URL for the voice chat
		// to download.
		String voiceUrl = ComService.getInstance().updateBinaryFile(amr).getResut().toString();
		ChatVoiceDo voice = JsonUtil.Json2T(receive(300002, 300001,
				"{\"chatType\":3,\"url\":\"" + voiceUrl + "\",\"duration\":4}").getContent(), ChatVoiceDo.class);
		assertEquals(4, voice.getDuration());
		assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(new File(voice.getLocalUrl()).toPath()));

		// Types 4 and 5 pass through unchanged. Plain non-JSON text is wrapped as a type-1 chat,
		// unknown type 9 becomes an upgrade notice, and a sender uid of 0 yields no ChatDo.
		assertEquals("{\"chatType\":4}", receive(300002, 300001, "{\"chatType\":4}").getContent());
		assertEquals("{\"chatType\":5,\"content\":\"你好\",\"tag\":1}",
				receive(300002, 300001, "{\"chatType\":5,\"content\":\"你好\",\"tag\":1}").getContent());
		assertEquals("{\"chatType\":1,\"content\":\"旧版文字\"}", receive(300002, 300001, "旧版文字").getContent());
		assertEquals("{\"chatType\":1,\"content\":\"[请升级版本以查看消息]\"}", receive(300002, 300001, "{\"chatType\":9}").getContent());
		assertNull(receive(0, 300001, "{\"chatType\":1}"));
	}

	@Test
	public void contentParseFindsItsTags() {
		// Two AT tags before plain text: the uids come back in order, 12 then 34. The nick and
		// whole-tag maps are keyed by uid, and getRadioContent strips every tag, leaving 大家好.
		String at = "[AT=12]小明[/AT][AT=34]小红[/AT]大家好";
		assertEquals(Arrays.asList(12, 34), ContentParse.getRadioContentAtUids(at));
		assertEquals("小红", ContentParse.getRadioContentAtNick(at).get(34));
		assertEquals("[AT=12]小明[/AT]", ContentParse.getWholeAt(at).get(12));
		assertEquals("大家好", ContentParse.getRadioContent(at));
		assertTrue(ContentParse.hasMatchContentAt(at));
		assertFalse(ContentParse.hasMatchContentAt("大家好"));

		// url tags count as inside links and ourl tags as outside links; each map is keyed by the
		// link text. The mixed string finds two of each, across a newline.
		String url = "看看[url=http://h/p?id=1]活动[/url]吧";
		assertEquals("http://h/p?id=1", ContentParse.getInsideURL(url).get("活动"));
		assertEquals("[url=http://h/p?id=1]活动[/url]", ContentParse.getwholeInsideURL(url).get("活动"));
		assertTrue(ContentParse.hasMatchInside(url));
		assertFalse(ContentParse.hasMatchOutside(url));
		String ourl = "去[ourl=http://o/x]外站[/ourl]";
		assertEquals("http://o/x", ContentParse.getOutsideURL(ourl).get("外站"));
		assertEquals("[ourl=http://o/x]外站[/ourl]", ContentParse.getWholeOutsideURL(ourl).get("外站"));
		String links = "两个\n[url=http://h/1]一[/url]和[url=http://h/2]二[/url][ourl=http://o/3]三[/ourl][ourl=http://o/4]四[/ourl]";
		assertEquals(2, ContentParse.getInsideURL(links).size());
		assertEquals("http://h/1", ContentParse.getInsideURL(links).get("一"));
		assertEquals("[ourl=http://o/3]三[/ourl]", ContentParse.getWholeOutsideURL(links).get("三"));
		assertEquals(2, ContentParse.getOutsideURL(links).size());

		String jump = "请[jump=3]上传头像[/jump]或[jump=5]开通会员[/jump]";
		assertTrue(ContentParse.hasMatchJump(jump));
		Map<Integer, String> jumps = ContentParse.getJump(jump);
		assertEquals("上传头像", jumps.get(3));
		assertEquals("开通会员", jumps.get(5));
		assertEquals("[jump=5]开通会员[/jump]", ContentParse.getWholeJump(jump).get(5));

		String red = "收到[red=88]新年红包[/red]";
		assertTrue(ContentParse.hasMatchRedbag(red));
		assertEquals("新年红包", ContentParse.getRedbag(red).get(88));
		assertEquals("[red=88]新年红包[/red]", ContentParse.getWholeRedbag(red).get(88));
		// A blank string has no jump tag, and getJump gives null for it instead of an empty map.
		assertNull(ContentParse.getJump(" "));
	}

	@Test
	public void autoRepliesFollowTheFlagBits() {
		// Flag 0 yields null. Flags 1 and 2 may give an empty result or face and info replies
		// respectively, and flag 3 never gives an empty one. Since results vary between calls, 200
		// rounds are run and both kinds must show up at least once.
		ReplayStrategyManager m = ReplayStrategyManager.getInstance();
		assertNull(m.getStrategies(1, 2, 0));
		boolean face = false, info = false;
		for (int i = 0; i < 200; i++) {
			String one = join(m.getStrategies(1, 2, 1));
			String two = join(m.getStrategies(1, 2, 2));
			String three = join(m.getStrategies(1, 2, 3));
			assertTrue(one, one.isEmpty() || one.contains("头像") && !one.contains("资料"));
			assertTrue(two, two.isEmpty() || two.contains("资料") && !two.contains("头像"));
			assertFalse(three.isEmpty());
			face |= one.contains("头像") || three.contains("头像");
			info |= two.contains("资料") || three.contains("资料");
		}
		assertTrue(face && info);
	}

	/**
	 * Null turns into an empty string, so a missing reply list and an empty one pass the same
	 * checks.
	 */
	private static String join(List<String> replies) {
		return replies == null ? "" : String.join("|", replies);
	}

	@Test
	public void stringChecksForPhoneAccountAndEmoticonDelete() {
		// 13812345678 passes, while the same length starting 12, a ten-digit number and null all
		// fail. isNumeric accepts a digit string or a number but not letters, empty or null.
		assertTrue(StringUtil.isMobileNO("13812345678"));
		assertFalse(StringUtil.isMobileNO("12812345678"));
		assertFalse(StringUtil.isMobileNO("1381234567"));
		assertFalse(StringUtil.isMobileNO(null));
		assertTrue(StringUtil.isNumeric("100234"));
		assertTrue(StringUtil.isNumeric(100234));
		assertFalse(StringUtil.isNumeric("10a"));
		assertFalse(StringUtil.isNumeric(""));
		assertFalse(StringUtil.isNumeric(null));

		// Deletes before the cursor in 你好[微笑] (length 6). At 6 the closing bracket removes the
		// whole emoticon, leaving 你好; at 2 and 5 one character goes (好, then 笑). A lone ] counts
		// as one character, and the selection 0 to 4 removes 你好[微.
		assertEquals("你好", StringUtil.delBiaoqingEdit("你好[微笑]", 6, 6));
		assertEquals("你[微笑]", StringUtil.delBiaoqingEdit("你好[微笑]", 2, 2));
		assertEquals("你好[微]", StringUtil.delBiaoqingEdit("你好[微笑]", 5, 5));
		assertEquals("a", StringUtil.delBiaoqingEdit("a]", 2, 2));
		assertEquals("笑]", StringUtil.delBiaoqingEdit("你好[微笑]", 0, 4));
		assertEquals("你好", StringUtil.delBiaoqingEdit("你好", 0, 0));
	}

	@Test
	public void ageCountsFullYears() {
		// Going back exactly 30 years makes today the birthday, which gives 30. One day later the
		// birthday is still ahead, which gives 29. A birth 400 days in the future and null both
		// give 0.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.YEAR, -30);
		assertEquals(30, DateUtil.birth2Age(c.getTimeInMillis()));
		c.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(29, DateUtil.birth2Age(c.getTimeInMillis()));
		assertEquals(0, DateUtil.birth2Age(System.currentTimeMillis() + 86400000L * 400));
		assertEquals(0, DateUtil.birth2Age(null));
	}

	@Test
	public void eachMembershipIsItsOwnBit() {
		// 1 << index sets one bit per enum, and only the matching check may accept it. 9 combines
		// two bits and passes as VIP and SVIP but not as month; 0 and null match nothing.
		for (VipEnum e : VipEnum.values()) {
			int vip = 1 << e.index;
			assertEquals(e == VipEnum.VIP, VipUtil.isVipUser(vip));
			assertEquals(e == VipEnum.MONTH, VipUtil.isMonthUser(vip));
			assertEquals(e == VipEnum.COIN, VipUtil.isCoinUser(vip));
			assertEquals(e == VipEnum.SVIP, VipUtil.isSvipUser(vip));
		}
		assertTrue(VipUtil.isVipUser(9) && VipUtil.isSvipUser(9) && !VipUtil.isMonthUser(9));
		assertFalse(VipUtil.isVipUser(0) || VipUtil.isVipUser(null) || VipUtil.isSvipUser(null));
	}
}
