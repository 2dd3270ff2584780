/*
 * Robolectric scenarios for the people-finding screens run against BackendServer: the main
 * screen's online, search and discover tabs, the VIP clubs, who-looked-at-me, the love tree,
 * broadcasts, phone exchange and several older screens. Each test signs up the other users first
 * and the viewer last, because signUp logs the previous account out. It then opens a screen and
 * waits on Backend.await for asynchronous loads. The static helpers signUp, vip, grant, start,
 * next and toast are also used by FindingJobsProfileTest. main() keeps its controller so tearDown
 * can destroy the main screen. Screens started through start() are left as they are.
 */
package com.elmerio.jiaoyou.activity;

import static com.elmerio.jiaoyou.activity.ProfileJobsTest.cancelCamera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerio.jiaoyou.Backend;
import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.adapter.OnlineAdapter;
import com.elmerio.jiaoyou.activity.slidingcard.SlidingActivity;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.dao.LocationDao;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.domain.LoveTreeDo;
import com.elmerio.jiaoyou.dao.domain.SearchDo;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.runnable.AutoLoginRunnable;
import com.elmerio.jiaoyou.service.LoveTreeService;
import com.elmerio.jiaoyou.service.SnsService;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.backend.BackendServer;

/** Finding people: lists of people, filters, the love tree, broadcasts and phone exchanges. */
@RunWith(RobolectricTestRunner.class)
public class FindingJobsTest {

