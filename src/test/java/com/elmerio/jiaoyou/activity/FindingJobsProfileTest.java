/*
 * Drives the profile screen PersonalInfoActivity under Robolectric against BackendServer, one
 * scenario per test. Users sign up through FindingJobsTest.signUp, and the profile owner's details
 * go in through UserService via profile(). The viewer signs up last, and open() then starts the
 * screen for the other user. Assertions read view text, the latest toast or dialog, and
 * BackendServer.state(), which every read here locks on that same object. Membership-gated actions
 * follow one order: try unpaid, confirm the prompt and check which purchase screen starts, then
 * grant the membership and retry.
 */
package com.elmerio.jiaoyou.activity;

import static com.elmerio.jiaoyou.activity.FindingJobsTest.grant;
import static com.elmerio.jiaoyou.activity.FindingJobsTest.next;
import static com.elmerio.jiaoyou.activity.FindingJobsTest.signUp;
import static com.elmerio.jiaoyou.activity.FindingJobsTest.start;
import static com.elmerio.jiaoyou.activity.FindingJobsTest.toast;
import static com.elmerio.jiaoyou.activity.FindingJobsTest.vip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elmerio.jiaoyou.Backend;
import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.GalleryFlow;
import com.elmerio.jiaoyou.dao.ChatDao;
import com.elmerio.jiaoyou.dao.LocationDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.domain.UserPhotoDo;
import com.elmerio.jiaoyou.dao.domain.UserWantDo;
import com.elmerio.jiaoyou.service.UserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import standin.backend.BackendServer;

/** Finding people: a user's profile (PersonalInfoActivity). */
@RunWith(RobolectricTestRunner.class)
public class FindingJobsProfileTest {

	/**
	 * Epoch milliseconds passed as the birth date of every user this class signs up.
	 */
	private static final long BIRTH_1990 = 631152000000L;

	/**
	 * Base for photo URLs, ending in /files/. Names such as a.jpg are appended to it before they
	 * go to profile().
	 */
	private String files;

	@After
	public void settle() {
		// Runs after each test so backend work the test started is finished before the next test
		// begins.
		Backend.settle();
	}

	@Before
	public void setUp() throws Exception {
		// url() of the started backend gives the prefix, so photo URLs point at the same server
		// the app talks to.
		files = Backend.start().url() + "/files/";
		new LocationDao(F.APPLICATION).initData(F.APPLICATION); // the splash's first-run import
	}

	/** The other user fills in her profile through the app's service, as her own app would. */
	private static void profile(UserDo user, UserDo fields, UserWantDo want, String... photos) {
		// Each URL becomes a UserPhotoDo holding only that path. With no photos the list is empty
		// rather than null.
		List<UserPhotoDo> list = new ArrayList<>();
		for (String photo : photos) {
			UserPhotoDo p = new UserPhotoDo();
			p.setPhoto(photo);
			list.add(p);
		}
		// fields and want may be null, and some tests pass null for both. The assertion fails the
		// test if the service reports an error.
		assertFalse(UserService.getInstance().amUser(user.getUid(), user.getSkey(), fields, want, list).isError());
	}

