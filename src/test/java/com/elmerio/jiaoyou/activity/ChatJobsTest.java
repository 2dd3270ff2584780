/*
 * Robolectric tests of the chat features: sending and receiving text, photos and voice over the
 * app's socket, receipts and resends, unread counts, the message tab, links in system messages,
 * list row recycling and the anti-fraud tip. `setUp` registers two other users through `other`,
 * which signs each out of this device. It then registers `me` last, so the app runs as `me`.
 * `Peer` opens a second socket as "her": it authenticates with the app's `Protocol` framing, and a
 * daemon thread queues each chat frame it receives for `next()`. The `Microphone` shadow stands in
 * for `MediaRecorder`, writing fixed bytes on stop and able to fail one `prepare`. Tests reach
 * `BackendServer.state()` only under its own lock; one test holds that lock to delay the server's
 * receipt.
 */
package com.elmerio.jiaoyou.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elmerio.jiaoyou.Backend;
import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.Protocol;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.dao.ChatDao;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.domain.ChatDo;
import com.elmerio.jiaoyou.dao.domain.ChatTextDo;
import com.elmerio.jiaoyou.dao.domain.SysUid;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.service.ComService;
import com.elmerio.jiaoyou.socket.SocketManager;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;
import standin.backend.BackendServer;
import standin.backend.State;

