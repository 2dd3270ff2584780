/*
 * Robolectric tests that drive the splash, main, app-list, recommended-app, search and exit
 * screens and check what their ads do: what they show, what they open, and which exposures and
 * downloads reach `BackendServer.state().adRecords`. `setUp` clears the shared ad records under
 * the state object's lock, empties `DownloadService.download` and resets the stored ad strings in
 * `PropertiesUtil`, so each test sees only the ads it fetches itself. Each test builds screens in
 * the order a user would reach them. It passes intents between them with `nextStarted`, which
 * consumes the started-activity queue as it searches. It then waits with `Backend.await` on
 * `recorded`, `clipboard`, `logged` or `couponDialogs`, which all read shared state or Robolectric
 * shadows.
 */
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
import android.content.pm.PackageInfo;
import android.os.Looper;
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
import com.elmerio.jiaoyou.activity.adapter.AppListAdapter;
import com.elmerio.jiaoyou.activity.adapter.SearchAdapter;
import com.elmerio.jiaoyou.advert.DownloadService;
import com.elmerio.jiaoyou.advert.NewRecommendAppActivity;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.advert.handller.GetCouponHandler;
import com.elmerio.jiaoyou.advert.runnable.GetAdCouponRunnable;
import com.elmerio.jiaoyou.advert.util.AdvertUtil;
import com.elmerio.jiaoyou.dao.ChatDao;
import com.elmerio.jiaoyou.dao.domain.ChatDo;
import com.elmerio.jiaoyou.dao.domain.UserDo;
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

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

