package com.elmerio.jiaoyou.activity;

import static com.elmerio.jiaoyou.activity.ProfileJobsTest.cancelCamera;
import static com.elmerio.jiaoyou.activity.ProfileJobsTest.fromGallery;
import static com.elmerio.jiaoyou.activity.ProfileJobsTest.main;
import static com.elmerio.jiaoyou.activity.ProfileJobsTest.meTab;
import static com.elmerio.jiaoyou.activity.ProfileJobsTest.open;
import static com.elmerio.jiaoyou.activity.ProfileJobsTest.server;
import static com.elmerio.jiaoyou.activity.ProfileJobsTest.signIn;
import static com.elmerio.jiaoyou.activity.ProfileJobsTest.tap;
import static com.elmerio.jiaoyou.activity.ProfileJobsTest.tip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elmerio.jiaoyou.Backend;
import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.dao.LocationDao;
import com.elmerio.jiaoyou.dao.UserWantDao;
import com.elmerio.jiaoyou.dao.domain.UserWantDo;
import com.elmerio.jiaoyou.service.ComService;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import standin.backend.BackendServer;
import standin.backend.State;

/** Jobs of the "me" tab, J50 to J52, and the screens nothing in the tree opens (jobs.md D and H). */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobs2Test {

	@Before
	public void setUp() throws Exception {
		Backend.start();
		new LocationDao(F.APPLICATION).initData(F.APPLICATION);
		Backend.inFront(MainActivity.class);
		offer(null);
	}

	@After
	public void tearDown() {
		Backend.settle();
		offer(null);
	}

	/** What the stand-in's checkUpdate offers: a version newer than the installed one, or nothing. */
	private static void offer(State.Update update) {
		synchronized (BackendServer.state()) {
			BackendServer.state().update = update;
		}
	}

	private static State.Update newer(String url) throws Exception {
		State.Update update = new State.Update();
		update.code = F.APPLICATION.getPackageManager().getPackageInfo(F.APPLICATION.getPackageName(), 0).versionCode + 1;
		update.tip = "修复了一些问题";
		update.url = url;
		return update;
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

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
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
			assertTrue(proof.isFinishing());
			ShadowToast.reset();
		}

		// an upload the server refuses (the session ran out): the screen stays, the dialog closed
		F.user.setSkey("expired");
		me.findViewById(R.id.tv_renzheng).performClick();
		tap(R.id.v_car);
		PostAutActivity proof = follow(main, PostAutActivity.class);
		proof.findViewById(R.id.aut_add_photo).performClick();
		fromGallery(proof);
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
		assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(new File(install.getData().getPath()).toPath()));

		int shown = ShadowDialog.getShownDialogs().size();
		check.performClick(); // the same day: nothing is asked
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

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
		tab.findViewById(R.id.face).performClick();
		fromGallery(tab);
		Backend.await(() -> "上传成功！审核中".equals(tip()));
		synchronized (BackendServer.state()) {
			assertTrue(server(uid).profile.getString("face").contains("/files/"));
		}
	}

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
		tab.findViewById(R.id.face).performClick();
		fromGallery(tab);
		Backend.await(() -> "上传成功！审核中".equals(tip()));
		synchronized (BackendServer.state()) {
			assertTrue(server(uid).profile.getString("face").contains("/files/"));
		}
	}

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

		controller.get().findViewById(R.id.face).performClick();
		cancelCamera(controller.get());
		PostAutActivity proof = open(PostAutActivity.class);
		proof.findViewById(R.id.aut_add_photo).performClick();
		cancelCamera(proof);
	}

	@Test
	public void testScreenShowsItsNotice() throws Exception {
		TestActivity screen = open(TestActivity.class);
		assertTrue(text(screen.getWindow().getDecorView(), R.id.text).contains("天下客户端第1版正式上线"));
	}
}