/** Chat jobs: two users made through the app, the second one speaking on a socket of its own. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * Birth time in epoch milliseconds, passed to every registration here.
	 */
	private static final long BIRTH = 631152000000L;

	/**
	 * "her" (sex 2) and "him" (sex 1) are registered and then signed out of this device; `me` is
	 * the signed-in user.
	 */
	private UserDo her;
	private UserDo him;
	private UserDo me;
	/**
	 * Her chat client on its own socket; `tearDown` closes it.
	 */
	private Peer herPhone;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		Backend.inFront(MainActivity.class);
		BaseActivity.clearAll(); // screens earlier tests left open
		// A static flag, reset before each test because its value would otherwise carry over from
		// the previous one.
		ChatActivity.FLAG_SWITCH = false;
		// The order matters: each `other` call clears the local user store, so `me`, registered
		// after them, is the one left signed in.
		her = other("小美", 2);
		him = other("小刚", 1);
		me = Backend.register("小明", 1, 440000, 440300, BIRTH);
		herPhone = new Peer(her);
	}

	@After
	public void tearDown() throws Exception {
		Backend.settle();
		herPhone.socket.close();
	}

	@Test
	public void openingAChatFromAProfileShowsTheStoredHistoryOldestFirst() {
		long now = System.currentTimeMillis();
		// Stored newest first on purpose. The received message is 60 s old and the one `me` sent
		// (received=false) is an hour old, so a list shown oldest first puts the sent one at row
		// 0.
		store(her, message("晚上好"), now - 60000, true, true);
		store(her, message("下午好"), now - 3600000, false, true);
		Intent profile = new Intent(app(), PersonalInfoActivity.class).putExtra(PersonalInfoActivity.KEY_UID, her.getUid().intValue());
		PersonalInfoActivity info = Robolectric.buildActivity(PersonalInfoActivity.class, profile).setup().get();
		// Waits until the profile title shows her nick, so the profile has loaded before the chat
		// button is pressed.
		Backend.await(() -> text(info.findViewById(R.id.tv_info_title)).contains("小美"));
		info.findViewById(R.id.chat).performClick();

		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
		assertEquals("小美", text(chat.findViewById(R.id.title_name)));
		ListView list = chat.findViewById(R.id.listview);
		assertEquals(2, count(list));
		assertEquals("下午好", text(row(list, 0).findViewById(R.id.tv_chatcontent)));
		assertNotNull(row(list, 0).findViewById(R.id.fail_btn)); // sent by me: the right-hand bubble
		assertEquals("晚上好", text(row(list, 1).findViewById(R.id.tv_chatcontent)));
	}

	@Test
	public void aUserWithoutMembershipOrCoinsWhoWritesFirstIsSentToTheMonthMembershipScreen() {
		// Neither coins nor membership: sending starts `BuyMonthActivity`, adds no row and leaves
		// the words in the input.
		ChatActivity chat = open(her).get();
		send(chat, "你好");
		Backend.await(() -> shadowOf(chat).peekNextStartedActivity() != null);
		assertEquals(BuyMonthActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, count(chat.findViewById(R.id.listview)));
		assertEquals("你好", text(chat.findViewById(R.id.chat_editmessage)));
	}

	@Test
	public void aTextIsPendingUntilItsReceiptComesAndTheOtherUserReceivesIt() throws Exception {
		synchronized (BackendServer.state()) {
			// One coin, which the first message of a conversation uses up.
			BackendServer.state().user(me.getUid()).coin = 1;
		}
		Robolectric.buildActivity(MainActivity.class).setup();
		ChatActivity chat = open(her).get();
		ListView list = chat.findViewById(R.id.listview);
		send(chat, "你好");
		// Blocks until her socket receives the frame; `fuid` must be the sender, `me`.
		JSONObject got = herPhone.next();
		assertEquals(me.getUid().intValue(), got.getIntValue("fuid"));
		assertEquals("你好", content(got).getString("content"));
		// A row's state turns true when its receipt arrives, both in the adapter item and later in
		// the stored chat.
		Backend.await(() -> item(list, 0).getState());
		synchronized (BackendServer.state()) {
			assertEquals(0, BackendServer.state().user(me.getUid()).coin); // 首次对话消耗1金豆
		}
		Backend.await(() -> new ChatDao(app()).getAllChats(me.getUid(), her.getUid()).get(0).getState());

		// while the server holds it back, the next one shows as pending
		synchronized (BackendServer.state()) {
			// The lock is let go before waiting for the second row's state; waiting inside the
			// block would keep the receipt from ever coming.
			send(chat, "在吗");
			assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.progress).getVisibility());
		}
		Backend.await(() -> item(list, 1).getState());
		// Once delivered, the progress view is `INVISIBLE`, not `GONE`.
		assertEquals(View.INVISIBLE, row(list, 1).findViewById(R.id.progress).getVisibility());
		assertEquals("在吗", content(herPhone.next()).getString("content"));
	}

	@Test
	public void aPhotoFromTheGalleryIsCroppedCompressedUploadedAndSent() throws Exception {
		synchronized (BackendServer.state()) {
			BackendServer.state().user(me.getUid()).vip = 2; // month membership
		}
		ChatActivity chat = open(her).get();
		chat.findViewById(R.id.goRich).performClick();
		chat.findViewById(R.id.goPhoto).performClick();
		// `goRich` opens the extra panel and `goPhoto` opens the picture chooser dialog, whose
		// `cancle` button leads to the gallery pick.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancle).performClick(); // 相册
		ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// A 64-pixel picture is returned as the gallery pick.
		File picked = picture(new File(app().getCacheDir(), "picked.jpg"), 64);
		shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(chat).getNextStartedActivityForResult();
		// The crop request names its output file in `MediaStore.EXTRA_OUTPUT`. The test writes a
		// 400-pixel picture there as the cropper would, then returns OK with no data.
		File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		byte[] full = Files.readAllBytes(picture(cropped, 400).toPath()); // what the cropper writes
		shadowOf(chat).receiveResult(crop.intent, Activity.RESULT_OK, null);

		JSONObject photo = content(herPhone.next());
		assertEquals(2, photo.getIntValue("chatType"));
		byte[] sent = download(photo.getString("url"));
		// The cropped file is read after the app has rewritten it, so the upload must match the
		// compressed file and differ from the 400-pixel original.
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), sent); // the crop, compressed in place
		assertFalse(Arrays.equals(full, sent));
		assertNotNull(((ImageView) row(chat.findViewById(R.id.listview), 0).findViewById(R.id.photo)).getDrawable());
	}

	@Test
	public void aReceivedPhotoOpensFullSizeAndIsSaved() throws Exception {
		File shot = picture(new File(app().getCacheDir(), "shot.jpg"), 300);
		// Uploaded through `ComService` as her phone would, to get a server URL for the photo she
		// sends.
		String url = ComService.getInstance().uploadPic(shot.getPath()).getResut().toString(); // on her phone
		Robolectric.buildActivity(MainActivity.class).setup();
		ChatActivity chat = open(her).get();
		ListView list = chat.findViewById(R.id.listview);
		herPhone.send(me, "{\"chatType\":2,\"url\":\"" + url + "\"}");
		Backend.await(() -> count(list) == 1);
		row(list, 0).findViewById(R.id.chat_pic_content_layout).performClick();

		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
		// Where the app keeps a downloaded picture: `F.USER_PIC_LOCAL` joined with the name
		// `StringUtil.getPicLocalUrl` gives for the URL.
		File saved = new File(F.USER_PIC_LOCAL, StringUtil.getPicLocalUrl(url));
		Backend.await(() -> ((ImageView) image.findViewById(R.id.image_view)).getDrawable() != null);
		assertArrayEquals(Files.readAllBytes(shot.toPath()), Files.readAllBytes(saved.toPath()));
	}

	@Test
	@Config(shadows = Microphone.class)
	public void aVoiceMessageIsRecordedWhileHeldThenUploadedAndSentWithItsLength() throws Exception {
		// The voice path needs external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		synchronized (BackendServer.state()) {
			BackendServer.state().user(me.getUid()).coin = 1;
		}
		ChatActivity chat = open(her).get();
		chat.findViewById(R.id.goRich).performClick();
		View hold = chat.findViewById(R.id.voiceButton);
		Microphone.busy = true; // another app holds the microphone: this press records nothing
		// This first press and release meets the failing `prepare` that `busy` arms. The second
		// press, made after `prepare` has cleared the flag, records.
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.voice_time)).startsWith("正在录音"));
		// Held for 1.2 s of wall-clock time; the sent duration is only asserted to be at least 2.
		Thread.sleep(1200);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));

		JSONObject voice = content(herPhone.next());
		assertEquals(3, voice.getIntValue("chatType"));
		assertTrue(voice.getIntValue("duration") >= 2);
		// `Microphone.stop` wrote `SOUND` to the recorder's output file, so the uploaded file must
		// be exactly those bytes.
		assertArrayEquals(Microphone.SOUND, download(voice.getString("url")));
		View bubble = row(chat.findViewById(R.id.listview), 0);
		// The bubble shows the duration followed by a double quote, such as 3".
		assertEquals(voice.getIntValue("duration") + "\"", text(bubble.findViewById(R.id.duration)));
	}

	@Test
	public void enterOnAnEmptyInputOrACancelledCameraSendsNothing() throws Exception {
		synchronized (BackendServer.state()) {
			BackendServer.state().user(me.getUid()).coin = 1;
		}
		ChatActivity chat = open(her).get();
		// Enter on an empty input; after settling, the coin is still there.
		chat.findViewById(R.id.chat_editmessage).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		Backend.settle();
		synchronized (BackendServer.state()) {
			assertEquals(1, BackendServer.state().user(me.getUid()).coin); // 首次对话 not charged
		}

		chat.findViewById(R.id.goRich).performClick();
		chat.findViewById(R.id.goPhoto).performClick();
		// The camera path is cancelled through the helper shared with `ProfileJobsTest`.
		ProfileJobsTest.cancelCamera(chat);
	}

	@Test
	public void aBigImageThatCannotBeHadEndsItsDownloadAndClosesItsDialog() throws Exception {
		// Two failures: a path the backend does not serve, and a port on the local host with
		// nothing listening.
		String[] sources = { Backend.start().url() + "/files/big/none.jpg", "http://127.0.0.1:1/files/big/none.jpg" }; // not found; no server
		for (String source : sources) {
			Intent intent = new Intent(app(), ImageActivity.class).putExtra("source", source);
			ImageActivity image = Robolectric.buildActivity(ImageActivity.class, intent).setup().get();
			// The activity's private download thread, read by reflection; it must have ended
			// within five seconds.
			Thread download = ReflectionHelpers.getField(image, "thread");
			download.join(5000);
			assertFalse(download.isAlive());
			// Runs what the thread posted to the main looper before the progress dialog is
			// checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(((Dialog) ReflectionHelpers.getField(image, "pBar")).isShowing());
		}
	}

	@Test
	public void aReceivedVoiceMessageIsDownloadedAndPlays() throws Exception {
		File clip = new File(app().getCacheDir(), "clip.amr");
		Files.write(clip.toPath(), Microphone.SOUND);
		// Uploaded as her phone would, so that the voice message she sends points at a server file
		// holding `SOUND`.
		String url = ComService.getInstance().updateBinaryFile(clip).getResut().toString(); // on her phone
		Robolectric.buildActivity(MainActivity.class).setup();
		ChatActivity chat = open(her).get();
		ListView list = chat.findViewById(R.id.listview);
		herPhone.send(me, "{\"chatType\":3,\"duration\":3,\"url\":\"" + url + "\"}");
		Backend.await(() -> count(list) == 1);
		// After download, the stored content carries a `localUrl` field whose file must hold the
		// same bytes.
		String local = JSON.parseObject(item(list, 0).getContent()).getString("localUrl");
		assertArrayEquals(Microphone.SOUND, Files.readAllBytes(Paths.get(local)));

		// Registers a media length of 3000 ms with no preparation delay for the local file with
		// the shadow player.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(3000, 0));
		// A one-element array lets the create listener lambda hand back the player shadow it is
		// given.
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		View bubble = row(list, 0);
		assertEquals("3\"", text(bubble.findViewById(R.id.duration)));
		bubble.findViewById(R.id.chat_voice_content_layout).performClick();
		assertEquals(DataSource.toDataSource(local), player[0].getDataSource());
		player[0].invokePreparedListener(); // as the device's player reports it is ready
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
	}

	@Test
	public void aMessageThatFailedOfflineIsResentOnceAfterConfirming() throws Exception {
		synchronized (BackendServer.state()) {
			BackendServer.state().user(me.getUid()).coin = 1;
		}
		ChatActivity chat = open(her).get();
		ListView list = chat.findViewById(R.id.listview);
		// The socket goes down as on a screen lock: the previous state is set to `LOCK`, the
		// connection stopped, and `DISCONNECTED` awaited before sending.
		F.PRE_SYSTEM_STATE = F.SystemState.LOCK; // the screen locks: the socket goes down
		SocketManager.getInstance().tryStop();
		Backend.await(() -> SocketManager.getInstance().getState() == SocketManager.SocketStat.DISCONNECTED);
		send(chat, "昨天的消息");
		Backend.await(() -> count(list) == 1);
		Backend.settle();
		// Backdates the list's own item by 120000 ms, two minutes; the next drawn row reads this
		// time.
		item(list, 0).setCtime(System.currentTimeMillis() - 120000); // more than a minute later
		View failed = row(list, 0).findViewById(R.id.fail_btn);
		assertEquals(View.VISIBLE, failed.getVisibility());
		failed.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("重发该消息?", shadowOf(confirm).getMessage().toString());
		// Confirms the resend while still offline; the message goes out once the state is back to
		// `TOP`.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.settle();
		F.PRE_SYSTEM_STATE = F.SystemState.TOP; // back on: the socket reconnects and sends what waits

		assertEquals("昨天的消息", content(herPhone.next()).getString("content"));
		Backend.await(() -> item(list, 0).getState());
		send(chat, "还在吗");
		assertEquals("还在吗", content(herPhone.next()).getString("content")); // not a second copy
		// Two stored chats, the resent one and "还在吗", show the resend did not store a copy.
		assertEquals(2, new ChatDao(app()).getAllChats(me.getUid(), her.getUid()).size());
	}

	@Test
	public void aMessageArrivingOnTheMainScreenIsStoredWithItsSenderAndAnnounced() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ChatDao chats = new ChatDao(app());
		herPhone.send(me, message("你好呀"));
		// One unread message from her in the local store, and the main screen's dot shown.
		Backend.await(() -> chats.getUnreadMessagesByUid(her.getUid()) == 1
				&& main.findViewById(R.id.iv_yuandian).getVisibility() == View.VISIBLE);
		assertEquals("小美", new UserDao(app()).getUserSo(her.getUid()).getNick()); // fetched with /sns/s/uid
		// The arrival also vibrates for 200 ms.
		assertEquals(200, shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12)); // the tip slides in
		// The tip is the parent of the `R.id.text` view showing the message; a tap opens the chat
		// with her.
		View tip = (View) find((ViewGroup) main.getWindow().getDecorView(), "你好呀").getParent();
		assertEquals(View.VISIBLE, tip.getVisibility());
		tip.performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(her.getUid(), ((UserDo) open.getSerializableExtra(ChatActivity.KEY_FRIEND)).getUid());
	}

	@Test
	public void aPhotoFromASystemSenderWithoutALocalProfileIsStoredWithoutStoppingTheMainScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A `transType` 3 frame from the system uid, carrying a photo URL on a port with nothing
		// listening. It is handed to the backend's private `chat` object by reflection and pushed
		// to `me`.
		JSONObject photo = new JSONObject();
		photo.put("transType", 3);
		photo.put("fuid", SysUid.SYSTEM.key);
		photo.put("tuid", me.getUid());
		photo.put("content", "{\"chatType\":2,\"url\":\"http://127.0.0.1:1/p.jpg\"}");
		photo.put("ctime", System.currentTimeMillis());
		Object chatServer = ReflectionHelpers.getField(Backend.start(), "chat"); // a notice the stand-in pushes
		ReflectionHelpers.callInstanceMethod(chatServer, "deliver", ClassParameter.from(int.class, me.getUid()),
				ClassParameter.from(JSONObject.class, photo));
		Backend.await(() -> new ChatDao(app()).getUnreadMessagesByUid(SysUid.SYSTEM.key) == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		// The unreachable picture must not bring the main screen down.
		assertFalse(main.isFinishing());
	}

	@Test
	public void theMessageTabLeavesTheEventBusWithTheMainScreen() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Position 3 of the pager is the message tab. It is on the default `EventBus` while the
		// main screen is up and off it after destroy.
		Fragment tab = main.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":3");
		assertTrue(EventBus.getDefault().isRegistered(tab));
		main.pause().stop().destroy();
		assertFalse(EventBus.getDefault().isRegistered(tab));
	}

	@Test
	public void aHeartIsAnsweredAutomaticallyAsItsSendersFlagsSayOncePerSender() throws Exception {
		synchronized (BackendServer.state()) {
			State.User u = BackendServer.state().user(her.getUid());
			// Her profile gets a summary and all five fields set to 1, which decides which
			// automatic replies follow.
			u.profile.put("summary", "你好");
			for (String k : new String[]{"height", "income", "edu", "job", "marry"})
				u.profile.put(k, 1);
		}
		// the delayed replies are counted as the app hands them over: a pool's own task count
		// misses a task while its new worker thread starts
		AtomicInteger replies = new AtomicInteger();
		ExecutorService pool = Executors.newCachedThreadPool();
		// Every `AsyncTask` the app starts goes through this executor, which counts the task
		// before passing it to the pool.
		ShadowPausedAsyncTask.overrideExecutor(task -> {
			replies.incrementAndGet();
			pool.execute(task);
		});
		Robolectric.buildActivity(MainActivity.class).setup();
		herPhone.send(me, "{\"chatType\":4}");
		Backend.await(() -> replies.get() > 0);
		// The number of replies planned after her first heart.
		int planned = replies.get();
		herPhone.send(me, "{\"chatType\":4}");
		Backend.await(() -> new ChatDao(app()).getAllChats(me.getUid(), her.getUid()).size() == 2);
		long end = System.currentTimeMillis() + 1000;
		// After her second heart is stored, one more second of wall-clock time passes; an
		// unchanged count means no new replies were planned for the same sender.
		Backend.await(() -> System.currentTimeMillis() > end);
		assertEquals(planned, replies.get());

		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < planned; i++) {
			// Each planned reply reaches her socket from `me` as `chatType` 5; their texts are
			// joined for the check below.
			JSONObject reply = herPhone.next();
			assertEquals(me.getUid().intValue(), reply.getIntValue("fuid"));
			assertEquals(5, content(reply).getIntValue("chatType"));
			lines.append(content(reply).getString("content"));
		}
		assertTrue(lines.toString(), lines.indexOf("头像") >= 0 && lines.indexOf("资料") < 0); // flag 1 only: no own avatar
	}

	@Test
	public void openingAConversationMarksItReadAndTheUnreadDotGoes() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ChatDao chats = new ChatDao(app());
		View dot = main.findViewById(R.id.iv_yuandian);
		herPhone.send(me, message("在吗"));
		Backend.await(() -> chats.getUnreadMessages() == 1 && dot.getVisibility() == View.VISIBLE);
		// The server keeps unread counts under the key "<reader uid><<sender uid>".
		assertEquals(Integer.valueOf(1), unreadOnServer());

		ChatActivity chat = open(her).get();
		// Opening the chat clears the local count, hides the dot and removes the server entry.
		Backend.await(() -> chats.getUnreadMessages() == 0 && dot.getVisibility() == View.GONE && unreadOnServer() == null);

		herPhone.send(me, message("你去哪了"));
		ListView list = chat.findViewById(R.id.listview);
		Backend.await(() -> count(list) == 2);
		// A message that arrives while the chat is open is read at once.
		Backend.await(() -> chats.getUnreadMessages() == 0 && dot.getVisibility() == View.GONE && unreadOnServer() == null);
	}

	@Test
	public void reportingTheUserFromTheChatIsAcknowledged() {
		ChatActivity chat = open(her).get();
		chat.findViewById(R.id.more).performClick();
		// `more` opens a dialog whose `btn_neg` reports her. The server's first report must name
		// `me` as reporter and her as target.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
		Backend.await(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
		synchronized (BackendServer.state()) {
			JSONObject report = BackendServer.state().reports.get(0);
			assertEquals(me.getUid(), report.getInteger("uid"));
			assertEquals(her.getUid(), report.getInteger("tuid"));
		}
	}

	@Test
	public void linksInSystemMessagesOpenTheMembershipScreenOrTheUpgradeOffer() {
		UserDo system = new UserDo();
		system.setUid(SysUid.SYSTEM.key);
		system.setNick(SysUid.SYSTEM.value);
		// Text marked with `[jump=N]...[/jump]` shows without the tags, and each marked part
		// becomes a `ClickableSpan`, found below by its visible words.
		store(system, message("您可以[jump=21]开通包月[/jump]，或[jump=23]升级包月[/jump]"), System.currentTimeMillis(), true, true);
		Intent intent = new Intent(app(), ChatActivity.class).putExtra(ChatActivity.KEY_FRIEND, system).putExtra("hide_sys", true);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		TextView notice = row(chat.findViewById(R.id.listview), 0).findViewById(R.id.tv_chatcontent);
		assertEquals("您可以开通包月，或升级包月", text(notice));

		link(notice, "开通包月").onClick(notice);
		assertEquals(BuyMonthActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
		link(notice, "升级包月").onClick(notice);
		// The upgrade offer is fetched before its dialog fills in, so the test waits for a dialog
		// with a `content` view.
		Backend.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.content) != null);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("包月信息", text(offer.findViewById(R.id.tip)));
		assertTrue(text(offer.findViewById(R.id.content)).startsWith("升级 包月消息 1个月  38元"));
	}

	@Test
	public void rowsOfEachKindAreDrawnAgainInTheRecycledRowsOfTheirType() {
		long now = System.currentTimeMillis();
		// A heart with no content, a heart with content, and a text message.
		store(her, "{\"chatType\":4}", now - 3000, true, true);
		store(her, "{\"chatType\":4,\"content\":\"你好呀\"}", now - 2000, true, true);
		store(her, message("在吗"), now - 1000, true, true);
		ListView list = open(her).get().findViewById(R.id.listview);
		recycleAll(list);
		// Item 1 drawn into a freshly drawn view of item 2 must show its own text.
		assertEquals("你好呀", text(list.getAdapter().getView(list.getHeaderViewsCount() + 1, row(list, 2), list).findViewById(R.id.tv_chatcontent)));

		UserDo system = new UserDo();
		system.setUid(SysUid.SYSTEM.key);
		system.setNick(SysUid.SYSTEM.value);
		// This system message is plain text rather than JSON, and its row shows it unchanged.
		store(system, "欢迎来到这里", now - 1000, true, true); // plain text, not JSON
		store(system, "{\"chatType\":4,\"content\":\"你好\"}", now, true, true);
		Intent intent = new Intent(app(), ChatActivity.class).putExtra(ChatActivity.KEY_FRIEND, system).putExtra("hide_sys", true);
		list = Robolectric.buildActivity(ChatActivity.class, intent).setup().get().findViewById(R.id.listview);
		assertEquals("欢迎来到这里", text(row(list, 0).findViewById(R.id.tv_chatcontent)));
		recycleAll(list);
	}

	@Test
	public void theMessageListShowsSystemAndUserConversationsNewestFirstAndKeepsUpWhileOpen() throws Exception {
		synchronized (BackendServer.state()) {
			// Her profile gets a face URL served by the backend; his profile has none.
			BackendServer.state().user(her.getUid()).profile.put("face", Backend.start().url() + "/ads/icon.png");
			BackendServer.state().user(him.getUid()).profile.remove("face");
		}
		Peer hisPhone = new Peer(him);
		// The `REGISTER` extra makes the main screen add a welcome from the system notices, hence
		// two unread after his message.
		Intent registered = new Intent(app(), MainActivity.class).putExtra(MainActivity.REGISTER, true);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, registered).setup().get();
		ChatDao chats = new ChatDao(app());
		hisPhone.send(me, message("在吗"));
		Backend.await(() -> chats.getUnreadMessages() == 2); // the welcome from 系统通知 and his message
		herPhone.send(me, message("你好"));
		Backend.await(() -> chats.getUnreadMessages() == 3);
		UserDo lookMe = new UserDo();
		lookMe.setUid(SysUid.LOOK_ME.key);
		// A "looked at me" notice, stored newest, so it heads the system list.
		store(lookMe, message("有人看过你"), System.currentTimeMillis(), true, true);

		// The message tab button switches the pager; idling lets the tab draw.
		main.findViewById(R.id.rl_xiaoxi).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		MessageFragment tab = (MessageFragment) main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":3");
		// Two user conversations, newest first, so her message comes first; system conversations
		// are kept in their own list.
		assertEquals(2, tab.userChats.size());
		assertEquals(her.getUid(), tab.userChats.get(0).getFuid());
		assertEquals("你好", text(row(tab.userList, 0).findViewById(R.id.content)));
		assertEquals("在吗", text(row(tab.userList, 1).findViewById(R.id.content)));
		assertEquals("1", text(row(tab.userList, 1).findViewById(R.id.newMsg)));
		assertEquals(SysUid.LOOK_ME.value, text(row(tab.sysList, 0).findViewById(R.id.title)));
		assertEquals(SysUid.SYSTEM.value, text(row(tab.sysList, 1).findViewById(R.id.title)));
		assertEquals("1", text(row(tab.sysList, 1).findViewById(R.id.newMsg)));
		View herRow = row(tab.userList, 0); // her face, then his row, who has none, drawn in that row
		Backend.await(() -> face(herRow) != R.drawable.default_avatar);
		// His row drawn into her row's view must show the default avatar, not her face left over.
		assertEquals(R.drawable.default_avatar, face(tab.userList.getAdapter().getView(tab.userList.getHeaderViewsCount() + 1, herRow, tab.userList)));

		row(tab.userList, 0).findViewById(R.id.clickLayout).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(her.getUid(), ((UserDo) open.getSerializableExtra(ChatActivity.KEY_FRIEND)).getUid());
		row(tab.sysList, 0).findViewById(R.id.clickLayout).performClick();
		assertEquals(LookmeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		row(tab.sysList, 1).findViewById(R.id.clickLayout).performClick();
		// The system row opens the chat with `hide_sys` set; the look-me row opens
		// `LookmeActivity`.
		assertTrue(shadowOf(main).getNextStartedActivity().getBooleanExtra("hide_sys", false));

		herPhone.send(me, message("还在吗"));
		// A new message while the tab is open updates her row's text and unread count.
		Backend.await(() -> "还在吗".equals(text(row(tab.userList, 0).findViewById(R.id.content))));
		assertEquals("1", text(row(tab.userList, 0).findViewById(R.id.newMsg)));
		// `tearDown` closes only her socket, so his is closed here.
		hisPhone.socket.close();
	}

	@Test
	public void theDeleteKeyRemovesAWholeEmojiToken() {
		ChatActivity chat = open(her).get();
		EditText input = chat.findViewById(R.id.chat_editmessage);
		input.performClick();
		input.setText("你好[微笑]");
		input.setSelection(input.length());
		// The first delete removes the whole "[微笑]" token; the second removes a single character.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals("你好", input.getText().toString());
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals("你", input.getText().toString());
	}

	@Test
	public void theAntiFraudTipShowsOnTheFirstChatOnlyAndATapOpensTheFirstTip() {
		PropertiesUtil.getInstance().setBoolean(PropertiesUtil.SpKey.CheckFangPian, true); // as on a new install
		ActivityController<ChatActivity> first = open(her);
		// Shown on the first chat and opens `FangPianNextActivity` when tapped; a second chat,
		// opened after the first is destroyed, hides it.
		assertEquals(View.VISIBLE, first.get().findViewById(R.id.tip).getVisibility());
		first.get().findViewById(R.id.tip).performClick();
		Intent tips = shadowOf(first.get()).getNextStartedActivity();
		assertEquals(FangPianNextActivity.class.getName(), tips.getComponent().getClassName());
		first.pause().stop().destroy();
		assertEquals(View.GONE, open(her).get().findViewById(R.id.tip).getVisibility());

		FangPianNextActivity screen = Robolectric.buildActivity(FangPianNextActivity.class, tips).setup().get();
		assertTrue(text(screen.findViewById(R.id.tv)).startsWith("警惕索要钱财"));
	}

	// ------------------------------------------------------------------ helpers

	/** Someone on another phone: registered through the app, then signed out of this one. */
	private static UserDo other(String nick, int sex) throws Exception {
		// The socket is stopped before and after registering, and the local user store is cleared,
		// so this device keeps nothing of the user.
		SocketManager.getInstance().stop();
		UserDo user = Backend.register(nick, sex, 440000, 440300, BIRTH);
		SocketManager.getInstance().stop();
		new UserDao(F.APPLICATION).clear();
		return user;
	}

	/** The other phone's chat client, speaking the app's Protocol framing; what it receives is queued. */
	private static class Peer {
		final Socket socket;
		final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

		Peer(UserDo user) throws Exception {
			socket = new Socket(F.SOCKET_IP, F.SOCKET_PORT);
			// The auth frame is `transType` 1 with uid and skey, and must be answered with
			// `AUTH_SUCCESS` before the reader thread starts.
			JSONObject auth = new JSONObject();
			auth.put("transType", 1);
			auth.put("uid", user.getUid());
			auth.put("skey", user.getSkey());
			socket.getOutputStream().write(Protocol.stringToProtocol(auth.toJSONString()));
			InputStream in = new BufferedInputStream(socket.getInputStream());
			assertEquals(Protocol.AUTH_SUCCESS, Protocol.getStringByProtocol(in));
			Thread reader = new Thread(() -> {
				try {
					// Reads frames until the stream ends. Heartbeats are skipped, and only
					// `transType` 3 messages are queued; any other frame is dropped. Closing the
					// socket ends the loop through the caught `IOException`.
					for (byte[] frame; (frame = Protocol.getByteByProtocol(in)) != null; ) {
						JSONObject msg = Protocol.isHeart(frame) ? null : JSON.parseObject(Protocol.byteArray2String(frame));
						if (msg != null && msg.getIntValue("transType") == 3)
							received.add(msg);
					}
				} catch (IOException e) {
					// closed
				}
			});
			// A daemon thread, so a reader still blocked on its socket does not keep the JVM
			// running.
			reader.setDaemon(true);
			reader.start();
		}

		/**
		 * Sends a `transType` 2 chat frame to `to`. `mid` is always 1, and `content` is the JSON
		 * string the app parses.
		 */
		void send(UserDo to, String content) throws IOException {
			JSONObject msg = new JSONObject();
			msg.put("transType", 2);
			msg.put("tuid", to.getUid());
			msg.put("mid", 1);
			msg.put("content", content);
			socket.getOutputStream().write(Protocol.stringToProtocol(msg.toJSONString()));
		}

		/** the next chat message received, while the app's main looper runs */
		JSONObject next() {
			// Waits until the queue holds a message, then takes the oldest one.
			Backend.await(() -> !received.isEmpty());
			return received.poll();
		}
	}

	/** The microphone: a stopped recording holds these bytes. */
	@Implements(MediaRecorder.class)
	public static class Microphone extends ShadowMediaRecorder {
		/**
		 * The bytes every stopped recording writes, compared with what is uploaded and downloaded.
		 */
		static final byte[] SOUND = "#!AMR\n voice".getBytes(StandardCharsets.US_ASCII);
		/**
		 * Static and armed by a test; `prepare` clears it as it throws, so only the next `prepare`
		 * fails.
		 */
		static boolean busy;

		@Implementation
		@Override
		protected void prepare() {
			if (busy) {
				busy = false;
				throw new IllegalStateException("busy");
			}
			super.prepare();
		}

		@Implementation
		@Override
		protected void stop() {
			// The file is written after the shadow's own stop, at the path the app set for the
			// recorder.
			super.stop();
			try {
				Files.write(Paths.get(getOutputPath()), SOUND);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	/** a JPEG of a size x size noisy picture */
	private static File picture(File file, int size) throws IOException {
		// The seed is the size, so equal sizes give the same pixels. Random noise at quality 100
		// makes a large JPEG: a 400-pixel picture gives the app something to compress.
		Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Random random = new Random(size);
		for (int y = 0; y < size; y++)
			for (int x = 0; x < size; x++)
				bitmap.setPixel(x, y, Color.rgb(random.nextInt(256), random.nextInt(256), random.nextInt(256)));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		return file;
	}

	private static byte[] download(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * A text message as the app stores it: `ChatTextDo` turned into JSON.
	 */
	private static String message(String content) {
		ChatTextDo text = new ChatTextDo();
		text.setContent(content);
		return JsonUtil.Object2Json(text);
	}

	/**
	 * A chat frame's `content` is itself a JSON string, parsed here into an object.
	 */
	private static JSONObject content(JSONObject message) {
		return JSON.parseObject(message.getString("content"));
	}

	/**
	 * Stores a chat between the signed-in user `F.user` and `friend`, always already read.
	 */
	private static void store(UserDo friend, String content, long ctime, boolean received, boolean delivered) {
		ChatDo chat = new ChatDo();
		chat.setUid(F.user.getUid());
		chat.setFuid(friend.getUid());
		chat.setContent(content);
		chat.setCtime(ctime);
		chat.setReceive(received);
		chat.setState(delivered);
		chat.setRead(true);
		new ChatDao(app()).addChat(chat);
	}

	/**
	 * The chat screen gets a new `UserDo` carrying only uid, nick and face.
	 */
	private static ActivityController<ChatActivity> open(UserDo friend) {
		UserDo card = new UserDo();
		card.setUid(friend.getUid());
		card.setNick(friend.getNick());
		card.setFace(friend.getFace());
		Intent intent = new Intent(app(), ChatActivity.class).putExtra(ChatActivity.KEY_FRIEND, card);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup();
	}

	private static void send(ChatActivity chat, String words) {
		EditText input = chat.findViewById(R.id.chat_editmessage);
		input.performClick();
		input.setText(words);
		chat.findViewById(R.id.chat_send).performClick();
	}

	private Integer unreadOnServer() {
		synchronized (BackendServer.state()) {
			return BackendServer.state().unread.get(me.getUid() + "<" + her.getUid());
		}
	}

	/** the list's rows less its header and footer views */
	private static int count(ListView list) {
		// Gives 0 for a list with no adapter yet; e.g. 5 adapter entries with 1 header and 1
		// footer give 3 rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Positions skip the header views, so i counts from the first message row.
	 */
	private static ChatDo item(ListView list, int i) {
		return (ChatDo) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
	}

	/** row i as the list draws it */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	/** each row drawn into a row of the same type, as the list hands them back while scrolling */
	private static void recycleAll(ListView list) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			for (int j = 0; j < adapter.getCount(); j++)
				if (adapter.getItemViewType(i) == adapter.getItemViewType(j))
					adapter.getView(i, adapter.getView(j, null, list), list);
	}

	private static int face(View row) {
		// The resource the face drawable came from; a face loaded from the network was not made
		// from `default_avatar`, so it differs.
		return shadowOf(((ImageView) row.findViewById(R.id.face)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/**
	 * Depth-first search for a view with id `R.id.text` whose text equals `words`; null when none
	 * is found.
	 */
	private static View find(ViewGroup group, String words) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child.getId() == R.id.text && words.equals(((TextView) child).getText().toString()))
				return child;
			View found = child instanceof ViewGroup ? find((ViewGroup) child, words) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * The `ClickableSpan` whose covered text equals `words` exactly; fails the test when no span
	 * matches.
	 */
	private static ClickableSpan link(TextView view, String words) {
		Spanned text = (Spanned) view.getText();
		for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
			if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(words))
				return span;
		}
		throw new AssertionError("no link " + words);
	}
}