	/**
	 * Birth dates for signUp, as epoch milliseconds. The filter test expects a minimum age of 30
	 * to drop the BIRTH_2000 user and keep the BIRTH_1990 ones.
	 */
	private static final long BIRTH_1990 = 631152000000L;
	private static final long BIRTH_2000 = 946684800000L;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// Location rows must be imported before any screen resolves the province and city codes
		// the tests pick.
		new LocationDao(F.APPLICATION).initData(F.APPLICATION); // the splash's first-run import
	}

	/**
	 * Set only by main(). tearDown destroys it when present, so tests that never open the main
	 * screen skip that step.
	 */
	private ActivityController<MainActivity> mainScreen;

	private MainActivity main() {
		Backend.inFront(MainActivity.class);
		// setup() carries the activity through create, start, resume and visible, so the tab
		// fragments and their views exist when tab() looks them up.
		mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
		return mainScreen.get();
	}

	/** The tabs leave the (process-wide) EventBus only when the main screen is destroyed. */
	@After
	public void tearDown() {
		// The backend settles before the main screen is run down to destroy.
		Backend.settle();
		if (mainScreen != null)
			mainScreen.pause().stop().destroy();
	}

	/** Someone signs up on this device after the previous account logged out (socket, local account, filters gone). */
	static UserDo signUp(String nick, int sex, int city, long birth) throws Exception {
		// Stopping the socket, clearing the local account and removing the stored search filters
		// make a logout, so the new account carries none of the previous one's state.
		SocketManager.getInstance().stop();
		new UserDao(F.APPLICATION).clear();
		PropertiesUtil.getInstance().remove(PropertiesUtil.SpKey.searchOption);
		// Integer division turns the city code into its province code: 440300 / 10000 = 44, times
		// 10000 = 440000.
		return Backend.register(nick, sex, city / 10000 * 10000, city, birth);
	}

	static void vip(UserDo user, int bits) {
		// The bits go straight into the user's record on the server under its lock. The app sees
		// them only at its next sign-in, which grant() triggers.
		synchronized (BackendServer.state()) {
			BackendServer.state().user(user.getUid()).vip = bits;
		}
	}

	/** Billing is not rebuilt: the stand-in grants the membership and the app's start-up sign-in learns it. */
	static void grant(int bits) {
		// Applies to F.user, the signed-in account. The sign-in runnable then runs synchronously
		// on the test thread, with null for its other two arguments.
		vip(F.user, bits);
		new AutoLoginRunnable(F.user, null, null).run();
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// Every screen is marked as in front before it is built, as main() does for MainActivity.
		Backend.inFront(screen);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static Intent next(Activity from, Class<?> screen) {
		// Consumes the next started intent and checks its target class. If nothing was started the
		// intent is null and the test errors at getComponent().
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static String toast() {
		// Text of the most recent toast shown anywhere in the app until ShadowToast.reset clears
		// it.
		return ShadowToast.getTextOfLatestToast();
	}

	static String dialogText(int id) {
		// Returns null when the newest dialog has no view with that id, so callers can compare the
		// result directly.
		TextView text = ShadowDialog.getLatestDialog().findViewById(id);
		return text == null ? null : text.getText().toString();
	}

	private static View tab(MainActivity main, int i) {
		// Builds the tag FragmentPagerAdapter gives its fragments, android:switcher:<pager
		// id>:<position>. The tests use 0 for online, 1 for search and 2 for discover.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i).getView();
	}

	private static List<UserDo> users(AdapterView<?> list) {
		List<UserDo> users = new ArrayList<>();
		// The instanceof check skips header, footer and ad items, so only user rows are returned,
		// in adapter order.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof UserDo)
				users.add((UserDo) list.getAdapter().getItem(i));
		return users;
	}

	private static List<String> texts(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is inflated afresh with a null convertView. Rows without the id add
			// nothing.
			TextView text = list.getAdapter().getView(i, null, list).findViewById(id);
			if (text != null)
				texts.add(text.getText().toString());
		}
		return texts;
	}

	private static boolean has(List<UserDo> users, UserDo user) {
		// Users are matched by uid, because the list holds objects loaded from the server, not the
		// ones signUp returned.
		return users.stream().anyMatch(u -> u.getUid().equals(user.getUid()));
	}

	private static void scrollTo(ListView list, int position) {
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next frame lays it out
	}

	/** A finger pulls the view down by about 300 px and lets go. */
	private static void pull(View view) {
		// All five events share one down time and are 20 ms apart. y goes 10, 30, 40, 300, 300, a
		// drag of 290 px, before ACTION_UP at the same point.
		long t = SystemClock.uptimeMillis();
		float[] ys = {10, 30, 40, 300, 300};
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP};
		for (int i = 0; i < ys.length; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], 50, ys[i], 0));
	}

	/** A finger drags the list to its last row. */
	private static void swipeToEnd(ListView list) {
		// After jumping to the last row, the list's own scroll listener is fed touch-scroll, a
		// scroll report at the current position, then idle, as a real drag would report.
		scrollTo(list, list.getCount() - 1);
		AbsListView.OnScrollListener finger = shadowOf(list).getOnScrollListener();
		finger.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		finger.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
		finger.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static boolean hasAll(ListView list, List<UserDo> users) {
		// True only when every given user appears in the list, matched by uid.
		return users.stream().allMatch(u -> has(users(list), u));
	}

	private static void pick(ListView list, String name) {
		// Compares each item with the name string and clicks the first match. When nothing
		// matches, the test fails with the name as its message.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(list.getAdapter().getItem(i))) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		fail(name);
	}

	@Test
	public void onlineListShowsTheNewestActiveFirstLoadsMoreAtTheEndRefreshesOnPullAndOpensProfiles() throws Exception {
		List<UserDo> women = new ArrayList<>();
		// 22 women is more than the 20 expected on the first page, so loading more has something
		// to add.
		for (int i = 0; i < 22; i++)
			women.add(signUp("在线" + i, 2, 440300, BIRTH_1990));
		signUp("看在线的", 1, 440300, BIRTH_1990);
		MainActivity main = main();
		ListView list = tab(main, 0).findViewById(R.id.list);
		Backend.await(() -> users(list).size() == 20);
		List<UserDo> shown = users(list);
		for (int i = 0; i < 20; i++) {
			assertTrue(has(women, shown.get(i)));
			// lastLogin must strictly decrease down the list: most recently active first.
			assertTrue(i == 0 || shown.get(i - 1).getLastLogin() > shown.get(i).getLastLogin());
		}

		scrollTo(list, list.getCount() - 2); // the last row
		Backend.await(() -> users(list).size() > 20);
		List<UserDo> more = users(list);
		for (UserDo woman : women)
			assertTrue(has(more, woman));
		// After the second page, the whole list, not just the first page, still orders strictly by
		// lastLogin.
		for (int i = 1; i < more.size(); i++)
			assertTrue(more.get(i - 1).getLastLogin() > more.get(i).getLastLogin());

		scrollTo(list, 0);
		// Pulling from the top reloads the first page only, so the count returns to 20.
		pull(list);
		Backend.await(() -> users(list).size() == 20);

		// Adapter position 1 is the row for users(list).get(0), so position 0 holds an item that
		// is not a UserDo.
		list.getAdapter().getView(1, null, list).findViewById(R.id.item_online).performClick();
		UserDo opened = (UserDo) next(main, PersonalInfoActivity.class).getSerializableExtra(PersonalInfoActivity.KEY_USER);
		assertEquals(users(list).get(0).getUid(), opened.getUid());
	}

	@Test
	public void onlineListThatFailsToLoadOffersARetryThatLoadsIt() throws Exception {
		UserDo her = signUp("重试后见", 2, 440300, BIRTH_1990);
		UserDo me = signUp("掉线的", 1, 440300, BIRTH_1990);
		// The real key is saved and replaced, so the first load fails. It is restored before the
		// retry, so the second load succeeds.
		String skey = me.getSkey();
		me.setSkey("expired");
		MainActivity main = main();
		View online = tab(main, 0);
		ListView list = online.findViewById(R.id.list);
		Backend.await(() -> online.findViewById(R.id.tvRefresh).getVisibility() == View.VISIBLE);
		assertTrue(ShadowToast.showedToast("登录已失效，请重新登录"));
		// While the retry text is shown, the refresh image stays hidden.
		assertEquals(View.GONE, online.findViewById(R.id.ivRefresh).getVisibility());

		me.setSkey(skey);
		online.findViewById(R.id.tvRefresh).performClick();
		Backend.await(() -> has(users(list), her));
	}

	@Test
	public void onlineListSaysSoWhenLoadingMoreFindsNoMore() throws Exception {
		UserDo her = signUp("最后在线的", 2, 440300, BIRTH_1990);
		signUp("翻到底的", 1, 440300, BIRTH_1990);
		MainActivity main = main();
		ListView list = tab(main, 0).findViewById(R.id.list);
		Backend.await(() -> has(users(list), her));
		// The footer is the adapter's last view. Its first child holds the text that changes when
		// a load brings nothing new.
		TextView footer = (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
		// The scroll is repeated inside the wait, so every check first asks for more again until
		// the footer reports the end.
		Backend.await(() -> {
			scrollTo(list, list.getCount() - 2); // the last row
			return "没有更多了".equals(footer.getText().toString());
		});
	}

	@Test
	public void aFeedAdInTheOnlineListTakesARowOfItsOwnAndEveryUserIsListed() throws Exception {
		for (int i = 0; i < 4; i++)
			signUp("在线" + i, 2, 440300, BIRTH_1990);
		signUp("看在线的", 1, 440300, BIRTH_1990);
		ListView list = tab(main(), 0).findViewById(R.id.list);
		Backend.await(() -> users(list).size() >= 4);
		AdvertsDo ad = new AdvertsDo(); // a feed ad, as the main screen stores it
		ad.setAppName("示例工具");
		OnlineAdapter online = (OnlineAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// With no ads set, getCount() is the number of users alone.
		online.setAD(null);
		int listed = online.getCount(); // the users
		online.setAD(List.of(ad)); // as a refresh hands over the stored feed ads
		online.notifyDataSetChanged();
		// With one ad set, position 3 is the ad row. The count of user rows must still equal the
		// earlier count, so the ad is added rather than taking a user's place.
		assertNotNull(online.getView(3, null, list).findViewById(R.id.item_online_ad));
		int rows = 0;
		for (int i = 0; i < online.getCount(); i++)
			if (online.getView(i, null, list).findViewById(R.id.item_online) != null)
				rows++;
		assertEquals(listed, rows);
	}

	@Test
	public void searchListsTheOtherSexInTheCityThenAppendsTheRestOfTheProvince() throws Exception {
		UserDo inCity = signUp("乌市女", 2, 650100, BIRTH_1990);
		UserDo inProvince = signUp("克市女", 2, 650200, BIRTH_1990);
		UserDo man = signUp("乌市男", 1, 650100, BIRTH_1990);
		signUp("搜索的", 1, 650100, BIRTH_1990);
		MainActivity main = main();
		ListView list = tab(main, 1).findViewById(R.id.list);
		// Waiting for the province match means the city results and the appended province results
		// have both arrived. The city user must come first, and the man, the viewer's own sex,
		// must be absent.
		Backend.await(() -> has(users(list), inProvince));
		List<UserDo> shown = users(list);
		assertEquals(inCity.getUid(), shown.get(0).getUid());
		assertFalse(has(shown, man));
		assertEquals(View.GONE, tab(main, 1).findViewById(R.id.searchNone).getVisibility());
	}

	@Test
	public void searchWithoutMatchesShowsTheEmptyViewAndAFailedSearchIsReported() throws Exception {
		// Both users are women, so the search for the other sex finds nobody and the empty view
		// appears.
		signUp("西宁女", 2, 630100, BIRTH_1990);
		signUp("找西宁男的", 2, 630100, BIRTH_1990);
		MainActivity main = main();
		View search = tab(main, 1);
		Backend.await(() -> search.findViewById(R.id.searchNone).getVisibility() == View.VISIBLE);

		F.user.setSkey("expired");
		// Clearing earlier toasts means the wait below can only be satisfied by the failed
		// refresh.
		ShadowToast.reset();
		pull(search.findViewById(R.id.mSwipeRefreshLayout));
		Backend.await(() -> "登录已失效，请重新登录".equals(toast()));
	}

	@Test
	public void aSearchRefreshedThroughTheProvinceFallbackEndsItsSpinnerAndLoadsMoreFromPageOne() throws Exception {
		List<UserDo> women = new ArrayList<>();
		women.add(signUp("兰州女", 2, 620100, BIRTH_1990));
		// One city user plus 31 in the province. The first load shows over 30, and swiping to the
		// end loads the rest.
		for (int i = 0; i < 31; i++)
			women.add(signUp("嘉峪关女" + i, 2, 620200, BIRTH_1990));
		signUp("兰州找人的", 1, 620100, BIRTH_1990);
		View search = tab(main(), 1);
		ListView list = search.findViewById(R.id.list);
		Backend.await(() -> users(list).size() > 30); // the city's one, then the province's page 0
		swipeToEnd(list);
		Backend.await(() -> hasAll(list, women));

		scrollTo(list, 0);
		ViewGroup layout = search.findViewById(R.id.mSwipeRefreshLayout);
		pull(layout);
		// The refresh header's first child reads 刷新完成 when the spinner ends.
		Backend.await(() -> "刷新完成".equals(((TextView) layout.getChildAt(0)).getText().toString()));
		// After the refresh the list is short again, and the next swipe must bring every user
		// back, so paging restarted from page one.
		assertFalse(hasAll(list, women));
		swipeToEnd(list);
		Backend.await(() -> hasAll(list, women));
	}

	@Test
	public void filtersChosenOnTheFilterScreenAreStoredAndTheSearchReloadsWithThem() throws Exception {
		signUp("银川女", 2, 640100, BIRTH_1990);
		UserDo match = signUp("石嘴山女", 2, 640200, BIRTH_1990);
		UserDo young = signUp("石嘴山少女", 2, 640200, BIRTH_2000);
		signUp("设条件的", 1, 640100, BIRTH_1990);
		MainActivity main = main();
		ListView list = tab(main, 1).findViewById(R.id.list);
		Backend.await(() -> has(users(list), young));

		main.findViewById(R.id.more).performClick();
		IntentForResult filters = shadowOf(main).getNextStartedActivityForResult();
		ActivityController<SearchOptionActivity> option = Robolectric.buildActivity(SearchOptionActivity.class, filters.intent).setup();
		option.get().findViewById(R.id.locate).performClick();
		SetProvinceActivity province = start(SetProvinceActivity.class, next(option.get(), SetProvinceActivity.class));
		pick(province.findViewById(R.id.province_list), "宁夏回族自治区");
		IntentForResult cities = shadowOf(province).getNextStartedActivityForResult();
		SetCountryActivity city = start(SetCountryActivity.class, cities.intent);
		pick(city.findViewById(R.id.country_list), "石嘴山市");
		// Choosing a city finishes the city screen. Its result is then handed back to the province
		// screen by hand, which finishes too.
		assertTrue(city.isFinishing());
		shadowOf(province).receiveResult(cities.intent, Activity.RESULT_OK, null);
		assertTrue(province.isFinishing());
		// Pausing and resuming the filter screen lets it show the chosen province and city on its
		// location label.
		option.pause().resume();
		assertEquals("宁夏回族自治区   石嘴山市", ((TextView) option.get().findViewById(R.id.locate)).getText().toString());
		option.get().findViewById(R.id.minAge).performClick();
		// Item 30 - 18 = 12 is age 30 in a list starting at 18.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(30 - 18); // ages start at 18
		assertEquals("30岁", ((TextView) option.get().findViewById(R.id.minAge)).getText().toString());
		option.get().findViewById(R.id.submit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(option.get()).getResultCode());
		// The filters are read back as JSON under searchOption, the key signUp removes, so they
		// would not survive into a new account.
		SearchDo stored = JsonUtil.Json2T(PropertiesUtil.getInstance().getString(PropertiesUtil.SpKey.searchOption, null), SearchDo.class);
		assertEquals(Integer.valueOf(640200), stored.getCity());
		assertEquals(Byte.valueOf((byte) 30), stored.getMinAge());

		// Returning RESULT_OK to the main screen makes the search reload with the stored city and
		// minimum age.
		shadowOf(main).receiveResult(filters.intent, Activity.RESULT_OK, null);
		Backend.await(() -> !has(users(list), young));
		assertEquals(match.getUid(), users(list).get(0).getUid());
	}

	@Test
	public void vipClubShowsVipsOfTheOtherSexAndItsBuyButtonOpensThePurchaseMenu() throws Exception {
		UserDo vipWoman = signUp("俱乐部会员女", 2, 440300, BIRTH_1990);
		signUp("俱乐部普通女", 2, 440300, BIRTH_1990);
		UserDo vipMan = signUp("俱乐部会员男", 1, 440300, BIRTH_1990);
		vip(vipWoman, 1);
		vip(vipMan, 1);
		signUp("逛俱乐部的", 1, 440300, BIRTH_1990);
		// A null intent is enough for these screens. Everything they show comes from the signed-in
		// user and the server.
		NewRecommedActivity club = start(NewRecommedActivity.class, null);
		GridView grid = club.findViewById(R.id.recommed);
		Backend.await(() -> texts(grid, R.id.tv_name).contains("俱乐部会员女"));
		assertFalse(texts(grid, R.id.tv_name).contains("俱乐部普通女"));
		assertFalse(texts(grid, R.id.tv_name).contains("俱乐部会员男"));

		club.findViewById(R.id.recommed_buy_vip).performClick();
		// The buy button opens a menu dialog whose main row leads to BuyVipActivity.
		ShadowDialog.getLatestDialog().findViewById(R.id.layout_main_oclick).performClick();
		next(club, BuyVipActivity.class);
	}

	@Test
	public void whoLookedAtMeIsATeaserLeadingToVipAndForVipsTheVisitorsOfTheOtherSex() throws Exception {
		UserDo visitor = signUp("来看我的女", 2, 440300, BIRTH_1990);
		UserDo sameSex = signUp("来看我的男", 1, 440300, BIRTH_1990);
		UserDo me = signUp("被看的", 1, 440300, BIRTH_1990);
		// getFriendInfo by each user records them as visitors of me, as opening my profile would.
		for (UserDo v : new UserDo[]{visitor, sameSex}) // they open my profile
			assertFalse(SnsService.getInstance().getFriendInfo(v.getUid(), v.getSkey(), me.getUid()).isError());
		MainActivity main = main();
		View find = tab(main, 2);
		find.findViewById(R.id.find_rl4).performClick();
		// Unpaid, the discover row opens the teaser LookmeActivity, whose button leads to the VIP
		// purchase.
		LookmeActivity teaser = start(LookmeActivity.class, next(main, LookmeActivity.class));
		teaser.findViewById(R.id.openVip).performClick();
		next(teaser, BuyVipActivity.class);

		grant(1);
		// After grant(1) the same row opens LookmeVipActivity instead. It lists only the visitor
		// of the other sex.
		find.findViewById(R.id.find_rl4).performClick();
		LookmeVipActivity looks = start(LookmeVipActivity.class, next(main, LookmeVipActivity.class));
		ListView list = looks.findViewById(R.id.list);
		Backend.await(() -> users(list).size() == 1);
		assertEquals(visitor.getUid(), users(list).get(0).getUid());
	}

	@Test
	public void whoLookedAtMeHidesItsEmptyNoteOnceARefreshFindsAVisitor() throws Exception {
		UserDo visitor = signUp("后来看我的女", 2, 440300, BIRTH_1990);
		UserDo me = signUp("先没人看的", 1, 440300, BIRTH_1990);
		LookmeVipActivity looks = start(LookmeVipActivity.class, null);
		View empty = looks.findViewById(R.id.ll_nodata);
		// The empty note shows first. The visit is then recorded, and a pull refresh must find it
		// and hide the note.
		Backend.await(() -> empty.getVisibility() == View.VISIBLE);
		assertFalse(SnsService.getInstance().getFriendInfo(visitor.getUid(), visitor.getSkey(), me.getUid()).isError());
		pull(looks.findViewById(R.id.main_pull_refresh_view));
		ListView list = looks.findViewById(R.id.list);
		Backend.await(() -> has(users(list), visitor));
		assertEquals(View.GONE, empty.getVisibility());
	}

	private static void post(String text) {
		// Posts as F.user, so each call belongs to the user from the preceding signUp.
		assertFalse(LoveTreeService.getInstance().addLoveTree(F.user.getUid(), F.user.getSkey(), text, "").isError());
	}

	@Test
	public void loveTreeListsPostsOfTheOtherSexNewestFirstAndARowOpensTheProfile() throws Exception {
		UserDo older = signUp("先发帖的女", 2, 440300, BIRTH_1990);
		post("周末想找人爬山");
		UserDo newer = signUp("后发帖的女", 2, 440300, BIRTH_1990);
		post("一起看电影吗");
		signUp("发帖的男", 1, 440300, BIRTH_1990);
		post("男士的帖子");
		signUp("看相亲的", 1, 440300, BIRTH_1990);
		Tab5LoveActivity love = start(Tab5LoveActivity.class, null);
		ListView list = love.findViewById(R.id.list);
		Backend.await(() -> list.getAdapter() != null);
		// Newest first: the later post is item 0 and the earlier one item 1.
		assertEquals(newer.getUid(), ((LoveTreeDo) list.getAdapter().getItem(0)).getUser().getUid());
		assertEquals("一起看电影吗", ((LoveTreeDo) list.getAdapter().getItem(0)).getContent());
		assertEquals(older.getUid(), ((LoveTreeDo) list.getAdapter().getItem(1)).getUser().getUid());
		// The man posted too, but the viewer is a man, so his post is left out.
		assertFalse(texts(list, R.id.textItem).contains("男士的帖子"));

		list.getAdapter().getView(0, null, list).findViewById(R.id.face).performClick();
		UserDo opened = (UserDo) next(love, PersonalInfoActivity.class).getSerializableExtra(PersonalInfoActivity.KEY_USER);
		assertEquals(newer.getUid(), opened.getUid());
	}

	@Test
	public void loveTreeLoadsPastAPageHoldingOnlyPostsOfTheUsersOwnSex() throws Exception {
		signUp("最早发帖的女", 2, 440300, BIRTH_1990);
		post("最早的帖子");
		// The earliest woman's post is followed by 20 men's posts, then 20 women's, so a page made
		// only of men's posts sits between the newest posts and hers.
		for (int i = 0; i < 40; i++) {
			signUp("发帖的" + i, i < 20 ? 1 : 2, 440300, BIRTH_1990);
			post("帖子" + i);
		}
		signUp("翻相亲树的", 1, 440300, BIRTH_1990);
		ListView list = start(Tab5LoveActivity.class, null).findViewById(R.id.list);
		Backend.await(() -> list.getAdapter() != null);
		swipeToEnd(list); // the men's page: nothing to add
		// settle() lets the first load-more request finish before the second swipe asks for the
		// next page.
		Backend.settle();
		swipeToEnd(list);
		Backend.await(() -> texts(list, R.id.textItem).contains("最早的帖子"));
	}

	@Test
	public void aFeedAdInTheLoveTreeTakesARowOfItsOwnAndEveryPostIsListed() throws Exception {
		for (int i = 0; i < 4; i++) {
			signUp("发帖的女" + i, 2, 440300, BIRTH_1990);
			post("帖子" + i);
		}
		signUp("看相亲的", 1, 440300, BIRTH_1990);
		AdvertsDo ad = new AdvertsDo(); // a feed ad, as the main screen stores it
		ad.setAppName("示例工具");
		// The feed ad is stored under FEED_AD before the screen starts, so the love tree reads it
		// on creation.
		PropertiesUtil.getInstance().setString(PropertiesUtil.SpKey.FEED_AD, JsonUtil.Object2Json(List.of(ad)));
		Tab5LoveActivity love = start(Tab5LoveActivity.class, null);
		ListView list = love.findViewById(R.id.list);
		Backend.await(() -> list.getAdapter() != null);
		// With four posts and one ad, position 3 is the ad row, and all four posts must still be
		// listed.
		assertNotNull(list.getAdapter().getView(3, null, list).findViewById(R.id.ll_ad));
		List<String> posts = texts(list, R.id.textItem);
		assertTrue(posts.toString(), posts.containsAll(List.of("帖子3", "帖子2", "帖子1", "帖子0")));
	}

	/** Gallery, then the crop screen, which writes its picture to the file it is given. */
	private static void attachPhoto(PostEditActivity post) throws Exception {
		// The gallery result carries a content URI. The crop request names an output file in
		// EXTRA_OUTPUT, and a 250 by 250 JPEG is written there before the crop result is
		// delivered.
		post.findViewById(R.id.add_photo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.cancle).performClick(); // 相册
		IntentForResult gallery = shadowOf(post).getNextStartedActivityForResult();
		shadowOf(post).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(post).getNextStartedActivityForResult();
		Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		shadowOf(post).receiveResult(crop.intent, Activity.RESULT_OK, null);
	}

	@Test
	public void aCancelledCameraGivesThePostNoPhoto() throws Exception {
		signUp("取消拍照的", 1, 440300, BIRTH_1990);
		PostEditActivity post = start(PostEditActivity.class, null);
		post.findViewById(R.id.add_photo).performClick();
		// cancelCamera lives in ProfileJobsTest and carries the check that no photo is attached.
		cancelCamera(post);
	}

	@Test
	public void postingToTheLoveTreeIsForSvipsAndNeedsTextAndAPhotoThenGoesToReviewOnce() throws Exception {
		UserDo me = signUp("发征友帖的", 1, 440300, BIRTH_1990);
		Tab5LoveActivity love = start(Tab5LoveActivity.class, null);
		// Unpaid, posting prompts, and the prompt's btn_neg leads to BuySvipActivity.
		love.findViewById(R.id.more).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick(); // 开通SVIP
		next(love, BuySvipActivity.class);

		grant(8);
		love.findViewById(R.id.more).performClick();
		IntentForResult edit = shadowOf(love).getNextStartedActivityForResult();
		PostEditActivity post = start(PostEditActivity.class, edit.intent);
		// Empty content is refused first. With text but no photo the post is refused again, each
		// time with a toast.
		post.findViewById(R.id.more).performClick();
		assertEquals("发帖内容不能为空", toast());
		((EditText) post.findViewById(R.id.content)).setText("想找个能一起做饭的人");
		post.findViewById(R.id.more).performClick();
		assertEquals("图片不能为空", toast());
		attachPhoto(post);
		post.findViewById(R.id.more).performClick();
		Backend.await(post::isFinishing);
		// The edit screen finishes with result code 1. The post is stored with the text and a
		// photo URL under /files/.
		assertEquals(1, shadowOf(post).getResultCode());
		synchronized (BackendServer.state()) {
			assertTrue(BackendServer.state().posts.stream().anyMatch(p -> p.uid == me.getUid()
					&& p.content.equals("想找个能一起做饭的人") && p.photo.contains("/files/")));
		}
		// Handing result 1 back to the love tree makes it show the under-review dialog.
		shadowOf(love).receiveResult(edit.intent, 1, null);
		assertEquals("您的征友帖子已提交审核，请耐心等待", dialogText(R.id.txt_msg));

		// A second post from the same user, reusing the same intent, is refused by the server with
		// a dialog.
		PostEditActivity again = start(PostEditActivity.class, edit.intent);
		((EditText) again.findViewById(R.id.content)).setText("再发一次");
		attachPhoto(again);
		again.findViewById(R.id.more).performClick();
		Backend.await(() -> "您已发布过征友帖，请勿重复操作".equals(dialogText(R.id.txt_msg)));
	}

	@Test
	public void broadcastGoesToTheOtherSexAndASecondOneTheSameDayIsRefusedWithTheTimeLeft() throws Exception {
		UserDo her = signUp("收到轰炸的", 2, 440300, BIRTH_1990);
		UserDo me = signUp("轰炸的", 1, 440300, BIRTH_1990);
		QiuBoActivity qiubo = start(QiuBoActivity.class, null);
		qiubo.findViewById(R.id.submit).performClick();
		assertEquals("请输入要发送的内容", toast());
		((EditText) qiubo.findViewById(R.id.content)).setText("今晚有人一起吃火锅吗");
		qiubo.findViewById(R.id.submit).performClick();
		// A successful broadcast closes the screen, and the message waits in her offline queue.
		Backend.await(qiubo::isFinishing);
		assertEquals("发送成功", toast());
		synchronized (BackendServer.state()) {
			assertTrue(BackendServer.state().offline.get(her.getUid()).stream().anyMatch(m -> m.getIntValue("fuid") == me.getUid()
					&& m.getString("content").contains("今晚有人一起吃火锅吗")));
		}

		QiuBoActivity again = start(QiuBoActivity.class, null);
		((EditText) again.findViewById(R.id.content)).setText("再来一次");
		again.findViewById(R.id.submit).performClick();
		// A second broadcast the same day is refused with the time left, and the screen stays
		// open.
		Backend.await(() -> toast().startsWith("距离下次轰炸还剩余"));
		assertFalse(again.isFinishing());
	}

	private static void phone(UserDo user, String phone) {
		UserDo fields = new UserDo();
		fields.setPhone(phone);
		// Sets only the phone field, with no wants and no photos.
		assertFalse(UserService.getInstance().amUser(user.getUid(), user.getSkey(), fields, null, null).isError());
	}

	@Test
	public void phoneExchangeRequestsListWhoAskedAndAgreeingNeedsSvipThenExchangesNumbers() throws Exception {
		UserDo asker = signUp("想换号的", 2, 440300, BIRTH_1990);
		phone(asker, "13900001111");
		UserDo me = signUp("被问号的", 1, 440300, BIRTH_1990);
		phone(me, "13900002222");
		// The asker requests the exchange through the service, so it appears in my request grid.
		assertFalse(UserService.getInstance().changePhone(asker.getUid(), asker.getSkey(), me.getUid()).isError());
		ExchangePhoneActivity exchange = start(ExchangePhoneActivity.class, null);
		GridView grid = exchange.findViewById(R.id.grid);
		Backend.await(() -> grid.getAdapter().getCount() == 1);
		View face = grid.getAdapter().getView(0, null, grid).findViewById(R.id.face);
		face.performClick();
		// Agreeing without SVIP raises a second dialog whose btn_neg leads to the purchase.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick(); // 同意
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick(); // 开通SVIP
		next(exchange, BuySvipActivity.class);

		grant(8);
		face.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		Backend.await(() -> "你们已互换手机号".equals(toast()));
		synchronized (BackendServer.state()) {
			// Value 2 under "me>asker" after both sides have agreed. The profile test sees 1 after
			// a single request.
			assertEquals(Integer.valueOf(2), BackendServer.state().exchanges.get(me.getUid() + ">" + asker.getUid()));
		}
	}

	// ---- screens nothing in the tree opens, started as the host would

	@Test
	public void olderVipClubScreenShowsTheVipGridAndOffersTheMonthPurchase() throws Exception {
		UserDo vipWoman = signUp("旧俱乐部会员女", 2, 440300, BIRTH_1990);
		UserDo plain = signUp("旧俱乐部普通女", 2, 440300, BIRTH_1990);
		vip(vipWoman, 1);
		signUp("逛旧俱乐部的", 1, 440300, BIRTH_1990);
		VipClubdActivity club = start(VipClubdActivity.class, null);
		GridView grid = club.findViewById(R.id.recommed);
		Backend.await(() -> has(users(grid), vipWoman));
		// Only VIP women are listed. The plain woman's absence shows the grid filters by the vip
		// field.
		assertFalse(has(users(grid), plain));
		club.findViewById(R.id.recommed_buy_vip).performClick();
		// This older club's buy button goes straight to BuyMonthActivity, with no menu dialog.
		next(club, BuyMonthActivity.class);
	}

	@Test
	public void olderDiscoverTabOpensItsFourScreens() throws Exception {
		signUp("发现的", 1, 440300, BIRTH_1990);
		Tab2FindActivity find = start(Tab2FindActivity.class, null);
		// Rows and screens are paired by index: the first row opens QiuBoActivity, the fourth
		// LookmeActivity.
		int[] rows = {R.id.find_rl1, R.id.find_rl2, R.id.find_rl3, R.id.find_rl4};
		Class<?>[] screens = {QiuBoActivity.class, Tab5LoveActivity.class, ExchangePhoneActivity.class, LookmeActivity.class};
		for (int i = 0; i < rows.length; i++) {
			find.findViewById(rows[i]).performClick();
			next(find, screens[i]);
		}
	}

	@Test
	public void olderRecommendTabsHoldTheLoveTreeTheVipClubAndThePhoneExchange() throws Exception {
		signUp("推荐页的", 1, 440300, BIRTH_1990);
		// Set before the tab host starts, because its pages are embedded screens run locally.
		Backend.hostRunsLocalActivities();
		TabRecommedActivity tabs = start(TabRecommedActivity.class, null);
		ViewPager pager = tabs.findViewById(R.id.radio_view_pager);
		// Three pages. Pressing tab3 selects position 2 and tab2 position 1.
		assertEquals(3, pager.getAdapter().getCount());
		tabs.findViewById(R.id.tab3).performClick();
		assertEquals(2, pager.getCurrentItem());
		tabs.findViewById(R.id.tab2).performClick();
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void olderRecommendTabsPassTheirResumeAndDestroyOnToTheShownScreen() throws Exception {
		signUp("推荐页生命周期", 1, 440300, BIRTH_1990);
		Backend.hostRunsLocalActivities();
		Backend.inFront(TabRecommedActivity.class);
		ActivityController<TabRecommedActivity> tabs = Robolectric.buildActivity(TabRecommedActivity.class).setup();
		// The private field manager is read by reflection to reach the embedded screen. mResumed
		// is Activity's own field.
		LocalActivityManager screens = ReflectionHelpers.getField(tabs.get(), "manager");
		Activity shown = screens.getCurrentActivity();
		assertTrue(ReflectionHelpers.<Boolean>getField(shown, "mResumed"));
		// Running the host down to destroy must also destroy the embedded screen it was showing.
		tabs.pause().stop().destroy();
		assertTrue(shown.isDestroyed());
	}

	@Test
	public void slidingCardsShowRecommendedUsersOneAtATimeAndACardOpensTheProfile() throws Exception {
		UserDo first = signUp("卡片一", 2, 440300, BIRTH_1990);
		signUp("卡片二", 2, 440300, BIRTH_1990);
		signUp("翻卡片的", 1, 440300, BIRTH_1990);
		SlidingActivity cards = start(SlidingActivity.class, null);
		TextView nick = cards.findViewById(R.id.nick);
		// 卡片二 signed up after 卡片一, so it is shown first. next moves on to 卡片一, and tapping the
		// card opens that user's profile.
		Backend.await(() -> "卡片二".equals(nick.getText().toString())); // the most recently active first
		cards.findViewById(R.id.next).performClick();
		assertEquals("卡片一", nick.getText().toString());
		cards.findViewById(R.id.card).performClick();
		UserDo opened = (UserDo) next(cards, PersonalInfoActivity.class).getSerializableExtra(PersonalInfoActivity.KEY_USER);
		assertEquals(first.getUid(), opened.getUid());
	}
}
