/*
 * Drives the profile ("me") screens of the app under Robolectric against an in-process backend,
 * checking what the user sees, what the server records and what the local daos keep. The server's
 * state is shared by every test and is read or changed only while holding the lock on
 * BackendServer.state(). Helpers open screens, tap dialog buttons and act as the gallery, camera
 * and crop apps: they write a JPEG where each intent asked and hand the result back to the screen.
 * Each test signs in a fresh account, acts on a screen, waits with Backend.await for the
 * asynchronous result, then checks the server and local records.
 */
package com.elmerio.jiaoyou.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmerio.jiaoyou.Backend;
import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.dao.LocationDao;
import com.elmerio.jiaoyou.dao.UserPhotoDao;
import com.elmerio.jiaoyou.dao.UserWantDao;
import com.elmerio.jiaoyou.dao.domain.UserWantDo;
import com.elmerio.jiaoyou.runnable.AutoLoginRunnable;
import com.elmerio.jiaoyou.service.ComService;
import com.elmerio.jiaoyou.util.PropertiesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import standin.backend.BackendServer;
import standin.backend.State;

/** Jobs of the "me" tab, and the screens nothing in the tree opens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	/**
	 * A fixed birth time in milliseconds, passed to every registration so each account gets the
	 * same birth value.
	 */
	private static final long BIRTH_1990 = 631152000000L;

	/**
	 * Runs after each test. Clearing the update offer keeps a newer version offered by one test
	 * from reaching the next.
	 */
	@After
	public void settle() {
		Backend.settle();
		offer(null);
	}

	/**
	 * Starts the backend before any dao or screen is used, and clears any update offer so every
	 * update check starts with nothing to offer.
	 */
	@Before
	public void setUp() throws Exception {
		Backend.start();
		new LocationDao(F.APPLICATION).initData(F.APPLICATION); // the splash's first-run import
		Backend.inFront(MainActivity.class);
		offer(null);
	}

	/**
	 * Registers a new account and returns its uid as read from F.user, so the registration must
	 * leave that account signed in; a later call replaces it, which is how one test views another
	 * account's profile.
	 */
	static int signIn(String nick) throws Exception {
		Backend.register(nick, 1, 440000, 440300, BIRTH_1990);
		return F.user.getUid();
	}

	/**
	 * Returns the server-side record for uid; callers hold the lock on BackendServer.state() while
	 * they read or change it.
	 */
	static State.User server(int uid) {
		return BackendServer.state().user(uid);
	}

	/**
	 * Builds the main screen through create, start and resume, then switches to the me tab, whose
	 * fragment exists only once the pager has reached it.
	 */
	static MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rl_wode).performClick();
		// the pager scrolls smoothly: time passes and the screen draws a frame, as on a device
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Bitmap.createBitmap rejects a zero width or height, so this relies on setup having laid
		// out the decor view.
		View window = main.getWindow().getDecorView();
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		return main;
	}

	/**
	 * FragmentPagerAdapter tags the page at position 4 as "android:switcher:<pager id>:4"; the
	 * lookup returns null until that page has been created, which is why main() scrolls to it
	 * first.
	 */
	static Fragment meTab(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":4");
	}

	/**
	 * setup() takes the screen through create, start and resume, so its views are ready when it
	 * returns.
	 */
	static <T extends Activity> T open(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** A small JPEG, as the camera or the crop writes it. */
	static File picture(File file) throws Exception {
		// Creates the parent folders, so a target path the app chose works even when its folder
		// does not exist yet.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Returns the same file, so callers can hand its path on or empty it later.
		return file;
	}

	/** Taps a button of the dialog on top (the app's ConfirmDialog: ok / cancle). */
	static void tap(int id) {
		// Throws a NullPointerException if the dialog on top has no view with this id. Idling the
		// main looper runs the work the click posted before the test goes on.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the app's own toast dialog (BaseActivity.showToast). */
	static String tip() {
		// Reads the view the app uses for its own toast dialog, not an Android Toast; those are
		// read through ShadowToast instead.
		return tip(R.id.main_tips);
	}

	/** The text of a view in the dialog on top. */
	static String tip(int id) {
		TextView view = ShadowDialog.getLatestDialog().findViewById(id);
		// A missing view gives null rather than an exception, so a wait such as "x".equals(tip())
		// keeps polling until the dialog appears.
		return view == null ? null : view.getText().toString();
	}

	/** The crop answers as Android's does: the picture is written where the app asked. */
	private static File crop(ShadowActivity host) throws Exception {
		// Takes the next activity the host started for a result; the gallery or camera result
		// delivered just before must already have led the app to start the crop.
		Intent crop = host.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		File out = picture(new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		// The crop answers RESULT_OK with no data intent, so the app has to read the picture from
		// the output path it passed.
		host.receiveResult(crop, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		return out;
	}

	/** "相册" in the app's picture prompt; the gallery hands back a picture, then the crop. */
	static File fromGallery(Activity host) throws Exception {
		// Per the prompt's layout, the cancle button is the gallery choice; it starts an
		// ACTION_PICK that this method answers.
		tap(R.id.cancle);
		ShadowActivity shadow = shadowOf(host);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = picture(new File(F.APPLICATION.getCacheDir(), "gallery.jpg"));
		// The gallery answers with a file Uri in the cache folder. The returned file is the
		// cropped output, not this one, so a test can change what gets uploaded.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		return crop(shadow);
	}

	/** "拍照" in the app's picture prompt; the camera writes where it was told, then the crop. */
	private static File fromCamera(Activity host) throws Exception {
		// The camera answers with no data intent; the app must find the picture at the
		// EXTRA_OUTPUT path it gave the camera.
		Backend.hostScansMedia();
		tap(R.id.ok);
		ShadowActivity shadow = shadowOf(host);
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		return crop(shadow);
	}

	/** "拍照" in the app's picture prompt, and the user backs out of the camera: nothing is cropped. */
	static void cancelCamera(Activity host) {
		// Unlike fromGallery, the ok button is the camera choice.
		Backend.hostScansMedia();
		tap(R.id.ok);
		ShadowActivity shadow = shadowOf(host);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// After a cancelled camera no crop may be started, so the next started activity must be
		// null.
		assertNull(shadow.getNextStartedActivityForResult());
	}

	/**
	 * Returns 0 for an empty ImageView, otherwise the resource id the drawable came from. A
	 * drawable built from a bitmap rather than a resource gives -1, which is how the camera test
	 * sees the cropped picture.
	 */
	private static int drawn(View view) {
		Drawable drawable = ((ImageView) view).getDrawable();
		return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
	}

	/**
	 * Sets the membership bits 1 and 2 together (value 3) on the server, then expects exactly the
	 * vip and month icons in their pressed state while the coins and svip icons stay unpressed.
	 */
	@Test
	public void meTabShowsTheAccountWithItsMembershipAndProofsAndOpensItsScreens() throws Exception {
		int uid = signIn("主页用户");
		synchronized (BackendServer.state()) {
			State.User u = server(uid);
			u.vip = 1 | 2; // VIP and month membership
			u.profile.put("vVId", 3);
			u.profile.put("vPhone", true);
			u.profile.put("face", Backend.start().url() + "/ads/icon.png");
			u.userSync++;
		}
		new AutoLoginRunnable(F.user, null, null).run(); // the start-up sync of the stored account
		MainActivity main = main();
		View me = meTab(main).getView();

		assertEquals("主页用户", ((TextView) main.findViewById(R.id.title_name)).getText().toString());
		assertEquals("ID:" + uid, ((TextView) me.findViewById(R.id.tv_id)).getText().toString());
		// The face is fetched from the given URL in the background, so the test waits until the
		// avatar is no longer the default one.
		Backend.await(() -> drawn(me.findViewById(R.id.iv_heard_face)) != R.drawable.default_avatar);
		assertEquals(R.drawable.fw_vip_p, drawn(me.findViewById(R.id.iv_vip)));
		assertEquals(R.drawable.fw_love_p, drawn(me.findViewById(R.id.iv_baoyue)));
		assertEquals(R.drawable.fw_couins_n, drawn(me.findViewById(R.id.iv_coins)));
		assertEquals(R.drawable.fw_svip_n, drawn(me.findViewById(R.id.iv_svip)));
		assertEquals(R.drawable.aut_vid_p, drawn(me.findViewById(R.id.iv_id)));
		assertEquals(R.drawable.aut_phone_p, drawn(me.findViewById(R.id.iv_phone)));
		assertNotEquals(R.drawable.aut_car_p, drawn(me.findViewById(R.id.iv_car)));

		// rows and screens are parallel arrays of 13 entries each: clicking rows[i] must start
		// screens[i]. getNextStartedActivity consumes each intent, so every pass checks only what
		// its own click started.
		int[] rows = { R.id.tv_xiangce, R.id.tv_ziliao, R.id.tv_zhengyoutiaojian, R.id.tv_yijianfankui,
				R.id.tv_shuikanguowo, R.id.tv_qiubohongzha, R.id.tv_xiangqinshuy, R.id.tv_huhuandianhua,
				R.id.tv_baoyue, R.id.tv_goumaijindou, R.id.tv_jiaoyoutequan, R.id.tv_svip, R.id.layout_ad };
		Class<?>[] screens = { PersonalPhotoActivity.class, PersonalEditActivity.class, PersonalWantActivity.class,
				ReportActivity.class, LookmeVipActivity.class, QiuBoActivity.class, Tab5LoveActivity.class,
				ExchangePhoneActivity.class, BuyMonthActivity.class, BuyCoinActivity.class, BuyVipActivity.class,
				BuySvipActivity.class, com.elmerio.jiaoyou.advert.NewRecommendAppActivity.class };
		for (int i = 0; i < rows.length; i++) {
			me.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/**
	 * Covers two uploads: one accepted, and one refused after the server's session key changes so
	 * the client's key no longer matches.
	 */
	@Test
	public void faceFromTheCameraIsShownAtOnceUploadedAndAFailedUploadSaysSo() throws Exception {
		int uid = signIn("换头像");
		MainActivity main = main();
		ImageView face = meTab(main).getView().findViewById(R.id.iv_heard_face);
		face.performClick();
		fromCamera(main);
		// -1 means the view shows a bitmap rather than a resource, that is the cropped picture,
		// even though the upload has not ended.
		assertEquals(-1, drawn(face)); // the cropped picture, before the upload ends
		Backend.await(() -> "上传成功！审核中".equals(ShadowToast.getTextOfLatestToast()));
		String url;
		synchronized (BackendServer.state()) {
			url = server(uid).profile.getString("face");
			assertTrue(server(uid).ownFace);
		}
		assertTrue(url, url.contains("/files/"));
		// The client stores the same URL the server saved, so the face needs no second fetch.
		assertEquals(url, F.user.getFace());

		synchronized (BackendServer.state()) {
			server(uid).skey = "elsewhere"; // the session ended on the server
		}
		face.performClick();
		fromGallery(main);
		Backend.await(() -> ShadowToast.showedToast("上传失败")); // the stale session may be reported after it
		synchronized (BackendServer.state()) {
			// A refused upload must leave the server's face URL as it was after the first upload.
			assertEquals(url, server(uid).profile.getString("face"));
		}
	}

	/**
	 * The first attempt truncates the cropped file to zero bytes after picking, so an empty upload
	 * is sent and refused. The second picks a new picture through the small face view.
	 */
	@Test
	public void perfectFaceScreenUploadsThePickedFaceAndSaysWhenTheUploadFails() throws Exception {
		int uid = signIn("完善头像");
		PerfectFaceActivity screen = open(PerfectFaceActivity.class);
		screen.findViewById(R.id.big_face).performClick();
		File picked = fromGallery(screen);
		new FileOutputStream(picked).close(); // the picture is gone before it is sent: the stand-in gets nothing
		screen.findViewById(R.id.btn).performClick();
		Backend.await(() -> "上传失败".equals(tip()));

		screen.findViewById(R.id.face).performClick();
		fromGallery(screen);
		screen.findViewById(R.id.btn).performClick();
		Backend.await(() -> "上传成功！审核中".equals(tip()));
		synchronized (BackendServer.state()) {
			assertTrue(server(uid).profile.getString("face").contains("/files/"));
		}
		// The screen closes itself after a short delay, so a second of simulated time passes
		// before the check.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(screen.isFinishing());
	}

	/** The add tile of the album (the cell after the photos): a picture from the gallery. */
	private static void addPhoto(PersonalPhotoActivity album) throws Exception {
		GridView grid = album.findViewById(R.id.photos);
		int last = grid.getAdapter().getCount() - 1;
		grid.performItemClick(null, last, last);
		fromGallery(album);
	}

	@Test
	public void albumAddsAnUploadedPhotoAndSaysWhenTheUploadFails() throws Exception {
		int uid = signIn("相册");
		PersonalPhotoActivity album = open(PersonalPhotoActivity.class);
		GridView grid = album.findViewById(R.id.photos);
		addPhoto(album);
		Backend.await(() -> new UserPhotoDao(F.APPLICATION).getUserPhotos(uid).size() == 1);
		// One photo plus the add tile gives 2 cells.
		assertEquals(2, grid.getAdapter().getCount());
		String url = new UserPhotoDao(F.APPLICATION).getUserPhotos(uid).get(0).getPhoto();
		synchronized (BackendServer.state()) {
			assertEquals(1, server(uid).photos.size());
			assertEquals(url, server(uid).photos.get(0).getString("photo"));
		}

		synchronized (BackendServer.state()) {
			server(uid).skey = "elsewhere";
		}
		addPhoto(album);
		Backend.await(() -> "照片上传失败".equals(tip()));
		// After a refused upload the grid still shows 2 cells, and the local dao still holds one
		// photo.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(1, new UserPhotoDao(F.APPLICATION).getUserPhotos(uid).size());
	}

	/**
	 * Calls the long-press listener directly on cell 0, then taps position 1, which with one photo
	 * is the add tile, and backs out of the camera.
	 */
	@Test
	public void albumLongPressTogglesDeleteModeAndACancelledCameraAddsNothing() throws Exception {
		signIn("长按相册");
		PersonalPhotoActivity album = open(PersonalPhotoActivity.class);
		GridView grid = album.findViewById(R.id.photos);
		addPhoto(album);
		Backend.await(() -> grid.getAdapter().getCount() == 2);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0); // as a long press does
		assertEquals(View.VISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete).getVisibility());

		grid.performItemClick(null, 1, 1);
		cancelCamera(album);
	}

	/**
	 * With two photos the grid holds 3 cells. Deleting one must drop it on the server and locally,
	 * giving 2 cells. Then the server's list is emptied, so the next delete is refused and the
	 * grid keeps its 2 cells.
	 */
	@Test
	public void albumDeletesAPhotoOnTheServerAndLocallyAndSaysWhenItFails() throws Exception {
		int uid = signIn("删照片");
		PersonalPhotoActivity album = open(PersonalPhotoActivity.class);
		GridView grid = album.findViewById(R.id.photos);
		addPhoto(album);
		Backend.await(() -> grid.getAdapter().getCount() == 2);
		addPhoto(album);
		Backend.await(() -> new UserPhotoDao(F.APPLICATION).getUserPhotos(uid).size() == 2);
		album.findViewById(R.id.more).performClick(); // 删除
		View first = grid.getAdapter().getView(0, null, grid);
		assertEquals(View.VISIBLE, first.findViewById(R.id.delete).getVisibility());
		first.findViewById(R.id.delete).performClick();
		Backend.await(() -> grid.getAdapter().getCount() == 2);
		assertEquals(1, new UserPhotoDao(F.APPLICATION).getUserPhotos(uid).size());
		synchronized (BackendServer.state()) {
			assertEquals(1, server(uid).photos.size());
			server(uid).photos.clear(); // deleted from another device meanwhile
		}
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.delete).performClick();
		Backend.await(() -> "删除失败,请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, grid.getAdapter().getCount());
	}

	/** Picks the item at position in the app's ChoseItemDialog. */
	private static void choose(int position) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Breaks one field at a time while the others stay valid, so each message matches exactly one
	 * rule. The server's city is changed beforehand, and keeping it after the save shows that only
	 * edited fields were sent. A second account then opens the first one's profile to see the
	 * edits.
	 */
	@Test
	public void editedProfileSendsOnlyTheChangesAndOthersSeeThem() throws Exception {
		int uid = signIn("编辑前");
		synchronized (BackendServer.state()) {
			server(uid).profile.put("city", 440100); // changed elsewhere; this screen leaves it alone
		}
		PersonalEditActivity edit = open(PersonalEditActivity.class);
		edit.findViewById(R.id.height).performClick();
		choose(30); // 175cm
		assertEquals("175cm", ((TextView) edit.findViewById(R.id.height)).getText().toString());
		type(edit, R.id.name, "新名字");
		type(edit, R.id.qq, "12345");
		edit.findViewById(R.id.submit).performClick();
		assertEquals("请输入正确的QQ账号", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.qq, "123456");
		type(edit, R.id.wechat, "abc");
		edit.findViewById(R.id.submit).performClick();
		assertEquals("请输入正确的微信账号", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.wechat, "abcd");
		type(edit, R.id.name, "新");
		edit.findViewById(R.id.submit).performClick();
		assertEquals("姓名4-10字符~", tip());
		type(edit, R.id.name, "新名字");
		type(edit, R.id.summary, "喜欢旅行");

		edit.findViewById(R.id.back).performClick();
		// Leaving with unsaved edits asks first and keeps the screen open until a button is
		// tapped.
		assertEquals("您编辑的信息尚未保存，是否选择继续离开？", tip(R.id.content));
		assertFalse(edit.isFinishing());
		tap(R.id.ok); // 保存
		Backend.await(() -> "信息提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(edit.isFinishing());
		synchronized (BackendServer.state()) {
			State.User u = server(uid);
			assertEquals("新名字", u.profile.getString("nick"));
			assertEquals(175, (int) u.profile.getInteger("height"));
			assertEquals("123456", u.profile.getString("qq"));
			assertEquals("abcd", u.profile.getString("wechat"));
			assertEquals("喜欢旅行", u.profile.getString("summary"));
			assertEquals(440100, (int) u.profile.getInteger("city"));
		}
		assertEquals("新名字", F.user.getNick());

		// Registering again replaces the signed-in account, so the profile below is seen by
		// someone else.
		signIn("来访者");
		PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class,
				new Intent().putExtra(PersonalInfoActivity.KEY_UID, uid)).setup().get();
		TextView nick = profile.findViewById(R.id.tv_info_title);
		Backend.await(() -> "新名字".equals(nick.getText().toString()));
		assertEquals("175cm", ((TextView) profile.findViewById(R.id.height)).getText().toString());
	}

	/**
	 * Age items 4 and 12 give 22 and 30. Education item 2 is stored on the server as minEdu 3, so
	 * the stored code is the list position plus one.
	 */
	@Test
	public void partnerPreferencesAreSavedAndShownWhenReopenedAndOnMyProfile() throws Exception {
		int uid = signIn("征友");
		PersonalWantActivity want = open(PersonalWantActivity.class);
		want.findViewById(R.id.want_min_age).performClick();
		choose(4); // 22岁
		want.findViewById(R.id.want_max_age).performClick();
		choose(12); // 30岁
		want.findViewById(R.id.want_edu).performClick();
		choose(2); // 本科
		want.findViewById(R.id.submit).performClick();
		Backend.await(() -> "信息提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(want.isFinishing());
		synchronized (BackendServer.state()) {
			assertEquals(22, (int) server(uid).want.getInteger("minAge"));
			assertEquals(3, (int) server(uid).want.getInteger("minEdu"));
		}

		// A fresh screen must read the saved choices back and show the same labels.
		PersonalWantActivity again = open(PersonalWantActivity.class);
		assertEquals("22岁", ((TextView) again.findViewById(R.id.want_min_age)).getText().toString());
		assertEquals("30岁", ((TextView) again.findViewById(R.id.want_max_age)).getText().toString());
		assertEquals("本科", ((TextView) again.findViewById(R.id.want_edu)).getText().toString());

		PersonalInfoActivity mine = Robolectric.buildActivity(PersonalInfoActivity.class,
				new Intent().putExtra(PersonalInfoActivity.KEY_UID, uid)).setup().get();
		TextView age = mine.findViewById(R.id.personals_age);
		// Both ages are shown joined as one range on the profile.
		Backend.await(() -> "22-30岁".equals(age.getText().toString()));
		assertEquals("本科", ((TextView) mine.findViewById(R.id.personals_education)).getText().toString());
	}

	/** What the stand-in's checkUpdate offers: a version newer than the installed one, or nothing. */
	private static void offer(State.Update update) {
		synchronized (BackendServer.state()) {
			BackendServer.state().update = update;
		}
	}

	private static State.Update newer(String url) throws Exception {
		State.Update update = new State.Update();
		// Adds one to the installed versionCode, so the offer is always newer than the running
		// app.
		update.code = F.APPLICATION.getPackageManager().getPackageInfo(F.APPLICATION.getPackageName(), 0).versionCode + 1;
		update.tip = "修复了一些问题";
		update.url = url;
		return update;
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Checks that the next started screen is the expected class, then builds it from that same
	 * intent so it receives the extras the caller set.
	 */
	private static <T extends Activity> T follow(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/**
	 * Sends an id card first, then edu, house and car proofs through the parallel arrays items,
	 * kinds and titles, where index i of each belongs together. Finally the client's own session
	 * key is changed, so the server refuses the last upload.
	 */
	@Test
	public void verificationMenuSendsTheIdCardAndTheOtherProofs() throws Exception {
		int uid = signIn("认证");
		MainActivity main = main();
		View me = meTab(main).getView();
		me.findViewById(R.id.tv_renzheng).performClick();
		tap(R.id.v_idcard);
		PostIdcardActivity idcard = follow(main, PostIdcardActivity.class);
		idcard.findViewById(R.id.image).performClick();
		fromGallery(idcard);
		idcard.findViewById(R.id.submit).performClick();
		Backend.await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(idcard.isFinishing());
		synchronized (BackendServer.state()) {
			assertTrue(server(uid).proofs.get("idcard").contains("/files/"));
			// After sending, the server sets vVId to 1, the waiting state, not the verified state
			// 3 used by the me tab test.
			assertEquals(1, (int) server(uid).profile.getInteger("vVId")); // waits for review
		}

		int[] items = { R.id.v_edu, R.id.v_house, R.id.v_car };
		String[] kinds = { "edu", "house", "car" };
		String[] titles = { "学历认证", "房产认证", "车产认证" };
		for (int i = 0; i < items.length; i++) {
			me.findViewById(R.id.tv_renzheng).performClick();
			tap(items[i]);
			PostAutActivity proof = follow(main, PostAutActivity.class);
			assertEquals(titles[i], text(proof.getWindow().getDecorView(), R.id.title_name));
			proof.findViewById(R.id.aut_add_photo).performClick();
			fromGallery(proof);
			Backend.await(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
			String kind = kinds[i];
			synchronized (BackendServer.state()) {
				assertTrue(server(uid).proofs.get(kind).contains("/files/"));
			}
			// Each proof screen closes after a delay, so 1.5 seconds of simulated time pass before
			// checking.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			assertTrue(proof.isFinishing());
			// Resetting toasts keeps the next pass from matching the previous "上传成功".
			ShadowToast.reset();
		}

		// an upload the server refuses (the session ran out): the screen stays, the dialog closed
		F.user.setSkey("expired");
		me.findViewById(R.id.tv_renzheng).performClick();
		tap(R.id.v_car);
		PostAutActivity proof = follow(main, PostAutActivity.class);
		proof.findViewById(R.id.aut_add_photo).performClick();
		fromGallery(proof);
		// Taken right after the pick, so this is the dialog shown while the upload runs; it must
		// be closed once the failure is reported.
		Dialog loading = ShadowDialog.getLatestDialog();
		Backend.await(() -> "请求失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading.isShowing());
		assertFalse(proof.isFinishing());
	}

	@Test
	public void feedbackIsStoredByTheServerAndAnEmptyOneIsRefused() throws Exception {
		int uid = signIn("反馈");
		ReportActivity report = open(ReportActivity.class);
		report.findViewById(R.id.submit).performClick();
		assertEquals("真的没有什么话对我说么~", tip());
		((EditText) report.findViewById(R.id.content)).setText("希望多些同城活动");
		report.findViewById(R.id.submit).performClick();
		Backend.await(() -> "信息提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(report.isFinishing());
		synchronized (BackendServer.state()) {
			com.alibaba.fastjson.JSONObject last = BackendServer.state().reports.get(BackendServer.state().reports.size() - 1);
			assertEquals(uid, (int) last.getInteger("uid"));
			assertTrue(last.getString("content").endsWith("希望多些同城活动"));
		}
	}

	/**
	 * Removing the stored CheckUpdate entry lets the first check run, because a later check on the
	 * same day asks nothing. The installer file must be byte for byte the package put on the
	 * server.
	 */
	@Test
	public void updateCheckFromTheMeTabDownloadsANewerVersionForTheInstallerAtMostOnceADay() throws Exception {
		signIn("检查更新");
		PropertiesUtil.getInstance().remove(PropertiesUtil.SpKey.CheckUpdate);
		MainActivity main = main();
		View check = meTab(main).getView().findViewById(R.id.tv_banbengengxin);
		check.performClick();
		Backend.await(() -> "当前已是最新版本！".equals(ShadowToast.getTextOfLatestToast()));

		File apk = new File(F.APPLICATION.getCacheDir(), "new.apk");
		Files.write(apk.toPath(), "新版本的安装包".getBytes(StandardCharsets.UTF_8));
		// Uploads the package to the server and offers its returned URL as a newer version.
		offer(newer(ComService.getInstance().updateBinaryFile(apk).getResut().toString()));
		check.performClick();
		Backend.await(() -> "修复了一些问题".equals(tip(R.id.content)));
		tap(R.id.ok); // 更新
		Backend.await(() -> "下载完成".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 安装
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Comparing bytes proves the installer receives the downloaded file and not some other
		// one.
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		int shown = ShadowDialog.getShownDialogs().size();
		check.performClick(); // the same day: nothing is asked
		// The sleep gives a background check time to finish before idling, so a dialog it might
		// show would be counted.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	/**
	 * The second offer points at a file the server may not hold; only the prompt with the tip is
	 * checked, and nothing is downloaded.
	 */
	@Test
	public void versionScreenShowsTheVersionAndChecksForAnUpdate() throws Exception {
		signIn("版本");
		VersonInfoActivity version = open(VersonInfoActivity.class);
		assertEquals("当前版本 V1.0.1", text(version.getWindow().getDecorView(), R.id.verson_level));
		version.findViewById(R.id.check_update).performClick();
		Backend.await(() -> "当前版本已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		offer(newer(Backend.start().url() + "/files/none.apk"));
		version.findViewById(R.id.check_update).performClick();
		Backend.await(() -> "修复了一些问题".equals(tip(R.id.content)));
	}

	/** The face tapped on a me screen: a picture from the gallery is uploaded and waits for review. */
	private static void uploadsTheFace(Activity tab, int uid) throws Exception {
		tab.findViewById(R.id.face).performClick();
		fromGallery(tab);
		Backend.await(() -> "上传成功！审核中".equals(tip()));
		synchronized (BackendServer.state()) {
			assertTrue(server(uid).profile.getString("face").contains("/files/"));
		}
	}

	/**
	 * A month membership of 2 set on the server must make the vip2 mark visible after the screen
	 * refreshes.
	 */
	@Test
	public void olderMeTabShowsTheAccountRefreshesItsMembershipAndUploadsTheFace() throws Exception {
		int uid = signIn("旧我的");
		synchronized (BackendServer.state()) {
			server(uid).vip = 2; // a month membership, bought elsewhere
		}
		Tab4MeActivity tab = open(Tab4MeActivity.class);
		assertEquals("旧我的", text(tab.getWindow().getDecorView(), R.id.name));
		Backend.await(() -> tab.findViewById(R.id.vip2).getVisibility() == View.VISIBLE);
		tab.findViewById(R.id.fun1).performClick();
		assertEquals(PersonalEditActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		uploadsTheFace(tab, uid);
	}

	/**
	 * An SVIP value of 8 must make the vip4 mark visible. nophoto is visible because this account
	 * has no face yet.
	 */
	@Test
	public void promotionMeTabShowsTheAccountRefreshesItsMembershipAndUploadsTheFace() throws Exception {
		int uid = signIn("推广我的");
		synchronized (BackendServer.state()) {
			server(uid).vip = 8; // SVIP, bought elsewhere
		}
		TGMeActivity tab = open(TGMeActivity.class);
		assertEquals("推广我的", text(tab.getWindow().getDecorView(), R.id.name));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.nophoto).getVisibility());
		Backend.await(() -> tab.findViewById(R.id.vip4).getVisibility() == View.VISIBLE);
		tab.findViewById(R.id.rl3).performClick();
		assertEquals(PersonalWantActivity.class.getName(), shadowOf(tab).getNextStartedActivity().getComponent().getClassName());
		uploadsTheFace(tab, uid);
	}

	/**
	 * A wish with a non-zero province is shown. Once it is saved with province 0, pausing and
	 * resuming makes the screen read the local wish again and hide that row.
	 */
	@Test
	public void promotionMeTabHidesAClearedWishAndCancelledCamerasCropNothing() throws Exception {
		int uid = signIn("改条件");
		UserWantDo want = new UserWantDo();
		want.setUid(uid);
		want.setProvince(440000);
		new UserWantDao(F.APPLICATION).addUserWant(want);
		ActivityController<TGMeActivity> controller = Robolectric.buildActivity(TGMeActivity.class).setup();
		View place = controller.get().findViewById(R.id.want1);
		assertEquals(View.VISIBLE, place.getVisibility());
		want.setProvince(0); // cleared on the wish screen
		new UserWantDao(F.APPLICATION).addUserWant(want);
		controller.pause().resume();
		assertEquals(View.GONE, place.getVisibility());

		// Backing out of the camera must start no crop, both on this screen and on a proof screen
		// opened directly.
		controller.get().findViewById(R.id.face).performClick();
		cancelCamera(controller.get());
		PostAutActivity proof = open(PostAutActivity.class);
		proof.findViewById(R.id.aut_add_photo).performClick();
		cancelCamera(proof);
	}

	/**
	 * Needs no sign-in: the screen shows a fixed notice.
	 */
	@Test
	public void testScreenShowsItsNotice() throws Exception {
		TestActivity screen = open(TestActivity.class);
		assertTrue(text(screen.getWindow().getDecorView(), R.id.text).contains("天下客户端第1版正式上线"));
	}
}