	/** Her profile opened from a list row, which hands over the row's user. */
	private static PersonalInfoActivity open(UserDo her) {
		// Only uid and nick are copied into the row, so every other detail on the screen has to be
		// fetched by the screen itself.
		UserDo row = new UserDo();
		row.setUid(her.getUid());
		row.setNick(her.getNick());
		PersonalInfoActivity info = start(PersonalInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class).putExtra(PersonalInfoActivity.KEY_USER, row));
		// The title is compared with her nick, so open() returns only after the loaded profile is
		// on screen and later reads see real data.
		Backend.await(() -> her.getNick().equals(text(info, R.id.tv_info_title)));
		return info;
	}

	private static String text(Activity screen, int id) {
		// Casts to TextView, so the id must name a TextView or a subclass, or the cast throws.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Socket messages the stand-in keeps for the offline user, sent by from. */
	private static List<JSONObject> kept(UserDo to, UserDo from) {
		// Locks the state object as the tests do. A recipient with no entry gives an empty list.
		// Filtering on fuid keeps only messages from the given sender.
		synchronized (BackendServer.state()) {
			return BackendServer.state().offline.getOrDefault(to.getUid(), Collections.emptyList()).stream()
					.filter(m -> m.getIntValue("fuid") == from.getUid()).collect(Collectors.toList());
		}
	}

	private static void confirmPrompt() {
		// Presses btn_ok on the newest dialog, so it must follow the click that raised the prompt.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void profileShowsDetailsWantsPhotosAndFourVipsAndRecordsTheVisit() throws Exception {
		// Five VIP users exist, so the recommendation strip checked below has more candidates than
		// the four children it ends up with.
		for (int i = 0; i < 5; i++)
			vip(signUp("推荐的会员" + i, 2, 650100, BIRTH_1990), 1);
		UserDo her = signUp("资料全的", 2, 650100, BIRTH_1990);
		UserDo fields = new UserDo();
		fields.setHeight(165);
		fields.setSummary("喜欢旅行和读书");
		UserWantDo want = new UserWantDo();
		want.setProvince(650000);
		// Two photos and a wanted province are filled in for her before the viewer signs up and
		// opens the profile.
		profile(her, fields, want, files + "a.jpg", files + "b.jpg");
		UserDo me = signUp("看资料的", 1, 650100, BIRTH_1990);
		PersonalInfoActivity info = open(her);
		assertEquals("165cm", text(info, R.id.height));
		assertEquals("新疆维吾尔自治区乌鲁木齐市", text(info, R.id.location));
		assertEquals("喜欢旅行和读书", text(info, R.id.monologue));
		assertEquals("新疆维吾尔自治区", text(info, R.id.domicile));
		assertEquals("Q  Q:***********", text(info, R.id.qq));
		// Two photo URLs were passed to profile(), so the gallery adapter counts two.
		assertEquals(2, ((GalleryFlow) info.findViewById(R.id.gallery)).getAdapter().getCount());
		// Waits for exactly four children even though five VIP users were created.
		Backend.await(() -> ((ViewGroup) info.findViewById(R.id.mygallery)).getChildCount() == 4);
		synchronized (BackendServer.state()) {
			// Opening the profile stores a visit under her uid, keyed by the viewer's uid.
			assertTrue(BackendServer.state().visits.get(her.getUid()).containsKey(me.getUid()));
		}
	}

	@Test
	public void sayingHelloStoresTheGreetingSendsItOverTheSocketAndAllowsOneADay() throws Exception {
		UserDo her = signUp("被招呼的", 2, 440300, BIRTH_1990);
		UserDo me = signUp("打招呼的", 1, 440300, BIRTH_1990);
		PersonalInfoActivity info = open(her);
		info.findViewById(R.id.sayhi).performClick();
		assertEquals("已和对方打招呼", toast());
		// Besides the toast, the greeting is kept locally in the chat table between the two uids.
		assertEquals(1, new ChatDao(F.APPLICATION).getAllChats(me.getUid(), her.getUid()).size());
		Backend.await(() -> kept(her, me).size() == 1);
		String content = kept(her, me).get(0).getString("content");
		// The socket message's content is JSON text, so chatType 4 and the viewer's nick are
		// checked as substrings.
		assertTrue(content.contains("\"chatType\":4") && content.contains("我叫打招呼的"));

		// A second hello to the same user is refused with a countdown toast and no new message.
		info.findViewById(R.id.sayhi).performClick();
		assertEquals("距离下次对TA发送心动还有23小时", toast());
	}

	@Test
	public void onlineReminderIsForVipsWhoFollowAndUnfollowWithTheBellToggling() throws Exception {
		UserDo her = signUp("被关注的", 2, 440300, BIRTH_1990);
		UserDo me = signUp("关注她的", 1, 440300, BIRTH_1990);
		PersonalInfoActivity info = open(her);
		ImageView bell = info.findViewById(R.id.iv_pay_att);
		// Unpaid, the bell raises a prompt whose OK button leads to BuyVipActivity.
		bell.performClick();
		confirmPrompt(); // 开通VIP
		next(info, BuyVipActivity.class);

		// grant(1) writes the membership into BackendServer and reruns sign-in, so the same
		// screen's bell now follows her.
		grant(1);
		bell.performClick();
		Backend.await(() -> "关注成功".equals(toast()));
		// The resource the drawable was created from shows which bell state is displayed,
		// tongzhi_s after following.
		assertEquals(R.drawable.tongzhi_s, shadowOf(bell.getDrawable()).getCreatedFromResId());
		synchronized (BackendServer.state()) {
			assertTrue(BackendServer.state().follows.get(me.getUid()).contains(her.getUid()));
		}
		// Pressing again unfollows: the toast changes, the drawable returns to tongzhi and the
		// follow set loses her uid.
		bell.performClick();
		Backend.await(() -> "已取消关注".equals(toast()));
		assertEquals(R.drawable.tongzhi, shadowOf(bell.getDrawable()).getCreatedFromResId());
		synchronized (BackendServer.state()) {
			assertFalse(BackendServer.state().follows.get(me.getUid()).contains(her.getUid()));
		}
	}

	@Test
	public void monthMembersCopyAFilledInQqOrWechatAndInviteOnceToFillInAMissingOne() throws Exception {
		UserDo him = signUp("留了微信的", 1, 440300, BIRTH_1990);
		UserDo his = new UserDo();
		his.setWechat("wx_abc123");
		profile(him, his, null);
		UserDo her = signUp("留了QQ的", 2, 440300, BIRTH_1990);
		UserDo fields = new UserDo();
		fields.setQq("10086123");
		profile(her, fields, null);
		UserDo me = signUp("想要QQ的", 1, 440300, BIRTH_1990);
		PersonalInfoActivity unpaid = open(her);
		// Unpaid, the QQ button prompts, and confirming leads to BuyMonthActivity.
		unpaid.findViewById(R.id.btn_lookqq).performClick();
		confirmPrompt(); // 开通包月
		next(unpaid, BuyMonthActivity.class);

		grant(2);
		// A fresh screen is opened after grant(2), and the checks below run on it rather than on
		// the unpaid one.
		PersonalInfoActivity info = open(her);
		info.findViewById(R.id.btn_lookqq).performClick();
		assertEquals("成功复制qq号", toast());
		ClipboardManager clipboard = (ClipboardManager) info.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("10086123", clipboard.getText().toString());
		// She filled in QQ but no WeChat, so this button sends her an invitation message instead
		// of copying.
		info.findViewById(R.id.btn_lookwechat).performClick();
		assertEquals("已成功邀请对方填写QQ微信", toast());
		Backend.await(() -> kept(her, me).size() == 1);
		// A second invitation to the same user is refused and no further message is kept.
		info.findViewById(R.id.btn_lookwechat).performClick();
		assertEquals("已邀请过对方填写QQ微信", toast());

		// He filled in WeChat, so the same button on his profile copies it to the clipboard.
		open(him).findViewById(R.id.btn_lookwechat).performClick();
		assertEquals("成功复制微信号", toast());
		assertEquals("wx_abc123", clipboard.getText().toString());
	}

	@Test
	public void aProfileThatFailedToLoadLeavesItsButtonsIdle() throws Exception {
		signUp("看不存在的", 1, 440300, BIRTH_1990);
		PersonalInfoActivity info = start(PersonalInfoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class).putExtra(PersonalInfoActivity.KEY_UID, 999999));
		// settle() lets the failed lookup finish before any button is pressed.
		Backend.settle(); // the server knows no such user
		// Every action button is pressed on a screen whose profile never loaded, and none of them
		// may start another screen.
		int[] buttons = { R.id.sayhi, R.id.chat, R.id.ex_phone, R.id.invitation_add_photo, R.id.btn_lookqq, R.id.btn_lookwechat };
		for (int id : buttons)
			info.findViewById(id).performClick();
		assertNull(shadowOf(info).getNextStartedActivity());
	}

	@Test
	public void svipsGiveTheirPhoneOnceThenAskToExchangeNumbers() throws Exception {
		UserDo her = signUp("有手机的", 2, 440300, BIRTH_1990);
		UserDo fields = new UserDo();
		fields.setPhone("13900003333");
		profile(her, fields, null);
		UserDo me = signUp("想换手机号的", 1, 440300, BIRTH_1990);
		PersonalInfoActivity info = open(her);
		info.findViewById(R.id.ex_phone).performClick();
		// The SVIP purchase is reached through btn_neg of this dialog, not btn_ok.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick(); // 开通SVIP
		next(info, BuySvipActivity.class);

		grant(8);
		info.findViewById(R.id.ex_phone).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		EditText phone = ask.findViewById(R.id.phone);
		// A five-digit number is rejected with a toast and the dialog stays up for another try.
		phone.setText("12345");
		ask.findViewById(R.id.btn_pos).performClick();
		assertEquals("请输入正确的手机号码", toast());
		phone.setText("13800004444");
		ask.findViewById(R.id.btn_pos).performClick();
		Backend.await(() -> "互换号码申请成功".equals(toast()));
		// On success the entered number is also written into the signed-in user, F.user.
		assertEquals("13800004444", F.user.getPhone());
		synchronized (BackendServer.state()) {
			// exchanges is keyed "asker>target". Value 1 here is a request made by one side only.
			assertEquals(Integer.valueOf(1), BackendServer.state().exchanges.get(me.getUid() + ">" + her.getUid()));
		}

		// Once she asks back, tapping the phone line reports the numbers as exchanged.
		assertFalse(UserService.getInstance().changePhone(her.getUid(), her.getSkey(), me.getUid()).isError()); // she asks back
		info.findViewById(R.id.tv_phone).performClick();
		Backend.await(() -> "你们已互换手机号".equals(toast()));
	}

	@Test
	public void invitingAUserToAddPhotosIsSentOnceADayAndOffersToUploadOwnPhotos() throws Exception {
		UserDo her = signUp("没有照片的", 2, 440300, BIRTH_1990);
		UserDo me = signUp("请她传照片的", 1, 440300, BIRTH_1990);
		PersonalInfoActivity info = open(her);
		View invite = info.findViewById(R.id.add_photo_content);
		// She has no photos, so the invitation row is shown.
		assertEquals(View.VISIBLE, invite.getVisibility());
		invite.performClick();
		// The invitation reaches her as one kept socket message before the upload prompt is
		// confirmed.
		Backend.await(() -> kept(her, me).size() == 1);
		confirmPrompt(); // 上传照片
		next(info, PersonalPhotoActivity.class);

		// A second invitation the same day is refused with a toast.
		info.findViewById(R.id.invitation_add_photo).performClick();
		assertEquals("已邀请过了，明天再邀请吧", toast());
	}

	@Test
	public void aPhotoOpensTheAlbumFullScreenAtThatPhoto() throws Exception {
		UserDo her = signUp("晒照片的", 2, 440300, BIRTH_1990);
		profile(her, null, null, files + "c.jpg", files + "d.jpg");
		signUp("看照片的", 1, 440300, BIRTH_1990);
		PersonalInfoActivity info = open(her);
		GalleryFlow gallery = info.findViewById(R.id.gallery);
		// Position 1 is the second photo. The view is null because only the position matters here.
		gallery.performItemClick(null, 1, 1);
		PhotoFlowActivity flow = start(PhotoFlowActivity.class, next(info, PhotoFlowActivity.class));
		// The index label is 1-based ("2/2") while the pager's current item is 0-based (1).
		assertEquals("2/2", text(flow, R.id.index));
		ViewPager pager = flow.findViewById(R.id.pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(2, pager.getAdapter().getCount());
	}
}
