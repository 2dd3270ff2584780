/*
 * Robolectric tests that drive the sign-in, registration, recovery, password, phone-binding,
 * logout and exit flows end to end against the in-process backend from Backend. setUp points the
 * app at the backend, reports the login screen as in front, and clears the static screen list, the
 * socket and F.user. settle then waits for the worker pool so late replies do not reach the next
 * test. Started intents are taken from the application's queue with awaitStarted. Server-side
 * results are read from BackendServer.state() inside blocks synchronized on it.
 */
package com.elmerio.jiaoyou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerio.jiaoyou.Backend;
import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.dao.ChatDao;
import com.elmerio.jiaoyou.dao.LocationDao;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.UserWantDao;
import com.elmerio.jiaoyou.dao.domain.AccountDo;
import com.elmerio.jiaoyou.dao.domain.ChatDo;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.handler.LoginHandler;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.UserService;
import com.elmerio.jiaoyou.socket.SocketManager;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.security.Permission;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.backend.BackendServer;
import standin.backend.State;

/** Start-up and account jobs; the start-up itself is in StartTest. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * A fixed birth time in milliseconds, shared by the registrations.
	 */
	private static final long BIRTH = 631152000000L;

	@After
	public void settle() {
		Backend.settle();
	}

	@Before
	public void setUp() throws Exception {
		// The backend starts only once per sandbox; inFront makes the task list report the login
		// screen on top, which screens read when they stop.
		Backend.start();
		Backend.inFront(LoginActivity.class);
		// app classes keep their statics between tests: no screen, session or socket carried over
		BaseActivity.clearAll();
		SocketManager.getInstance().stop();
		F.user = null;
	}

	// ------------------------------------------------------------------ auto-login

	@Test
	public void autoLoginRefreshesTheSessionAndConnectsTheSocketAfterARestartAndOnReturnFromTheBackground() throws Exception {
		// Registering fills F.user and stores the account locally. With the socket address cleared
		// below, that stored account is all MainActivity can log in again with.
		UserDo user = Backend.register("自动登录", 1, 440000, 440300, BIRTH);
		F.SOCKET_IP = null; // a restart: only the stored account is known
		F.SOCKET_PORT = 0;
		// The nick changes on the server before the screen starts, so the await proves the
		// auto-login copied the fresh profile into the local user table.
		serverNick(user, "服务端改过");
		Backend.inFront(MainActivity.class);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Backend.await(() -> SocketManager.getInstance().getState() == SocketManager.SocketStat.CONNECTED
				&& "服务端改过".equals(new UserDao(F.APPLICATION).getUser().getNick()));
		// The session key survives the auto-login unchanged.
		assertEquals(user.getSkey(), F.user.getSkey());

		// another app comes to the front: the socket closes; back in the app the session is refreshed
		ActivityManager.RunningTaskInfo other = new ActivityManager.RunningTaskInfo();
		// A launcher on top of the task list makes the app count as backgrounded when main stops,
		// and that closes the socket.
		other.topActivity = new ComponentName("com.android.launcher", "Launcher");
		ActivityManager am = (ActivityManager) F.APPLICATION.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(other));
		main.pause().stop();
		Backend.await(() -> SocketManager.getInstance().getState() != SocketManager.SocketStat.CONNECTED);
		// A second server change proves the session is refreshed again on return, not just at the
		// first start.
		serverNick(user, "再次改过");
		Backend.inFront(MainActivity.class);
		main.restart().resume();
		Backend.await(() -> SocketManager.getInstance().getState() == SocketManager.SocketStat.CONNECTED
				&& "再次改过".equals(F.user.getNick()));
	}

	// ------------------------------------------------------------------ log in

	@Test
	public void loginWithIdAndPasswordOpensTheMainTabsAndRefusesBadInput() throws Exception {
		UserDo user = Backend.register("登录者", 2, 440000, 440300, BIRTH);
		F.user = null;
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		// refused before any request: the alert is up at once
		signIn(login, "", "123456");
		// An empty account gives the same alert as a non-numeric one, before any request is made.
		assertEquals("账号必须为数字哦~", alert());
		signIn(login, "12ab", "123456");
		assertEquals("账号必须为数字哦~", alert());

		// Appending a digit makes the password wrong. The refusal arrives later from the server,
		// so the alert is awaited.
		signIn(login, user.getUid().toString(), user.getPassword() + "0");
		Backend.await(() -> "账号或密码错误".equals(alert()));

		// a reply without the user, as an older server gives: the upgrade prompt
		AusResultDo older = new AusResultDo();
		older.setResut("{\"skey\":\"k1\"}");
		// The reply goes straight to LoginHandler under the key loginResult, so no request is
		// made. Its JSON holds only an skey.
		Message reply = Message.obtain(null, 1);
		reply.getData().putSerializable("loginResult", older);
		new LoginHandler(Looper.getMainLooper(), login).handleMessage(reply);
		assertEquals("有新版本了,请升级软件", alert());

		// The right password ends on MainActivity, stores the user locally and finishes the login
		// screen.
		signIn(login, user.getUid().toString(), user.getPassword());
		awaitStarted(MainActivity.class);
		assertEquals(user.getUid(), F.user.getUid());
		assertEquals(user.getUid(), new UserDao(F.APPLICATION).getUser().getUid());
		assertTrue(login.isFinishing());
	}

	// ------------------------------------------------------------------ QQ / WeChat

	@Test
	public void qqAndWechatSignInNeverSignInAndTheLoginScreenStays() {
		// The third-party row is invisible, yet its buttons still react. One toasts a cancelled
		// authorisation, the other says the client is not installed, and neither starts a screen
		// or finishes the login.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.INVISIBLE, login.findViewById(R.id.thrid_login).getVisibility());

		login.findViewById(R.id.QQ_login).performClick();
		Backend.await(() -> login.getString(R.string.auth_cancel).equals(ShadowToast.getTextOfLatestToast()));
		login.findViewById(R.id.WX_login).performClick();
		assertEquals("您的手机没有安装微信！", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	// ------------------------------------------------------------------ third-party registration

	@Test
	public void thirdPartyRegistrationCreatesTheAccountWithTheOpenIdAndOpensTheMainTabs() {
		// Loads the region table so the city dialog has entries to confirm.
		regions();
		Robolectric.buildActivity(LoginActivity.class).setup(); // beneath, as LoginThirdHandler leaves it
		// The intent carries one open id, an empty second open id and a nickname; the nick field
		// is prefilled from OPEN_NAME.
		Intent open = new Intent(F.APPLICATION, ThridRegisterActivity.class).putExtra("QQ_OPEN_ID", "qq-open-9")
				.putExtra("WX_OPEN_ID", "").putExtra("OPEN_NAME", "QQ昵称");
		ThridRegisterActivity reg = Robolectric.buildActivity(ThridRegisterActivity.class, open).setup().get();
		assertEquals("QQ昵称", ((EditText) reg.findViewById(R.id.et_name)).getText().toString());

		// Each step is refused until its field is set, in order sex, birth date, city, each with
		// its own toast.
		click(reg, R.id.btn_next_1);
		click(reg, R.id.btn_next_2);
		assertEquals("请选择您的性别", ShadowToast.getTextOfLatestToast());
		click(reg, R.id.iv_nanxing);
		click(reg, R.id.btn_next_2);
		click(reg, R.id.btn_register);
		assertEquals("请选择您的出生年月", ShadowToast.getTextOfLatestToast());
		click(reg, R.id.layout_birth);
		pickDate();
		click(reg, R.id.btn_register);
		assertEquals("请选择您的城市", ShadowToast.getTextOfLatestToast());
		click(reg, R.id.layout_location);
		dialogClick(R.id.btn_pos);
		click(reg, R.id.btn_register);

		// The success dialog shows the new uid and password, and the password must appear in no
		// log line.
		Backend.await(() -> dialogText().startsWith("第三方注册成功"));
		assertTrue(dialogText().contains(F.user.getUid() + "，密码为" + F.user.getPassword()));
		assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(F.user.getPassword())));
		dialogClick(R.id.ok);
		assertTrue(awaitStarted(MainActivity.class).getBooleanExtra("reg", false));
		// The server recorded the open id and the nickname for the new account.
		synchronized (BackendServer.state()) {
			State.User u = BackendServer.state().user(F.user.getUid());
			assertEquals("qq-open-9", u.qqId);
			assertEquals("QQ昵称", u.profile.getString("nick"));
		}
	}

	// ------------------------------------------------------------------ quick registration, welcome

	@Test
	public void quickRegistrationShowsTheNewAccountThenTheMainTabsWithTheWelcomeMessageAndUploadsThePhoto() throws Exception {
		// Fetching ads first lets the main screen download the install ad later in this test.
		regions();
		Backend.fetchAds();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.tv_register);
		// The screen is built from the intent the login actually started, so any extras it set are
		// kept.
		TgLoginActivity reg = Robolectric.buildActivity(TgLoginActivity.class, awaitStarted(TgLoginActivity.class))
				.setup().get();
		assertEquals("  同时体验示例游戏", ((TextView) reg.findViewById(R.id.check_tiyan)).getText().toString());

		// An empty nick is refused at the first step; the next clicks enter a nick, pick female
		// and move on.
		click(reg, R.id.btn_next_1);
		assertEquals("昵称不能为空哦", ShadowToast.getTextOfLatestToast());
		type(reg, R.id.et_name, "快注册");
		click(reg, R.id.btn_next_1);
		click(reg, R.id.iv_nvxing);
		click(reg, R.id.btn_next_2);
		click(reg, R.id.btn_register);
		assertEquals("请选择您的出生年月", ShadowToast.getTextOfLatestToast());
		click(reg, R.id.layout_birth);
		pickDate();
		click(reg, R.id.btn_register);
		assertEquals("请选择您的城市", ShadowToast.getTextOfLatestToast());
		click(reg, R.id.layout_location);
		dialogClick(R.id.btn_pos);
		// A cropped gallery photo is attached so the auto-login can later upload it as the face.
		pickPhoto(reg);
		click(reg, R.id.btn_register);

		Backend.await(() -> dialogText().startsWith("快速注册成功！"));
		UserDo me = F.user;
		assertTrue(dialogText().contains("账号为" + me.getUid() + "，密码为" + me.getPassword()));
		dialogClick(R.id.ok);
		Intent next = awaitStarted(MainActivity.class);
		assertTrue(login.isFinishing());
		Backend.inFront(MainActivity.class);
		Robolectric.buildActivity(MainActivity.class, next).setup();
		Backend.awaitInstaller(); // the install ad, ticked by default

		// welcome: the system message with the id and password
		Backend.await(() -> {
			// The welcome system message must be the only chat stored for this uid, and its text
			// must carry the id and password.
			List<ChatDo> chats = new ChatDao(F.APPLICATION).getAllChats(me.getUid(), 1);
			return chats.size() == 1 && chats.get(0).getContent()
					.contains("您的账号为" + me.getUid() + "，密码为" + me.getPassword());
		});
		// auto-login's chain: the local photo becomes the face
		Backend.await(() -> {
			synchronized (BackendServer.state()) {
				return BackendServer.state().user(me.getUid()).ownFace;
			}
		});
		// Once the upload is done the local face points at a /files/ path.
		Backend.await(() -> new UserDao(F.APPLICATION).getUser().getFace().contains("/files/"));
	}

	// ------------------------------------------------------------------ agreement

	@Test
	public void theAgreementOpensFromTheLoginAndRegistrationScreens() {
		// The login and quick-registration screens open the same agreement dialog.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.ad_message);
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString()
				.startsWith("本地陌约用户协议"));
		TgLoginActivity reg = Robolectric.buildActivity(TgLoginActivity.class).setup().get();
		click(reg, R.id.ad_message);
		assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString()
				.startsWith("本地陌约用户协议"));
	}

	// ------------------------------------------------------------------ recover by phone

	@Test
	public void recoveryByPhoneTextsABoundNumberAndRefusesOthers() throws Exception {
		// Binds a verified phone to the account on the server, so the recovery can find it.
		UserDo user = Backend.register("找回者", 1, 440000, 440300, BIRTH);
		synchronized (BackendServer.state()) {
			State.User u = BackendServer.state().user(user.getUid());
			u.profile.put("phone", "13800001010");
			u.profile.put("vPhone", true);
		}
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.find_password);
		FindMyPassActivity find = Robolectric.buildActivity(FindMyPassActivity.class, awaitStarted(FindMyPassActivity.class))
				.setup().get();

		// Seven digits are refused locally. An unbound number gets past the confirm dialog but is
		// refused by toast, and the bound one gets an SMS with uid and password, read from the
		// server's sms list.
		type(find, R.id.phone, "1380000");
		click(find, R.id.getcode);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

		type(find, R.id.phone, "13900009090");
		click(find, R.id.getcode);
		dialogClick(R.id.btn_pos);
		awaitToast("该手机号未绑定，请更换手机号重试");

		type(find, R.id.phone, "13800001010");
		click(find, R.id.getcode);
		dialogClick(R.id.btn_pos);
		awaitToast("已发送账号跟密码到该手机号，请耐心等待");
		assertTrue(lastSms().contains("13800001010: 您的账号：" + user.getUid() + "，密码：" + user.getPassword()));
	}

	@Test
	public void recoveryConfirmedTwiceBeforeTheAnswerCountsDownOneSecondAtATime() throws Exception {
		// The code button is clicked and confirmed twice before any reply arrives, so two replies
		// come back.
		Backend.register("找回两次", 1, 440000, 440300, BIRTH);
		synchronized (BackendServer.state()) {
			BackendServer.state().user(F.user.getUid()).profile.put("phone", "13800003030");
			BackendServer.state().user(F.user.getUid()).profile.put("vPhone", true);
		}
		FindMyPassActivity find = Robolectric.buildActivity(FindMyPassActivity.class).setup().get();
		type(find, R.id.phone, "13800003030");
		for (int i = 0; i < 2; i++) {
			click(find, R.id.getcode);
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		}
		Backend.settle(); // both answers arrive: two countdowns started
		// Runs the looper for about 3.5 s. Three ticks at most from the start value leaves 57 or
		// more, so only one tick per second can pass.
		for (long end = System.currentTimeMillis() + 3500; System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle();
		String left = ((TextView) find.findViewById(R.id.again)).getText().toString();
		assertTrue(left, Integer.parseInt(left.replaceAll("\\D", "")) >= 57); // three ticks at most
	}

	// ------------------------------------------------------------------ log out

	@Test
	public void logoutWipesLocalDataStopsTheSocketAndOpensTheLoginScreen() throws Exception {
		// The socket must be connected first, so the test can see the logout close it.
		UserDo user = Backend.register("注销者", 1, 440000, 440300, BIRTH);
		Backend.inFront(MainActivity.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.await(() -> SocketManager.getInstance().getState() == SocketManager.SocketStat.CONNECTED);

		// Opens the tab behind rl_wode, taps logout and confirms. Afterwards F.user, the stored
		// user and that user's want record are all gone.
		click(main, R.id.rl_wode);
		click(main, R.id.tv_zhuxiao);
		dialogClick(R.id.ok);
		awaitStarted(LoginActivity.class);
		assertNull(F.user);
		assertNull(new UserDao(F.APPLICATION).getUser());
		assertNull(new UserWantDao(F.APPLICATION).getUserWant(user.getUid()));
		assertTrue(main.isFinishing());
		Backend.await(() -> SocketManager.getInstance().getState() != SocketManager.SocketStat.CONNECTED);
	}

	// ------------------------------------------------------------------ exit

	@Test
	public void backOnTheMainScreenShowsTheExitAdThenTheConfirmDialogAndEndsTheApp() throws Exception {
		Backend.register("退出者", 2, 440000, 440300, BIRTH);
		// A stored exit ad makes the first Back show the ad dialog instead of the plain confirm.
		PropertiesUtil.getInstance().setString(PropertiesUtil.SpKey.LOGOUT_AD,
				"[{\"id\":9,\"appName\":\"示例游戏\",\"tag\":2,\"linkUrl\":\"http://ads.example/game\"}]");
		Backend.inFront(MainActivity.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		TextView yes = ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes);
		assertEquals("退出并体验【示例游戏】", yes.getText().toString());
		// The yes button uses the main colour when pressed and black text otherwise.
		assertEquals(main.getColor(R.color.maincolor), yes.getTextColors().getColorForState(new int[] { android.R.attr.state_pressed }, 0));
		assertEquals(main.getColor(R.color.text_color_black), yes.getCurrentTextColor());
		ShadowDialog.getLatestDialog().dismiss();

		// the ad was shown once: now the plain confirm dialog
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(main.getString(R.string.exit_app), dialogText());
		// Confirming calls System.exit; exitStatus catches the call and returns its status, 0.
		assertEquals(0, exitStatus(() -> dialogClick(R.id.ok)));
	}

	// ------------------------------------------------------------------ screens nothing opens

	@Test
	public void registerActivityUploadsTheFaceSavesTheProfileAndOpensTheMainTabs() throws Exception {
		regions();
		// Mounted storage and the provider from hostScansMedia let the camera's output path be
		// created and resolved.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Backend.hostScansMedia();
		// the host hands over a new account, as RegisterRunnable gets it
		AccountDo account = JsonUtil.Json2T(UserService.getInstance().register().getResut().toString(), AccountDo.class);
		ActivityController<RegisterActivity> controller = Robolectric.buildActivity(RegisterActivity.class,
				new Intent(F.APPLICATION, RegisterActivity.class).putExtra(RegisterActivity.KEY_ACCOUNT, account)).setup();
		RegisterActivity reg = controller.get();

		// photo: camera, then the confirm screen
		click(reg, R.id.faceLayout);
		dialogClick(R.id.ok);
		// The camera intent is not one of the app's screens, so any started activity is taken. Its
		// output URI gets a real JPEG before the result is delivered.
		Intent camera = awaitStarted(null);
		writeJpeg(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(reg).receiveResult(camera, Activity.RESULT_OK, null);
		Intent confirm = awaitStarted(ChosePhotoActivity.class);
		ChosePhotoActivity chose = Robolectric.buildActivity(ChosePhotoActivity.class, confirm).setup().get();
		click(chose, R.id.ok);
		// The confirm screen's result code and intent are handed back to the registration screen
		// as the system would return them.
		shadowOf(reg).receiveResult(confirm, shadowOf(chose).getResultCode(), shadowOf(chose).getResultIntent());

		type(reg, R.id.name, "完整注册");
		click(reg, R.id.birth);
		pickDate();
		click(reg, R.id.locate);
		SetProvinceActivity province = Robolectric.buildActivity(SetProvinceActivity.class,
				awaitStarted(SetProvinceActivity.class)).setup().get();
		// The first entry of each list is picked. If SetCountryActivity is still open after one
		// pick, its list is picked again.
		pickFirst(province, R.id.province_list);
		SetCountryActivity country = Robolectric.buildActivity(SetCountryActivity.class,
				awaitStarted(SetCountryActivity.class)).setup().get();
		pickFirst(country, R.id.country_list);
		if (!country.isFinishing())
			pickFirst(country, R.id.country_list);
		// Pausing and resuming the registration screen matches what returning from the location
		// screens would do.
		controller.pause().resume();
		// Height and income each take the first item of their list dialog.
		click(reg, R.id.height);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		click(reg, R.id.income);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		click(reg, R.id.submit);

		// Submitting uploads the face and saves the profile. The server then holds the nick, a
		// /files/ face, and a positive district and height.
		awaitStarted(MainActivity.class);
		assertEquals("信息提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(account.getUid(), F.user.getUid());
		synchronized (BackendServer.state()) {
			State.User u = BackendServer.state().user(account.getUid());
			assertEquals("完整注册", u.profile.getString("nick"));
			assertTrue(u.profile.getString("face").contains("/files/"));
			assertTrue(u.profile.getInteger("district") > 0 && u.profile.getInteger("height") > 0);
		}
	}

	@Test
	public void newRegisterActivityCreatesTheAccountWithItsPhotoAndProfileAndOpensTheMainTabs() throws Exception {
		State.User u = newRegister(true);
		synchronized (BackendServer.state()) {
			assertEquals(F.user.getPassword(), u.password);
			assertEquals("新注册", u.profile.getString("nick"));
			assertEquals(Integer.valueOf(1), u.profile.getInteger("sex"));
			assertTrue(u.profile.getString("face").contains("/files/"));
		}
	}

	@Test
	public void newRegisterActivityWithoutAPhotoKeepsTheDefaultAvatar() throws Exception {
		// Without a photo the server keeps the default avatar path.
		State.User u = newRegister(false);
		synchronized (BackendServer.state()) {
			assertTrue(u.profile.getString("face").endsWith("/68/141016/1413456120952.png"));
		}
	}

	/** NewRegisterActivity filled in as a man, with or without a photo, up to the main tabs. */
	private static State.User newRegister(boolean photo) throws Exception {
		regions();
		NewRegisterActivity reg = Robolectric.buildActivity(NewRegisterActivity.class).setup().get();
		type(reg, R.id.et_nick, "新注册");
		click(reg, R.id.male);
		click(reg, R.id.tv_city);
		dialogClick(R.id.btn_pos);
		click(reg, R.id.tv_merit);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		if (photo)
			pickPhoto(reg);
		click(reg, R.id.regist_btn);
		// Before creating the account a confirm dialog repeats the chosen sex; its OK goes ahead.
		assertTrue(dialogText().startsWith("当前性别为男"));
		dialogClick(R.id.ok);
		assertTrue(awaitStarted(MainActivity.class).getBooleanExtra("reg", false));
		synchronized (BackendServer.state()) {
			return BackendServer.state().user(F.user.getUid());
		}
	}

	@Test
	public void changePasswordRefusesAShortOneThenTheNewOneLogsInAndTheOldOneNoLonger() throws Exception {
		UserDo user = Backend.register("改密者", 1, 440000, 440300, BIRTH);
		ChangePassWordActivity change = Robolectric.buildActivity(ChangePassWordActivity.class).setup().get();
		// abc12 has five characters and is refused by a dialog. abc123 is accepted, clears F.user
		// and opens the login screen with the uid filled in.
		type(change, R.id.password, "abc12");
		type(change, R.id.againpass, "abc12");
		click(change, R.id.more);
		assertEquals("新密码只能包含数字和字母，并且长度不少于6位",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg)).getText().toString());

		type(change, R.id.password, "abc123");
		type(change, R.id.againpass, "abc123");
		click(change, R.id.more);
		Intent back = awaitStarted(LoginActivity.class);
		assertNull(F.user);

		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, back).setup().get();
		assertEquals(user.getUid().toString(), ((TextView) login.findViewById(R.id.loginAccount)).getText().toString());
		signIn(login, user.getUid().toString(), user.getPassword());
		// The old password is now refused, and the new one signs in.
		Backend.await(() -> "账号或密码错误".equals(alert()));
		signIn(login, user.getUid().toString(), "abc123");
		awaitStarted(MainActivity.class);
		assertEquals(user.getUid(), F.user.getUid());
	}

	@Test
	public void mobileVerifyBindsThePhoneWithTheTextedCodeAndRefusesEmptyOrWrongCodes() throws Exception {
		UserDo user = Backend.register("验证者", 2, 440000, 440300, BIRTH);
		MobileVerifyActivity verify = Robolectric.buildActivity(MobileVerifyActivity.class).setup().get();
		type(verify, R.id.phone, "13800002020");
		click(verify, R.id.getcode);
		Backend.await(() -> verify.findViewById(R.id.second_layout).getVisibility() == View.VISIBLE);
		// The server's last SMS holds a six-digit code. Changing its first digit (1 becomes 2,
		// anything else becomes 1) gives a wrong code; for example 123456 becomes 223456.
		Matcher m = Pattern.compile("13800002020: 您的验证码是(\\d{6})").matcher(lastSms());
		assertTrue(m.find());
		String code = m.group(1);

		click(verify, R.id.post);
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		type(verify, R.id.vaild, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
		click(verify, R.id.post);
		awaitToast("验证码错误，请重试");

		type(verify, R.id.vaild, code);
		click(verify, R.id.post);
		// The right code binds the phone on the server, marks vPhone locally and finishes the
		// screen.
		awaitToast("手机号码认证成功");
		assertTrue(verify.isFinishing());
		assertTrue(new UserDao(F.APPLICATION).getUser().getVPhone());
		synchronized (BackendServer.state()) {
			assertEquals("13800002020", BackendServer.state().user(user.getUid()).profile.getString("phone"));
		}
	}

	// ------------------------------------------------------------------ helpers

	private static void serverNick(UserDo user, String nick) {
		// Writes the nick under the state's lock and bumps userSync; the auto-login test shows
		// this is enough for the next login to carry the change.
		synchronized (BackendServer.state()) {
			State.User u = BackendServer.state().user(user.getUid());
			u.profile.put("nick", nick);
			u.userSync++;
		}
	}

	private static void regions() {
		// Fills the local region table that the city dialogs read.
		new LocationDao(F.APPLICATION).initData(F.APPLICATION);
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void signIn(LoginActivity login, String account, String password) {
		type(login, R.id.loginAccount, account);
		type(login, R.id.loginPassword, password);
		click(login, R.id.login_btn);
	}

	/** The message of the latest android.app.AlertDialog (DialogUtil's alerts). */
	private static String alert() {
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Gives null when no alert is up or the latest one was dismissed, so an await keeps
		// waiting rather than matching an old message.
		return dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage().toString();
	}

	/** The text of the latest ConfirmDialog. */
	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A missing, hidden or non-text content view gives an empty string, so startsWith checks
		// fail until the dialog is up.
		View content = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.content);
		return content instanceof TextView ? ((TextView) content).getText().toString() : "";
	}

	private static void dialogClick(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// Idles the main looper so the work the click posted has run before the next step.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void awaitToast(String text) {
		Backend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next screen started (any, when cls is null), skipping others. */
	private static Intent awaitStarted(Class<?> cls) {
		Intent[] got = new Intent[1];
		Backend.await(() -> {
			Intent next = shadowOf(F.APPLICATION).getNextStartedActivity();
			// Intents that do not match are taken off the queue and dropped. With cls null the
			// first intent is taken and getComponent is not read, so implicit intents can be
			// caught.
			if (next != null && (cls == null || cls.getName().equals(next.getComponent().getClassName())))
				got[0] = next;
			return got[0] != null;
		});
		return got[0];
	}

	/** The date dialog's OK with its preset date. */
	private static void pickDate() {
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idles the looper so the date the dialog preset has reached the screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickFirst(Activity screen, int listId) {
		ListView list = (ListView) screen.findViewById(listId);
		// The item view for position 0 is built from the adapter, then the click goes through the
		// list as a tap would.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Avatar from the gallery ("相册"), cropped: the crop writes its JPEG to the screen's file. */
	private static void pickPhoto(Activity screen) throws Exception {
		click(screen, R.id.face);
		// The gallery result is a media URI. The crop request's output path gets the JPEG before
		// its result is delivered.
		dialogClick(R.id.cancle);
		Intent gallery = awaitStarted(null);
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = awaitStarted(null);
		writeJpeg(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
	}

	private static void writeJpeg(String path) throws Exception {
		// Parent directories are made first because the output path may not exist yet. A blank
		// 300x300 bitmap is saved as a JPEG at quality 90.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static String lastSms() {
		synchronized (BackendServer.state()) {
			List<String> sms = BackendServer.state().sms;
			// Empty when no SMS was sent, so regex and contains checks simply fail.
			return sms.isEmpty() ? "" : sms.get(sms.size() - 1);
		}
	}

	/** Runs the action and returns the status it ended the process with; fails if it did not. */
	@SuppressWarnings("removal")
	private static int exitStatus(Runnable action) {
		int[] status = { -1 };
		// A manager that allows everything except exit. System.exit records its code and throws
		// SecurityException, so the test JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit");
			}
		});
		try {
			action.run();
			// Reached only when the action returned without exiting. fail's AssertionError is not
			// a SecurityException, so it propagates.
			fail("the app did not end");
		} catch (SecurityException e) {
			// System.exit was called
		} finally {
			// The manager is removed in every case so later tests run without it.
			System.setSecurityManager(null);
		}
		return status[0];
	}
}
