/*
 * Robolectric tests drive the app's purchase screens against the in-process BackendServer, whose
 * shared state holds the orders, each user's coin and VIP counts and a promotion flag. Before each
 * test a fresh buyer is registered, MainActivity is marked as in front and the cached price table
 * is dropped. Each test clicks through views, waits with Backend.await for an order, toast, dialog
 * or started activity, then reads the new order from server state and checks that nothing was
 * credited. Test code reads and changes server state only while holding the state object's
 * monitor, the same lock the helpers take.
 */
package com.elmerio.jiaoyou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elmerio.jiaoyou.Backend;
import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.handler.GetAllPriceHandler;
import com.elmerio.jiaoyou.runnable.GetAllPriceRunnable;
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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import standin.backend.BackendServer;
import standin.backend.State;

/** Purchases: every payment ends unpaid and no membership or coin changes. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

	/**
	 * JUnit runs this after every test, failed ones included, so Backend.settle is reached even
	 * when an assertion throws.
	 */
	@After
	public void settle() {
		Backend.settle();
	}

	@Before
	public void setUp() throws Exception {
		// The same argument pattern in NetworkTest lines up with the sex, province, city and
		// birth-time filters a search checks, so this buyer has sex 1 and city 440300.
		Backend.register("买家", 1, 440000, 440300, 631152000000L);
		Backend.inFront(MainActivity.class);
		// Without this, a price table left by an earlier run would let the wait in the month test
		// pass before the price fetch has written anything.
		PropertiesUtil.getInstance().remove(PropertiesUtil.SpKey.NewPrice);
	}

	/**
	 * Looks up the server-side record of whoever F.user currently is; callers hold the state lock
	 * around it.
	 */
	private static State.User me() {
		return BackendServer.state().user(F.user.getUid());
	}

	/**
	 * Taking the state lock keeps the size read consistent with any writer that also synchronizes
	 * on the state.
	 */
	private static int orders() {
		synchronized (BackendServer.state()) {
			return BackendServer.state().orders.size();
		}
	}

	/** The order the stand-in placed after `before` orders existed; it is never paid. */
	private static State.Order newOrder(int before) {
		// The order list is read by index, so the first order placed after the snapshot sits at
		// position `before`: with before = 2 the wait lasts until size 3 and orders.get(2) is
		// returned.
		Backend.await(() -> orders() > before);
		synchronized (BackendServer.state()) {
			State.Order o = BackendServer.state().orders.get(before);
			assertFalse(o.paid);
			return o;
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The app's own tip dialog (BaseActivity.showToast). */
	private static String tip() {
		// Throws a NullPointerException if the latest dialog has no main_tips view, which is why
		// callers first wait until that view exists.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.main_tips)).getText().toString();
	}

	/**
	 * Both sides are checked: the server record must show 0, and F.user may hold null or 0, which
	 * are treated alike.
	 */
	private static void assertNothingBought() {
		synchronized (BackendServer.state()) {
			assertEquals(0, me().vip);
			assertEquals(0, me().coin);
		}
		assertTrue(F.user.getVip() == null || F.user.getVip() == 0);
		assertTrue(F.user.getCoin() == null || F.user.getCoin() == 0);
	}

	/** The payment page a card payment opens (PayHandler SUCCESS): the stand-in's unpaid order page. */
	private static void assertOrderPage(Activity from, State.Order order) {
		// getNextStartedActivity consumes the intent, so callers wait with peekNextStartedActivity
		// first and leave it for this call.
		Intent page = shadowOf(from).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		// The page is built from the very intent the purchase screen sent, so the URL asserted
		// below is the one that screen chose for this order.
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
		assertEquals("支付", text(web, R.id.title_name));
		assertTrue(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl()
				.endsWith("/aus/pay/page?orderId=" + order.id));
	}

	/** Alipay: the month screen, prices from the cached /pay/sells table; 1 month by Alipay is cancelled. */
	@Test
	public void monthMembershipByAlipayEndsInTheFailureMessage() {
		// run() is called directly on the test thread, and its handler posts the result to the
		// main looper; the wait below holds until the cached price string is non-empty.
		new GetAllPriceRunnable(0, new GetAllPriceHandler(Looper.getMainLooper(), F.APPLICATION)).run();
		Backend.await(() -> !PropertiesUtil.getInstance().getString(PropertiesUtil.SpKey.NewPrice, "").isEmpty());
		BuyMonthActivity screen = Robolectric.buildActivity(BuyMonthActivity.class).setup().get();
		assertEquals("50元/1个月", text(screen, R.id.baoyue_price_1));
		assertEquals("100元/6个月", text(screen, R.id.baoyue_price_6));
		// Opens the extra packages, then picks the second one; together with the default payment
		// way this gives sell id 100 and way "alipay" below.
		screen.findViewById(R.id.by_more_package).performClick();
		screen.findViewById(R.id.by_layout2).performClick();
		// an order the server refuses (the session ran out): the failure message, the dialog closed
		String skey = F.user.getSkey();
		F.user.setSkey("expired");
		screen.findViewById(R.id.goBuy).performClick();
		// Captured before waiting, because once the tip dialog appears it becomes the latest
		// dialog and the loading dialog could no longer be reached to check that it closed.
		Dialog loading = ShadowDialog.getLatestDialog();
		Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.main_tips) != null);
		assertEquals("请求失败,请稍后重试", tip());
		assertFalse(loading.isShowing());
		F.user.setSkey(skey);

		// The count snapshot lets newOrder pick out exactly the order this click places.
		int before = orders();
		screen.findViewById(R.id.goBuy).performClick();
		// The order is placed first, then the payment ends with the failure toast; newOrder also
		// asserts the order is still unpaid.
		Backend.await(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		State.Order order = newOrder(before);
		assertEquals(100, order.sellId);
		assertEquals("alipay", order.way);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// A failed payment leaves the purchase screen open rather than finishing it.
		assertFalse(screen.isFinishing());
		assertNothingBought();
	}

	/** Credit card: prices from SellEnum; 44 beans by credit card open the unpaid order page. */
	@Test
	public void coinsByCreditCardOpenTheUnpaidOrderPage() {
		BuyCoinActivity screen = Robolectric.buildActivity(BuyCoinActivity.class).setup().get();
		assertEquals("44金豆", text(screen, R.id.jd_tv3));
		assertEquals("88元", text(screen, R.id.jd_tv4));
		// Opens the extra packages, picks the second one and the third payment row, giving sell id
		// 201 and way "credit".
		screen.findViewById(R.id.jd_more_package).performClick();
		screen.findViewById(R.id.jd_layout2).performClick();
		screen.findViewById(R.id.jd_zhifu_layout3).performClick();
		int before = orders();
		screen.findViewById(R.id.jd_buy).performClick();
		State.Order order = newOrder(before);
		// Peek rather than get, so that assertOrderPage can still consume the started intent.
		Backend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(201, order.sellId);
		assertEquals("credit", order.way);
		assertOrderPage(screen, order);
		assertNothingBought();
	}

	/** WeChat: while F.isOpenWx is false no order is placed. */
	@Test
	public void vipByWechatIsNotSupportedYet() {
		BuyVipActivity screen = Robolectric.buildActivity(BuyVipActivity.class).setup().get();
		assertEquals("50元/12+1个月", text(screen, R.id.jy_price_12));
		screen.findViewById(R.id.zhifu_more_package).performClick();
		// Selecting the second payment row picks the way this screen does not support yet, so no
		// order must be created.
		screen.findViewById(R.id.by_zhifu_layout2).performClick();
		int before = orders();
		screen.findViewById(R.id.goBuy).performClick();
		Backend.await(() -> "暂不支持微信支付喔,敬请期待~~".equals(ShadowToast.getTextOfLatestToast()));
		// An unchanged count shows the request never reached the server.
		assertEquals(before, orders());
		assertNothingBought();
	}

	/** Prepaid card: the card kind, number and password go to the stand-in, which refuses the card. */
	@Test
	public void svipByPrepaidCardIsRefused() {
		BuySvipActivity screen = Robolectric.buildActivity(BuySvipActivity.class).setup().get();
		assertEquals("198元", text(screen, R.id.svip_price));
		((RadioGroup) screen.findViewById(R.id.pay_types)).check(R.id.pay_nonbank);
		screen.findViewById(R.id.goBuy).performClick();
		Backend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(RechargeableActivity.class.getName(), next.getComponent().getClassName());
		RechargeableActivity card = Robolectric.buildActivity(RechargeableActivity.class, next).setup().get();
		assertEquals("超级年费VIP", text(card, R.id.trade_name));
		assertEquals("198", text(card, R.id.amt));
		card.findViewById(R.id.frp).performClick();
		// Choosing the second entry of the card-kind list must update the frp view's text, which
		// the next line checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("联通卡", text(card, R.id.frp));
		((EditText) card.findViewById(R.id.card)).setText("1234567890123456");
		((EditText) card.findViewById(R.id.pwd)).setText("654321");
		card.findViewById(R.id.submit).performClick();
		// The refusal arrives as the app's tip dialog; the card screen stays open afterwards.
		Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.main_tips) != null);
		assertEquals("请求失败,请稍后重试", tip());
		assertFalse(card.isFinishing());
		assertNothingBought();
	}

	/** The coin screen refreshes VIP and coins from /user/vip into F.user and the local account. */
	@Test
	public void coinScreenRefreshesTheStatusFromTheServer() {
		synchronized (BackendServer.state()) {
			// Set on the server before the screen is built, so the value can only reach the app
			// through the refresh the screen makes on creation.
			me().coin = 15;
		}
		Robolectric.buildActivity(BuyCoinActivity.class).setup();
		Backend.await(() -> Integer.valueOf(15).equals(F.user.getCoin()));
		// A new UserDao reads the stored account, showing the refresh was written to the local
		// database as well as to F.user.
		assertEquals(15, new UserDao(F.APPLICATION).getUser().getCoin().intValue());
		assertEquals(0, F.user.getVip().intValue());
	}

	/** The service menu's tiles; the phone-credit tile only after /pre/hasBegin said the promotion runs. */
	@Test
	public void serviceMenuOpensThePurchaseScreensAndThePhoneCreditTileWhileThePromotionRuns() {
		// Clearing the flag makes the phone-credit tile start hidden whatever an earlier run
		// stored.
		PropertiesUtil.getInstance().setBoolean(PropertiesUtil.SpKey.isGrabPhone, false);
		NewBuyActivity menu = Robolectric.buildActivity(NewBuyActivity.class).setup().get();
		assertEquals(View.GONE, menu.findViewById(R.id.phone_money).getVisibility());
		// Tiles and expected screens are parallel arrays: the tile at index i must start the
		// screen at index i.
		int[] tiles = { R.id.buy_vip, R.id.buy_baoyue, R.id.buy_svip };
		Class<?>[] screens = { BuyVipActivity.class, BuyMonthActivity.class, BuySvipActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			menu.findViewById(tiles[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}

		synchronized (BackendServer.state()) {
			// With the promotion on, the check made by StartActivity on creation should store
			// isGrabPhone as true.
			BackendServer.state().promotion = true;
		}
		Backend.inFront(StartActivity.class);
		Robolectric.buildActivity(StartActivity.class).setup();
		Backend.await(() -> PropertiesUtil.getInstance().getBoolean(PropertiesUtil.SpKey.isGrabPhone, false));
		// A new menu is built because the first one read the flag when it was created, before the
		// flag changed.
		menu = Robolectric.buildActivity(NewBuyActivity.class).setup().get();
		assertEquals(View.VISIBLE, menu.findViewById(R.id.phone_money).getVisibility());
		menu.findViewById(R.id.phone_money).performClick();
		assertEquals(SendPhoneMoneyActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	/** From the month screen's promotion link; recent buyers from /pre/getRechargeUsers, the countdown to midnight, and buy. */
	@Test
	public void phoneCreditPromotionListsBuyersAndCountsDown() throws Exception {
		// This first order belongs to the first buyer and is marked paid, so that buyer appears
		// among the recent buyers without a phone.
		int first = orders(); // an earlier buyer, with no phone on his profile
		Robolectric.buildActivity(BuyMonthActivity.class).setup().get().findViewById(R.id.goBuy).performClick();
		State.Order earlier = newOrder(first);
		synchronized (BackendServer.state()) {
			earlier.paid = true;
		}
		// The second registration becomes F.user, so me() and the order below belong to this
		// buyer, whose profile gets a phone.
		Backend.register("又一个买家", 1, 440000, 440300, 631152000000L);
		synchronized (BackendServer.state()) {
			me().profile.put("phone", "13812345678");
		}
		int before = orders();
		BuyMonthActivity month = Robolectric.buildActivity(BuyMonthActivity.class).setup().get();
		month.findViewById(R.id.goBuy).performClick();
		State.Order order = newOrder(before);
		synchronized (BackendServer.state()) {
			order.paid = true; // as if the gateway had reported it: only a test may
		}
		// The 100-yuan link opens a dialog whose confirm button starts the promotion screen.
		month.findViewById(R.id.tv_100yuan).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Intent next = shadowOf(month).getNextStartedActivity();
		assertEquals(SendPhoneMoneyActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<SendPhoneMoneyActivity> controller = Robolectric.buildActivity(SendPhoneMoneyActivity.class, next).setup();
		SendPhoneMoneyActivity screen = controller.get();
		ListView list = (ListView) screen.findViewById(R.id.listview);
		// Two entries: the buyer with a phone and the earlier buyer without one.
		Backend.await(() -> list.getAdapter().getCount() == 2);
		View mine = list.getAdapter().getView(0, null, list);
		assertEquals("[138*****678]", text(mine, R.id.phone_number));
		// Row 1 is drawn into the view that row 0 used, so the empty text shows the adapter clears
		// the phone instead of leaving the previous row's number.
		assertEquals("", text(list.getAdapter().getView(1, mine, list), R.id.phone_number)); // drawn in a recycled row
		// Each countdown digit has its own view, so the two digits are joined before parsing; "0"
		// and "5" give 5 hours.
		int h = Integer.parseInt(text(screen, R.id.h0) + text(screen, R.id.h1));
		int m = Integer.parseInt(text(screen, R.id.m0) + text(screen, R.id.m1));
		Calendar now = Calendar.getInstance();
		// Minutes left until midnight; at 21:30 this is 1440 - 1260 - 30 = 150.
		int toMidnight = 24 * 60 - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE);
		// Two minutes of slack allow for the clock moving between the screen's reading and this
		// one.
		assertTrue(Math.abs(h * 60 + m - toMidnight) <= 2);
		screen.findViewById(R.id.buy).performClick();
		assertEquals(BuyMonthActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		controller.destroy();

		Dialog loading;
		// Holding the state lock keeps the server from answering the buyer-list request, so the
		// screen is finished and destroyed while its loading dialog is still up.
		synchronized (BackendServer.state()) { // the list is held back until the screen is left
			ActivityController<SendPhoneMoneyActivity> left = Robolectric.buildActivity(SendPhoneMoneyActivity.class, next).setup();
			loading = ShadowDialog.getLatestDialog();
			left.get().finish();
			left.pause().stop().destroy();
		}
		// Once the lock is released, the late answer is delivered to the destroyed screen and must
		// still hide its loading dialog.
		Backend.await(() -> !loading.isShowing()); // the list reaches the screen that was left
	}

	/** BuyActivity (nothing opens it): its rows open the purchase screens, the "more" rows the game page and version. */
	@Test
	public void oldServiceMenuStartedByTheHost() {
		BuyActivity menu = Robolectric.buildActivity(BuyActivity.class).setup().get();
		// Without the "buyActivity_more" extra the menu shows its purchase rows and the remaining
		// time.
		assertEquals(View.VISIBLE, menu.findViewById(R.id.remainTime).getVisibility());
		int[] rows = { R.id.rl1, R.id.rl2, R.id.rl3, R.id.rl4 };
		Class<?>[] screens = { BuyMonthActivity.class, BuyCoinActivity.class, BuyVipActivity.class, BuySvipActivity.class };
		for (int i = 0; i < rows.length; i++) {
			menu.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
		// With the extra set the purchase rows are hidden and the game and version rows are used
		// instead.
		menu = Robolectric.buildActivity(BuyActivity.class, new Intent().putExtra("buyActivity_more", true)).setup().get();
		assertEquals(View.GONE, menu.findViewById(R.id.rl1).getVisibility());
		menu.findViewById(R.id.fun_game).performClick();
		// The game row's URL carries the signed-in uid followed by state=2.
		assertTrue(shadowOf(menu).getNextStartedActivity().getStringExtra("url").endsWith("uid=" + F.user.getUid() + "&state=2"));
		menu.findViewById(R.id.fun_version).performClick();
		assertEquals(VersonInfoActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	/** BuyMonthVipActivity (nothing opens it): the dating panel, 6 months by debit card, opens the unpaid order page. */
	@Test
	public void monthAndVipScreenStartedByTheHost() {
		BuyMonthVipActivity screen = Robolectric.buildActivity(BuyMonthVipActivity.class).setup().get();
		assertEquals("100元/6个月", text(screen, R.id.baoyue_price_6));
		((RadioGroup) screen.findViewById(R.id.top_group)).check(R.id.jiaoyou_buy);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.jd_lin).getVisibility());
		screen.findViewById(R.id.jy_more_package).performClick();
		screen.findViewById(R.id.jy_layout2).performClick();
		screen.findViewById(R.id.jy_zhifu_layout2).performClick();
		int before = orders();
		screen.findViewById(R.id.buy_jiaoyou).performClick();
		State.Order order = newOrder(before);
		Backend.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
		assertEquals(2, order.sellId);
		assertEquals("debit", order.way);
		assertOrderPage(screen, order);
		assertNothingBought();
	}

	/**
	 * TabBuyActivity (nothing opens it): its pages are the four purchase screens, moved by the radio buttons,
	 * whose colours follow; the pages live as long as the screen.
	 */
	@Test
	public void purchaseTabsStartedByTheHost() {
		// Called before the build because the pages of this screen are activities hosted inside
		// it.
		Backend.hostRunsLocalActivities();
		// A buyflag of 1 opens the pager on page index 3, whose tab button rabtn4 is coloured red.
		ActivityController<TabBuyActivity> controller = Robolectric.buildActivity(TabBuyActivity.class, new Intent().putExtra("buyflag", 1)).setup();
		TabBuyActivity tabs = controller.get();
		ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewpager);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(3, pager.getCurrentItem());
		// The pager keeps only the current page and its neighbours attached, so the titles are
		// checked for membership, not position.
		assertTrue(pageTitles(pager).contains("超级VIP"));
		assertEquals(red(tabs), ((TextView) tabs.findViewById(R.id.rabtn4)).getCurrentTextColor());
		tabs.findViewById(R.id.rabtn2).performClick();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(pageTitles(pager).contains("购买金豆"));
		assertEquals(red(tabs), ((TextView) tabs.findViewById(R.id.rabtn2)).getCurrentTextColor());
		assertNotEquals(red(tabs), ((TextView) tabs.findViewById(R.id.rabtn4)).getCurrentTextColor());

		// The private listViews field holds the page views; the first child of each page's content
		// view has the hosted Activity as its context.
		List<View> pages = ReflectionHelpers.getField(tabs, "listViews");
		List<Activity> screens = new ArrayList<Activity>();
		for (View page : pages) {
			screens.add((Activity) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0).getContext());
			assertFalse(screens.get(screens.size() - 1).isDestroyed());
		}
		// Destroying the host must destroy every hosted page activity as well.
		controller.pause().stop().destroy();
		for (Activity screen : screens) {
			assertTrue(screen.isDestroyed());
		}
	}

	/**
	 * Resolves the colour resource to the int that getCurrentTextColor returns, so the two can be
	 * compared directly.
	 */
	private static int red(Activity screen) {
		return screen.getResources().getColor(R.color.red);
	}

	/** The titles of the pages the pager holds (the current one and its neighbours). */
	private static Set<String> pageTitles(ViewPager pager) {
		// Only attached children are visited, so pages outside the pager's offscreen range are not
		// included.
		Set<String> titles = new HashSet<String>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			titles.add(text(pager.getChildAt(i), R.id.title_name));
		}
		return titles;
	}
}
