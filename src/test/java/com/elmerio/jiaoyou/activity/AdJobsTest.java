package com.elmerio.jiaoyou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elmerio.jiaoyou.Backend;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.advert.AdvertEnum;
import com.elmerio.jiaoyou.advert.DownloadService;
import com.elmerio.jiaoyou.advert.NewRecommendAppActivity;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.advert.dao.TypeAdvertsDo;
import com.elmerio.jiaoyou.advert.handller.GetCouponHandler;
import com.elmerio.jiaoyou.advert.runnable.GetAdCouponRunnable;
import com.elmerio.jiaoyou.advert.util.AdvertUtil;
import com.elmerio.jiaoyou.dao.ChatDao;
import com.elmerio.jiaoyou.dao.domain.ChatDo;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil.SpKey;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import standin.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

	private static final long BIRTH = 631152000000L;
	private static final String APK = "application/vnd.android.package-archive";

	private PropertiesUtil prop;
	private String plainAds;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Backend.inFront(MainActivity.class);
		// the host's part: Android gives every device an id
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		synchronized (BackendServer.state()) {
			BackendServer.state().adRecords.clear();
		}
		DownloadService.download.clear();
		prop = PropertiesUtil.getInstance();
		prop.setString(SpKey.FEED_AD, "");
		prop.setString(SpKey.LOGOUT_AD, "");
		prop.setString(SpKey.POPUP_AD, "");
		prop.setBoolean(SpKey.isFirstIn, false);
	}

	/** The stored ads outlive a test (static instances): leave the stand-in's plain ones for the next. */
	@After
	public void tearDown() {
		Backend.settle();
		if (plainAds != null)
			prop.setString(SpKey.newAdlistData, plainAds);
		AdvertUtil.dstoryInstance();
		prop.setString(SpKey.LOGOUT_AD, "");
		prop.setString(SpKey.POPUP_AD, "");
	}

	/** A first launch: the splash fetches the ad configuration and stores it; the next start reads it. */
	private void fetchAds() {
		prop.remove(SpKey.newAdlistData);
		Robolectric.buildActivity(StartActivity.class).setup();
		Backend.await(() -> prop.getString(SpKey.newAdlistData, "").length() > 0);
		plainAds = prop.getString(SpKey.newAdlistData, "");
		AdvertUtil.dstoryInstance();
	}

	/** Changes the stored ad configuration as the ad server could have sent it (its stand-in's ads are all web pages). */
	private void editAds(Consumer<List<TypeAdvertsDo>> edit) {
		List<TypeAdvertsDo> types = JsonUtil.Json2List(prop.getString(SpKey.newAdlistData, ""), TypeAdvertsDo.class);
		edit.accept(types);
		prop.setString(SpKey.newAdlistData, JsonUtil.Object2Json(types));
		AdvertUtil.dstoryInstance();
	}

	/** The ad with this id is offered as a download (tag 1) rather than a web page (tag 2). */
	private void asDownload(int id) {
		editAds(types -> {
			for (TypeAdvertsDo t : types)
				for (AdvertsDo ad : t.getAdverts())
					if (ad.getId() == id)
						ad.setTag(1);
		});
	}

	private static boolean recorded(String kind, String key, String value) {
		synchronized (BackendServer.state()) {
			for (JSONObject r : BackendServer.state().adRecords)
				if (kind.equals(r.getString("kind")) && value.equals(r.getString(key)))
					return true;
		}
		return false;
	}

	/** The downloaded file handed to Android's installer. */
	private static void awaitInstaller(Activity from) {
		Intent[] found = new Intent[1];
		Backend.await(() -> {
			for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;)
				if (Intent.ACTION_VIEW.equals(i.getAction()) && APK.equals(i.getType()))
					found[0] = i;
			return found[0] != null;
		});
		assertTrue(new File(found[0].getData().getPath()).length() > 0);
	}

	private static Intent nextStarted(Activity from, Class<?> cls) {
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
				return i;
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	private static String clipboard() {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = cm.getPrimaryClip();
		return clip == null ? null : String.valueOf(clip.getItemAt(0).getText());
	}

	private static void setClipboard(String text) {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	private static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
	}

	@Test
	public void theSplashShowsTheStoredScreenAdAndATapDownloadsItForTheInstaller() {
		fetchAds();
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		View ad = splash.findViewById(R.id.image_special);
		assertEquals(View.VISIBLE, ad.getVisibility());
		Backend.await(() -> recorded("expose", "advertSet", "[1]"));

		ad.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = nextStarted(splash, LoginActivity.class);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		awaitInstaller(login);
		Backend.await(() -> recorded("download", "advertId", "1"));
	}

	@Test
	public void promotedAppsOpenWebAdsDownloadOthersAndBackShowsThePopupAd() throws Exception {
		Backend.register("精彩", 1, 440000, 440300, BIRTH);
		fetchAds();
		asDownload(3);
		// the banner ad is also offered in the message list
		editAds(types -> {
			TypeAdvertsDo message = new TypeAdvertsDo();
			message.setType(AdvertEnum.MESSAGE.type);
			message.setAdverts(types.get(1).getAdverts());
			types.add(message);
		});
		MainActivity main = startMain();

		// from the message list: the web ad opens in the app
		main.findViewById(R.id.rl_ad).performClick();
		AppListActivity appList = Robolectric
				.buildActivity(AppListActivity.class, nextStarted(main, AppListActivity.class)).setup().get();
		ListView messageAds = (ListView) appList.findViewById(R.id.list);
		messageAds.getAdapter().getView(0, null, messageAds).findViewById(R.id.install).performClick();
		assertEquals(Backend.start().url() + "/ads/page.html", nextStarted(appList, WebViewActivity.class).getStringExtra("url"));

		// from the me tab
		main.findViewById(R.id.layout_ad).performClick();
		NewRecommendAppActivity apps = Robolectric
				.buildActivity(NewRecommendAppActivity.class, nextStarted(main, NewRecommendAppActivity.class)).setup().get();
		Backend.await(() -> recorded("expose", "advertSet", "[2,3]"));

		// the banner ad is a web page
		ViewPager pager = (ViewPager) ((ViewGroup) apps.findViewById(R.id.banner)).getChildAt(0);
		pager.getChildAt(0).performClick();
		assertEquals(Backend.start().url() + "/ads/page.html", nextStarted(apps, WebViewActivity.class).getStringExtra("url"));

		// the list ad is a download
		ListView list = (ListView) apps.findViewById(R.id.lv_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("安装", ((TextView) row.findViewById(R.id.tv_option)).getText().toString());
		row.findViewById(R.id.tv_option).performClick();
		awaitInstaller(apps);
		Backend.await(() -> recorded("download", "advertId", "3"));

		// Back with a stored pop-up ad shows it; its close button leaves the screen
		AdvertsDo popup = JsonUtil.Json2List(prop.getString(SpKey.newAdlistData, ""), TypeAdvertsDo.class).get(0).getAdverts().get(0);
		prop.setString(SpKey.POPUP_AD, JsonUtil.Object2Json(Collections.singletonList(popup)));
		apps.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_exit).performClick();
		assertTrue(apps.isFinishing());
	}

	@Test
	public void aFeedAdInTheSearchListIsShownRecordedAndATapDownloadsItWithItsCouponLink() throws Exception {
		for (int i = 0; i < 4; i++)
			Backend.register("附近" + i, 2, 440000, 440300, BIRTH);
		Backend.register("找人", 1, 440000, 440300, BIRTH);
		fetchAds();
		asDownload(4);
		MainActivity main = startMain();
		Fragment search = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
		ListView list = (ListView) search.getView().findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		Backend.await(() -> adapter.getCount() >= 4);
		Backend.await(() -> recorded("expose", "advertSet", "[4]"));

		View row = adapter.getView(3, null, list);
		assertEquals("安装", ((TextView) row.findViewById(R.id.install)).getText().toString());
		row.findViewById(R.id.ad_item).performClick();
		awaitInstaller(main);
		Backend.await(() -> recorded("download", "advertId", "4"));
		Backend.await(() -> String.valueOf(clipboard()).contains("/api/advert/coupon?code="));
	}

	@Test
	public void aCouponLinkInTheClipboardIsBoundAndShownOnFirstLaunchAndOtherTextIsLeftAlone() throws Exception {
		UserDo me = Backend.register("领券", 1, 440000, 440300, BIRTH);
		// an ad download left its coupon link in the clipboard
		Context app = RuntimeEnvironment.getApplication();
		new GetAdCouponRunnable(app, "3", new GetCouponHandler(app)).run();
		Backend.await(() -> String.valueOf(clipboard()).contains("code="));
		String code = clipboard().substring(clipboard().indexOf("code=") + 5);

		prop.setBoolean(SpKey.isFirstIn, true);
		startMain();
		Backend.await(() -> couponDialogs().size() == 1);
		Dialog coupon = couponDialogs().get(0);
		assertEquals("下载示例工具获得的优惠券", ((TextView) coupon.findViewById(R.id.tv_desc)).getText().toString());
		synchronized (BackendServer.state()) {
			assertEquals(me.getUid(), BackendServer.state().coupons.get(code).uid);
		}
		assertEquals("", clipboard());

		setClipboard("你好");
		prop.setBoolean(SpKey.isFirstIn, true);
		startMain();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, couponDialogs().size());
		assertEquals("你好", clipboard());
		assertFalse(prop.getBoolean(SpKey.isFirstIn, true));
	}

	@Test
	public void theMainScreenCachesPricesRegistersPushSendsTheLocationStoresFeedAdsAndShowsTheUnreadDot() throws Exception {
		UserDo me = Backend.register("启动", 1, 440000, 440300, BIRTH);
		fetchAds();
		// the ad server also names a pop-up ad
		editAds(types -> {
			TypeAdvertsDo popup = new TypeAdvertsDo();
			popup.setType(AdvertEnum.POPUP.type);
			popup.setAdverts(types.get(1).getAdverts());
			types.add(popup);
		});
		ChatDo chat = new ChatDo();
		chat.setUid(me.getUid());
		chat.setFuid(1);
		chat.setContent("{\"chatType\":1,\"content\":\"你好\"}");
		chat.setCtime(System.currentTimeMillis());
		new ChatDao(RuntimeEnvironment.getApplication()).addChat(chat);
		// Android has a location fix
		AusApplication.getInstance().mLongitude = 113.9;
		AusApplication.getInstance().mLatitude = 22.5;
		prop.setString(SpKey.NewPrice, "");

		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).create().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_yuandian).getVisibility());
		assertTrue(prop.getString(SpKey.FEED_AD, "").contains("信息流广告"));
		assertTrue(prop.getString(SpKey.POPUP_AD, "").contains("横幅广告"));
		Backend.await(() -> prop.getString(SpKey.NewPrice, "").length() > 0 && prop.getLong(SpKey.NewPriceTime, 0) > 0);
		Backend.await(() -> logged("Main-XG-Push", "Success:stub-" + me.getUid()));
		Backend.await(() -> logged("location:", "提交成功"));
	}

	@Test
	public void backOnTheMainScreenShowsTheStoredExitAdWhoseButtonsDownloadOrOpenIt() throws Exception {
		Backend.register("退出", 1, 440000, 440300, BIRTH);
		fetchAds();
		List<TypeAdvertsDo> types = JsonUtil.Json2List(prop.getString(SpKey.newAdlistData, ""), TypeAdvertsDo.class);
		AdvertsDo download = types.get(0).getAdverts().get(0), web = types.get(1).getAdverts().get(0);
		download.setTag(1);
		prop.setString(SpKey.LOGOUT_AD, JsonUtil.Object2Json(Arrays.asList(download, web)));
		MainActivity main = startMain();

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		Button yes = (Button) dialog.findViewById(R.id.btn_yes);
		assertEquals("退出并体验【示例应用】", yes.getText().toString());
		Backend.await(() -> recorded("expose", "advertSet", "[1]"));
		yes.performClick();
		awaitInstaller(main);
		Backend.await(() -> recorded("download", "advertId", "1"));

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowDialog.getLatestDialog().findViewById(R.id.img_exit_ad).performClick();
		assertEquals(web.getLinkUrl(), nextStarted(main, WebViewActivity.class).getStringExtra("url"));
	}

	private static List<Dialog> couponDialogs() {
		List<Dialog> found = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.tv_desc) != null)
				found.add(d);
		return found;
	}

	private static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (msg.equals(item.msg))
				return true;
		return false;
	}
}
