/*
 * Robolectric tests of the splash screen: each starts the backend, marks StartActivity as in
 * front, and then follows where the splash leads. leaveSplash checks the countdown digit, skips
 * it, advances the main looper by one second and returns the intent the splash started. Without a
 * stored account the splash goes to login after first-run data is written; with one it goes to the
 * five-tab main screen. A pause and resume during the countdown must not start the next screen
 * twice.
 */
package com.elmerio.jiaoyou.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.elmerio.jiaoyou.Backend;
import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.dao.LocationDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Backend.inFront(StartActivity.class);
	}

	/** The splash counts down, or the user skips it; then the next screen is started. */
	private static Intent leaveSplash() {
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
		StartActivity splash = start.get();
		// The countdown label shows a single digit from 0 to 3.
		assertTrue(((android.widget.TextView) splash.findViewById(R.id.skip_s)).getText().toString().matches("[0-3]"));
		splash.findViewById(R.id.skip).performClick();
		// The next screen is started on the main looper after the skip, so one second of idling
		// lets it run before the intent is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull(next);
		assertTrue(splash.isFinishing());
		return next;
	}

	@Test
	public void withoutAStoredAccountTheSplashLeadsToTheLoginScreenWithFirstRunDataInPlace() {
		Intent next = leaveSplash();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// First-run work is done in the background: the location table must name code 110000 and
		// msg.mp3 must exist in the files directory with content.
		Backend.await(() -> new LocationDao(F.APPLICATION).getLocation(110000).getName().length() > 0
				&& new File(F.APPLICATION.getFilesDir(), "msg.mp3").length() > 0);
		Robolectric.buildActivity(LoginActivity.class, next).setup();
	}

	@Test
	public void aStoredAccountLeadsToTheMainScreenWithItsFiveTabs() throws Exception {
		Backend.register("老用户", 1, 440000, 440300, 631152000000L);
		Intent next = leaveSplash();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Backend.inFront(MainActivity.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		// The message tab button moves the pager to page index 3.
		main.findViewById(R.id.rl_xiaoxi).performClick();
		assertEquals(3, pager.getCurrentItem());
	}

	@Test
	public void aSplashPausedAndResumedDuringItsCountdownStartsTheNextScreenOnce() throws Exception {
		Backend.register("老用户", 1, 440000, 440300, 631152000000L);
		// Pausing and resuming during the countdown must not leave a second countdown running.
		StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().pause().resume().get();
		Backend.await(splash::isFinishing);
		assertNotNull(shadowOf(splash).getNextStartedActivity());
		// Idles the main looper every 50 ms for five seconds, past the three seconds a second
		// countdown would need, then checks that no further screen was started.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50))
			shadowOf(Looper.getMainLooper()).idle(); // the first countdown would end 3 s later
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
