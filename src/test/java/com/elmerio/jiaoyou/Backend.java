package com.elmerio.jiaoyou;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;

import com.elmerio.jiaoyou.activity.StartActivity;
import com.elmerio.jiaoyou.advert.util.AdvertUtil;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.runnable.FastRegisterRunnable;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.backend.BackendServer;

/** Test support: the backend stand-in in-process, the app pointed at it, and the main looper driven. */
public final class Backend {

	private static BackendServer server;

	/** Starts the stand-in once (per Robolectric sandbox) and sets the app's jiaoyou.server setting. */
	public static synchronized BackendServer start() throws Exception {
		if (server == null) {
			server = BackendServer.start(0);
		}
		System.setProperty("jiaoyou.server", server.url());
		// StartActivity reads the version from the package; services send it
		F.versionCode = BuildConfig.VERSION_CODE;
		// the host's part: Android gives every device an id
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		return server;
	}

	/**
	 * The host's part: Android's task list names the app's package on top, as on a device while
	 * the app is in front (BaseActivity.isTop reads it when a screen stops).
	 */
	public static void inFront(Class<?> top) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(BuildConfig.APPLICATION_ID, top.getName());
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/**
	 * The host's part for LocalActivityManager: a device's ActivityThread has a system context, whose
	 * package manager names the SDK sandbox package (none here); Robolectric's has neither.
	 */
	public static void hostRunsLocalActivities() {
		Context sys = RuntimeEnvironment.getApplication().getBaseContext();
		ReflectionHelpers.setField(RuntimeEnvironment.getActivityThread(), "mSystemContext", sys);
		PackageManager pm = sys.getPackageManager();
		Object ipm = ReflectionHelpers.getField(pm, "mPM");
		Class<?> type = ipm.getClass().getInterfaces()[0];
		ReflectionHelpers.setField(pm, "mPM", Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> method.getName().equals("getSdkSandboxPackageName") ? null : method.invoke(ipm, args)));
	}

	/**
	 * The host's media scanner: an app targeting an old SDK has a camera intent's file scanned
	 * first, and Robolectric has no media store to answer. The file stays as named.
	 */
	public static void hostScansMedia() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	public static class MediaScanner extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * A first launch: the splash fetches the ad configuration and stores it; the next start reads it
	 * (AdvertUtil afresh, as in a new process: earlier tests may have left it empty).
	 */
	public static void fetchAds() {
		PropertiesUtil prop = PropertiesUtil.getInstance();
		prop.remove(PropertiesUtil.SpKey.newAdlistData);
		Robolectric.buildActivity(StartActivity.class).setup();
		await(() -> prop.getString(PropertiesUtil.SpKey.newAdlistData, "").length() > 0);
		AdvertUtil.dstoryInstance();
	}

	/** Waits for the downloaded file handed to Android's installer: the ad stand-in's APK. */
	public static void awaitInstaller() throws Exception {
		Intent[] found = new Intent[1];
		await(() -> {
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
				if (Intent.ACTION_VIEW.equals(i.getAction()) && "application/vnd.android.package-archive".equals(i.getType()))
					found[0] = i;
			return found[0] != null;
		});
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/ads/app.apk")),
				Files.readAllBytes(Paths.get(found[0].getData().getPath())));
	}

	/** Runs the main looper until the condition holds; fails after 15 s. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Lets the work a test started end with it: waits (5 s at most) for the app's worker pool to go
	 * idle while the main looper runs, so no late reply reaches a screen once the next test starts.
	 */
	public static void settle() {
		ThreadPoolExecutor pool = ReflectionHelpers.getStaticField(ThreadUtil.class, "POOL");
		long end = System.currentTimeMillis() + 5000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
		} while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A main-looper handler that keeps the last message it got. */
	public static class Catch extends Handler {
		public volatile Message last;

		public Catch() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			last = Message.obtain(msg);
		}

		public Message await() {
			Backend.await(() -> last != null);
			return last;
		}
	}

	/** Quick registration through the app's FastRegisterRunnable; the new account becomes F.user. */
	public static UserDo register(String nick, int sex, int province, int city, long birth) throws Exception {
		start();
		UserDo user = new UserDo();
		user.setNick(nick);
		user.setSex(sex);
		user.setProvince(province);
		user.setCity(city);
		user.setDistrict(0);
		user.setBirth(birth);
		user.setBright(6);
		user.setFace("");
		Catch handler = new Catch();
		new FastRegisterRunnable(handler, user).run();
		handler.await();
		return user;
	}

	private Backend() {
	}
}