/**
 * Runs under Robolectric, so the activities, dialogs, clipboard and package manager are its
 * shadows inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

	/**
	 * Birth time in epoch milliseconds, passed to every `Backend.register` call in this class.
	 */
	private static final long BIRTH = 631152000000L;

	/**
	 * The `PropertiesUtil` singleton, set in `setUp` and reused by `tearDown` and the tests to
	 * reset or read stored keys.
	 */
	private PropertiesUtil prop;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Backend.inFront(MainActivity.class);
		// Every read and write of `BackendServer.state()` in these tests holds this same lock,
		// which `recorded` also takes.
		synchronized (BackendServer.state()) {
			BackendServer.state().adRecords.clear();
		}
		// `download` is a static collection, so entries from an earlier test would remain without
		// this.
		DownloadService.download.clear();
		prop = PropertiesUtil.getInstance();
		// The three ad keys are reset so that each test starts from the same stored ads before it
		// fetches its own.
		prop.setString(SpKey.FEED_AD, "");
		prop.setString(SpKey.LOGOUT_AD, "");
		prop.setString(SpKey.POPUP_AD, "");
		// The coupon test sets this to true itself before each first-launch start of the main
		// screen.
		prop.setBoolean(SpKey.isFirstIn, false);
	}

	@After
	public void tearDown() {
		// `FEED_AD` is not cleared here; `setUp` clears it before the next test.
		Backend.settle();
		AdvertUtil.dstoryInstance();
		prop.setString(SpKey.LOGOUT_AD, "");
		prop.setString(SpKey.POPUP_AD, "");
	}

	/**
	 * True when any ad record has this `kind` and the field `key` has exactly this string form.
	 * For example, ("expose", "advertSet", "[1]") matches a record whose `advertSet` prints as
	 * `[1]`, but "[2,5]" would not match `[5,2]`. Calling `equals` on the arguments keeps a record
	 * with a missing field from throwing.
	 */
	private static boolean recorded(String kind, String key, String value) {
		synchronized (BackendServer.state()) {
			for (JSONObject r : BackendServer.state().adRecords)
				if (kind.equals(r.getString("kind")) && value.equals(r.getString(key)))
					return true;
		}
		return false;
	}

	/**
	 * Pops started intents until one targets `cls`. The intents skipped on the way are consumed,
	 * so a caller must look for activities in the order they were started. An empty queue fails
	 * the test.
	 */
	private static Intent nextStarted(Activity from, Class<?> cls) {
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
				return i;
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	private static String clipboard() {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = cm.getPrimaryClip();
		// A clipboard with no clip gives null. `String.valueOf` turns a clip with null text into
		// "null" rather than throwing.
		return clip == null ? null : String.valueOf(clip.getItemAt(0).getText());
	}

	private static void setClipboard(String text) {
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	private static MainActivity startMain() {
		// `setup()` takes the activity through create, start and resume, so views and startup work
		// exist when it returns.
		return Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
	}

	@Test
	public void theSplashShowsTheStoredScreenAdAndATapDownloadsItForTheInstaller() throws Exception {
		// Ads are fetched before the splash is built, because its screen ad is asserted visible
		// right after setup.
		Backend.fetchAds();
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
		View ad = splash.findViewById(R.id.image_special);
		assertEquals(View.VISIBLE, ad.getVisibility());
		// The splash's exposure is recorded as the advert set `[1]`.
		Backend.await(() -> recorded("expose", "advertSet", "[1]"));

		ad.performClick();
		// Advances the main looper clock by one second so that delayed work queued by the click
		// has run before the started intents are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = nextStarted(splash, LoginActivity.class);
		// The login screen is brought up from the splash's intent before the download is awaited.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		Backend.awaitInstaller();
		Backend.await(() -> recorded("download", "advertId", "1"));
	}

	@Test
	public void promotedAppsOpenWebAdsDownloadOthersAndBackShowsThePopupAd() throws Exception {
		Backend.register("精彩", 1, 440000, 440300, BIRTH);
		Backend.fetchAds();
		MainActivity main = startMain();

		// from the message list: the web ad opens in the app
		main.findViewById(R.id.rl_ad).performClick();
		AppListActivity appList = Robolectric
				.buildActivity(AppListActivity.class, nextStarted(main, AppListActivity.class)).setup().get();
		ListView messageAds = (ListView) appList.findViewById(R.id.list);
		// The first row's install button on the message-list ad screen; a web ad must open
		// `WebViewActivity` at the backend's ad page.
		messageAds.getAdapter().getView(0, null, messageAds).findViewById(R.id.install).performClick();
		assertEquals(Backend.start().url() + "/ads/page.html", nextStarted(appList, WebViewActivity.class).getStringExtra("url"));
		// a download ad for an app already installed: its row and button stay off
		AdvertsDo installedAd = new AdvertsDo();
		installedAd.setPackName("com.example.four");
		installedAd.setTag(1);
		// The package is installed on the shadow package manager before `setData`, so the row
		// drawn next sees it as present.
		PackageInfo four = new PackageInfo();
		four.packageName = "com.example.four";
		shadowOf(appList.getPackageManager()).installPackage(four);
		((AppListAdapter) messageAds.getAdapter()).setData(List.of(installedAd));
		View installedRow = messageAds.getAdapter().getView(0, null, messageAds);
		// The row and its button must both be unclickable once the ad's package is installed.
		assertFalse(installedRow.findViewById(R.id.install).isClickable() || installedRow.findViewById(R.id.item).isClickable());

		// from the me tab
		main.findViewById(R.id.layout_ad).performClick();
		NewRecommendAppActivity apps = Robolectric
				.buildActivity(NewRecommendAppActivity.class, nextStarted(main, NewRecommendAppActivity.class)).setup().get();
		// Opening the recommended-app screen records one exposure for the set `[2,5]`.
		Backend.await(() -> recorded("expose", "advertSet", "[2,5]"));

		// the banner ad is a web page
		ViewPager pager = (ViewPager) ((ViewGroup) apps.findViewById(R.id.banner)).getChildAt(0);
		pager.getChildAt(0).performClick();
		assertEquals(Backend.start().url() + "/ads/page.html", nextStarted(apps, WebViewActivity.class).getStringExtra("url"));

		// the list ad is a download
		ListView list = (ListView) apps.findViewById(R.id.lv_list);
		// A fresh row is drawn each time with a null convert view, so it reflects the package
		// state at that moment.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("安装", ((TextView) row.findViewById(R.id.tv_option)).getText().toString());
		row.findViewById(R.id.tv_option).performClick();
		Backend.awaitInstaller();
		Backend.await(() -> recorded("download", "advertId", "5"));
		// once installed, its grey button no longer downloads
		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.example.two";
		shadowOf(apps.getPackageManager()).installPackage(installed);
		// Drawn again after the install so that the installed label and the unclickable button
		// come from the new package state.
		View option = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_option);
		assertEquals("已安装", ((TextView) option).getText().toString());
		assertFalse(option.isClickable());

		// a volume key only changes the volume
		Dialog before = ShadowDialog.getLatestDialog();
		apps.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// The same latest-dialog reference means the volume key opened no dialog, and the screen
		// did not start finishing.
		assertTrue(before == ShadowDialog.getLatestDialog() && !apps.isFinishing());

		// Back shows the pop-up ad that the main screen stored: a web page; its close button leaves the screen
		apps.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The ad image in the exit dialog opens the web page, while `btn_exit` finishes the
		// recommended-app screen.
		dialog.findViewById(R.id.img_exit_ad).performClick();
		assertEquals(Backend.start().url() + "/ads/page.html", nextStarted(apps, WebViewActivity.class).getStringExtra("url"));
		dialog.findViewById(R.id.btn_exit).performClick();
		assertTrue(apps.isFinishing());
	}

	@Test
	public void aFeedAdInTheSearchListIsShownRecordedAndATapDownloadsItWithItsCouponLink() throws Exception {
		// Four users of sex 2 for the search tab to list, then the account this test acts as,
		// registered last.
		for (int i = 0; i < 4; i++)
			Backend.register("附近" + i, 2, 440000, 440300, BIRTH);
		Backend.register("找人", 1, 440000, 440300, BIRTH);
		Backend.fetchAds();
		MainActivity main = startMain();
		// `FragmentPagerAdapter` tags its fragments as "android:switcher:<pager id>:<position>";
		// position 1 is the search tab.
		Fragment search = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
		ListView list = (ListView) search.getView().findViewById(R.id.list);
		ListAdapter adapter = list.getAdapter();
		// The ad is read at adapter position 3, so at least four entries must have arrived first.
		Backend.await(() -> adapter.getCount() >= 4);
		Backend.await(() -> recorded("expose", "advertSet", "[6]"));

		// Position 3 is the feed-ad row, identified by its install label and its `ad_item` view.
		View row = adapter.getView(3, null, list);
		assertEquals("安装", ((TextView) row.findViewById(R.id.install)).getText().toString());
		row.findViewById(R.id.ad_item).performClick();
		Backend.awaitInstaller();
		Backend.await(() -> recorded("download", "advertId", "6"));
		// The download also leaves a coupon link in the clipboard; `String.valueOf` keeps the
		// check from throwing while the clip is still empty.
		Backend.await(() -> String.valueOf(clipboard()).contains("/api/advert/coupon?code="));

		// the ad takes a row of its own: the list shows the same users as without it
		List<String> users = nicks(list);
		((SearchAdapter) adapter).setAD(null);
		assertEquals(nicks(list), users);
	}

	/** the nicks on the list's user rows, top to bottom */
	private static List<String> nicks(ListView list) {
		// Rows without a `nick` view, such as the ad row, add nothing to the list.
		List<String> nicks = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView nick = list.getAdapter().getView(i, null, list).findViewById(R.id.nick);
			if (nick != null)
				nicks.add(nick.getText().toString());
		}
		return nicks;
	}

	@Test
	public void aCouponLinkInTheClipboardIsBoundAndShownOnFirstLaunchAndOtherTextIsLeftAlone() throws Exception {
		UserDo me = Backend.register("领券", 1, 440000, 440300, BIRTH);
		// an ad download left its coupon link in the clipboard
		Context app = RuntimeEnvironment.getApplication();
		// Runs the coupon runnable directly on the test thread for advert "3", as a finished ad
		// download would, to put a coupon link on the clipboard.
		new GetAdCouponRunnable(app, "3", new GetCouponHandler(app)).run();
		Backend.await(() -> String.valueOf(clipboard()).contains("code="));
		// Everything after the first "code=": a clipboard reading "...coupon?code=X" gives "X".
		String code = clipboard().substring(clipboard().indexOf("code=") + 5);

		// A first launch with a coupon link on the clipboard: one coupon dialog appears, the
		// server binds the code to this user, and the clipboard is emptied.
		prop.setBoolean(SpKey.isFirstIn, true);
		startMain();
		Backend.await(() -> couponDialogs().size() == 1);
		Dialog coupon = couponDialogs().get(0);
		assertEquals("下载示例游戏获得的优惠券", ((TextView) coupon.findViewById(R.id.tv_desc)).getText().toString());
		synchronized (BackendServer.state()) {
			assertEquals(me.getUid(), BackendServer.state().coupons.get(code).uid);
		}
		assertEquals("", clipboard());

		// A second first launch with ordinary text on the clipboard must show no new dialog and
		// leave that text alone.
		setClipboard("你好");
		prop.setBoolean(SpKey.isFirstIn, true);
		startMain();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// `couponDialogs` counts every dialog shown in the test, so a count still at 1 means the
		// second launch added none.
		assertEquals(1, couponDialogs().size());
		assertEquals("你好", clipboard());
		// The default passed is true, so false here proves the launch stored false.
		assertFalse(prop.getBoolean(SpKey.isFirstIn, true));
	}

	@Test
	public void theMainScreenCachesPricesRegistersPushSendsTheLocationStoresFeedAdsAndShowsTheUnreadDot() throws Exception {
		UserDo me = Backend.register("启动", 1, 440000, 440300, BIRTH);
		Backend.fetchAds();
		// A stored chat from uid 1 to this user; the unread dot checked after creation depends on
		// it.
		ChatDo chat = new ChatDo();
		chat.setUid(me.getUid());
		chat.setFuid(1);
		chat.setContent("{\"chatType\":1,\"content\":\"你好\"}");
		chat.setCtime(System.currentTimeMillis());
		new ChatDao(RuntimeEnvironment.getApplication()).addChat(chat);
		// Android has a location fix
		AusApplication.getInstance().mLongitude = 113.9;
		AusApplication.getInstance().mLatitude = 22.5;
		// Emptied so that the later wait proves the price was fetched and stored again.
		prop.setString(SpKey.NewPrice, "");

		// Only `create()` runs, so the dot and the two stored ad strings checked next were set
		// during creation.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).create().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_yuandian).getVisibility());
		assertTrue(prop.getString(SpKey.FEED_AD, "").contains("信息流广告"));
		assertTrue(prop.getString(SpKey.POPUP_AD, "").contains("弹出广告"));
		Backend.await(() -> prop.getString(SpKey.NewPrice, "").length() > 0 && prop.getLong(SpKey.NewPriceTime, 0) > 0);
		// Push registration logs "Success:stub-<uid>" under the tag "Main-XG-Push".
		Backend.await(() -> logged("Main-XG-Push", "Success:stub-" + me.getUid()));
		Backend.await(() -> logged("location:", "提交成功"));
		synchronized (BackendServer.state()) {
			assertEquals("[113.9,22.5]", BackendServer.state().user(me.getUid()).profile.getString("xy"));
		}
	}

	@Test
	public void backOnTheMainScreenShowsTheExitAdAtAReadableWidthAndItsButtonDownloadsIt() throws Exception {
		Backend.register("退出", 1, 440000, 440300, BIRTH);
		Backend.fetchAds();
		MainActivity main = startMain();

		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The exit dialog's window must be wider than half the screen width.
		assertTrue(dialog.getWindow().getAttributes().width > main.getResources().getDisplayMetrics().widthPixels / 2);
		Button yes = (Button) dialog.findViewById(R.id.btn_yes);
		assertEquals("退出并体验【示例游戏】", yes.getText().toString());
		// The exit ad's exposure is recorded as set `[7]` while the dialog is up; its confirm
		// button then downloads advert 7.
		Backend.await(() -> recorded("expose", "advertSet", "[7]"));
		yes.performClick();
		Backend.awaitInstaller();
		Backend.await(() -> recorded("download", "advertId", "7"));
	}

	/**
	 * Coupon dialogs are told apart from other shown dialogs by having a `tv_desc` view.
	 */
	private static List<Dialog> couponDialogs() {
		List<Dialog> found = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.tv_desc) != null)
				found.add(d);
		return found;
	}

	/**
	 * True when `ShadowLog` holds a message for `tag` that equals `msg` exactly; partial matches
	 * do not count.
	 */
	private static boolean logged(String tag, String msg) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (msg.equals(item.msg))
				return true;
		return false;
	}
}
