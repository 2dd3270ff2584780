/*
 * Hosts the app's main screen: a five-page ViewPager driven by a bottom tab bar, with the title
 * and tab icons switched as pages scroll. On creation it loads cached adverts, registers for push,
 * and starts background jobs on ThreadUtil (price list, auto-login, location upload, clipboard
 * coupon check); each job reports back through a handler built on the creating thread's looper.
 * Incoming chat messages reach receiveMessage, which stores them, advances the user's sync time,
 * shows the unread dot and queues a sliding tip banner on myHandler. Tips are spaced in time
 * through the static lastTime/currentTime pair. The back key shows stored exit adverts, one per
 * press, before it offers to quit.
 */
package com.elmerio.jiaoyou.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.Protocol;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.advert.CouponDialog;
import com.elmerio.jiaoyou.advert.DownloadService;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.advert.dao.NewAdResultDao;
import com.elmerio.jiaoyou.advert.handller.BindCouponHandler;
import com.elmerio.jiaoyou.advert.handller.CheckCouponHandler;
import com.elmerio.jiaoyou.advert.runnable.BindConponRunnable;
import com.elmerio.jiaoyou.advert.runnable.CheckCouponRunnable;
import com.elmerio.jiaoyou.advert.util.AdvertUtil;
import com.elmerio.jiaoyou.dao.ChatDao;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.domain.ChatDo;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.domain.UserSo;
import com.elmerio.jiaoyou.handler.AutoLoginHandler;
import com.elmerio.jiaoyou.handler.GetAllPriceHandler;
import com.elmerio.jiaoyou.handler.SaysnsHandler;
import com.elmerio.jiaoyou.handler.UploadLocationHandler;
import com.elmerio.jiaoyou.manager.ReplayStrategyManager;
import com.elmerio.jiaoyou.runnable.AmUserInfoRunnable;
import com.elmerio.jiaoyou.runnable.AutoLoginRunnable;
import com.elmerio.jiaoyou.runnable.CheckUpdateRunnable;
import com.elmerio.jiaoyou.runnable.GetAllPriceRunnable;
import com.elmerio.jiaoyou.runnable.SaysnsRunnable;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.ChatService;
import com.elmerio.jiaoyou.service.SnsService;
import com.elmerio.jiaoyou.socket.SocketManager;
import com.elmerio.jiaoyou.socket.domain.TransChatDo;
import com.elmerio.jiaoyou.socket.domain.TransMessageReceive;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.NumericUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;
import com.tencent.android.tpush.XGCustomPushNotificationBuilder;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the five tab containers and the "more" title button; onClick
 * maps each one to a pager index or to the filter screen.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	SectionsPagerAdapter mPagerAdapter;
	// 在线 搜索 发现 消息 我的
	RelativeLayout rl_online, rl_sousuo, rl_faxian, rl_xiaoxi, rl_wode;
	/**
	 * iv_yuandian is the unread dot on the message tab: initData shows it when chatDao reports
	 * unread rows, receiveMessage shows it, and hiddenMessageNew hides it.
	 */
	ImageView iv_online, iv_sousuo, iv_faxian, iv_xiaoxi, iv_wode,
			iv_yuandian;

	ViewPager viewpager;

	/**
	 * Both DAOs are assigned in initData. The page-4 branch of the scroll listener reads userDao,
	 * so initData must run before that page can be reached.
	 */
	ChatDao chatDao;
	UserDao userDao;
	TextView titlename, more;
	/**
	 * Id under which initCustomPushNotificationBuilder registers its builder with XGPushManager.
	 */
	public static final int NOTIFY = 1001;

	public static final String TAG = "JPUSH:";
	public static final String REGISTER = "reg";

	/**
	 * These four fields are overwritten by every initTips call and always point at the most
	 * recently inflated tip, which myHandler then fills and animates.
	 */
	TextView tv;
	ImageView header;
	FrameLayout frameLayout;
	FrameLayout.LayoutParams layoutParams;
	SaysnsHandler saysnsHandler;
	/**
	 * Static, so the spacing is shared by every instance. lastTime holds the uptime at which the
	 * latest queued tip is due; initData resets it to 0.
	 */
	public static long lastTime ;
	public static long currentTime ;
	List<String> textSayHello;
	PropertiesUtil props;
	/**
	 * Set by checkCouponSuccess before binding starts, so that BindCouponSuccess can show the same
	 * coupon afterwards.
	 */
	private NewAdResultDao ad;// 优惠券相关
	/**
	 * Exit adverts are consumed from the front, one per back press, and the remainder is written
	 * back to LOGOUT_AD.
	 */
	private List<AdvertsDo> exitList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Must follow setContentView, because setStatuebar reads the first child of the content
		// view.
		setStatuebar(this, true);

		this.findViewById(R.id.back).setVisibility(View.GONE);

		titlename = (TextView) this.findViewById(R.id.title_name);
		more = (TextView) this.findViewById(R.id.more);

		viewpager = (ViewPager) this.findViewById(R.id.viewpager);
		rl_online = (RelativeLayout) this.findViewById(R.id.rl_online);
		rl_sousuo = (RelativeLayout) this.findViewById(R.id.rl_sousuo);
		rl_faxian = (RelativeLayout) this.findViewById(R.id.rl_faxian);
		rl_xiaoxi = (RelativeLayout) this.findViewById(R.id.rl_xiaoxi);
		rl_wode = (RelativeLayout) this.findViewById(R.id.rl_wode);
		iv_online = (ImageView) this.findViewById(R.id.iv_online);
		iv_sousuo = (ImageView) this.findViewById(R.id.iv_sousuo);
		iv_faxian = (ImageView) this.findViewById(R.id.iv_faxian);
		iv_xiaoxi = (ImageView) this.findViewById(R.id.iv_xiaoxi);
		iv_wode = (ImageView) this.findViewById(R.id.iv_wode);
		iv_yuandian = (ImageView) this.findViewById(R.id.iv_yuandian);

		mPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		viewpager.setAdapter(mPagerAdapter);
		// A limit of five keeps every one of the five fragments alive, so switching tabs never
		// recreates a page.
		viewpager.setOffscreenPageLimit(5);
		rl_online.setOnClickListener(this);
		rl_sousuo.setOnClickListener(this);

		rl_faxian.setOnClickListener(this);
		rl_xiaoxi.setOnClickListener(this);
		rl_wode.setOnClickListener(this);
		more.setOnClickListener(this);

		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				switch (position) {
				case 0:
					iv_online.setImageResource(R.drawable.icon_zaixian_pressed);
					iv_sousuo.setImageResource(R.drawable.icon_sousuo_default);
					iv_faxian.setImageResource(R.drawable.icon_faxian_defult);
					iv_xiaoxi.setImageResource(R.drawable.icon_xiaoxi_default);
					iv_wode.setImageResource(R.drawable.icon_wode_default);
					titlename.setText("寂寞在线");
					more.setVisibility(View.GONE);
					break;
				case 1:
					iv_online.setImageResource(R.drawable.icon_zaixian_default);
					iv_sousuo.setImageResource(R.drawable.icon_sousuo_pressed);
					iv_faxian.setImageResource(R.drawable.icon_faxian_defult);
					iv_xiaoxi.setImageResource(R.drawable.icon_xiaoxi_default);
					iv_wode.setImageResource(R.drawable.icon_wode_default);
					titlename.setText("搜索");
					more.setVisibility(View.VISIBLE);
					more.setText("筛选");
					break;
				case 2:
					iv_online.setImageResource(R.drawable.icon_zaixian_default);
					iv_sousuo.setImageResource(R.drawable.icon_sousuo_default);
					iv_faxian.setImageResource(R.drawable.icon_faxian_pressed);
					iv_xiaoxi.setImageResource(R.drawable.icon_xiaoxi_default);
					iv_wode.setImageResource(R.drawable.icon_wode_default);
					titlename.setText("发现");
					more.setVisibility(View.GONE);
					break;
				case 3:
					iv_online.setImageResource(R.drawable.icon_zaixian_default);
					iv_sousuo.setImageResource(R.drawable.icon_sousuo_default);
					iv_faxian.setImageResource(R.drawable.icon_faxian_defult);
					iv_xiaoxi.setImageResource(R.drawable.icon_xiaoxi_pressed);
					iv_wode.setImageResource(R.drawable.icon_wode_default);
					titlename.setText("消息");
					more.setVisibility(View.GONE);
					break;
				case 4:
					iv_online.setImageResource(R.drawable.icon_zaixian_default);
					iv_sousuo.setImageResource(R.drawable.icon_sousuo_default);
					iv_faxian.setImageResource(R.drawable.icon_faxian_defult);
					iv_xiaoxi.setImageResource(R.drawable.icon_xiaoxi_default);
					iv_wode.setImageResource(R.drawable.icon_wode_pressed);
					// 设置nick
					titlename.setText(userDao.getUser().getNick().toString());
					more.setVisibility(View.GONE);
					break;
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		viewpager.setCurrentItem(0, true);

		// initData must run first: it creates props and the DAOs that checkCoupon, receiveMessage
		// and the scroll listener use.
		initData();
		XGPushInit();
		autoLogin();
		setlocation();
		checkCoupon();
		getAd();
	}


	public void autoLogin() {
		// Passes the global F.user, a handler on the current looper, and the LOCALFACE intent
		// extra.
		ThreadUtil.execute(new AutoLoginRunnable(F.user, new AutoLoginHandler(
				Looper.myLooper(), MainActivity.this),getIntent().getStringExtra("LOCALFACE")));
	}

	private void initData() {
		lastTime=0;
		props = PropertiesUtil.getInstance();
		// Persisted exit adverts take precedence. A fresh logout list is requested only when the
		// stored one is empty or cannot be parsed.
		exitList = JsonUtil.Json2List(props.getString(PropertiesUtil.SpKey.LOGOUT_AD, ""), AdvertsDo.class);
		List<AdvertsDo> feedList=AdvertUtil.getInstance().getFeedAD();
		// Feed and popup adverts are persisted only when non-empty, so an empty fetch never
		// overwrites a cached list.
		if(feedList!=null&&feedList.size()!=0) {
			
			props.setString(PropertiesUtil.SpKey.FEED_AD, JsonUtil.Object2Json(feedList));
		}

		if(exitList==null||exitList.size()==0) {
			
			exitList=AdvertUtil.getInstance().getLogoutAD();
		}
		List<AdvertsDo> popList=AdvertUtil.getInstance().getPopupAD();
		if(popList!=null&&popList.size()!=0) {
			
			props.setString(PropertiesUtil.SpKey.POPUP_AD, JsonUtil.Object2Json(popList));
		}
		
		// Sends the last stored NewPriceTime (0 when none) so the price job can tell what it
		// already has.
		ThreadUtil.execute(new GetAllPriceRunnable(PropertiesUtil.getInstance()
				.getLong(PropertiesUtil.SpKey.NewPriceTime, 0L), new GetAllPriceHandler(
				Looper.myLooper(), MainActivity.this)));

		userDao = new UserDao(this);
		chatDao = new ChatDao(this);
		if (chatDao.getUnreadMessages() > 0) {
			iv_yuandian.setVisibility(View.VISIBLE);
		} else {
			iv_yuandian.setVisibility(View.GONE);
		}
		// 如果注册成功，保存一次密码
		boolean isRegister = getIntent().getBooleanExtra("reg", false);
		if (isRegister) {
			PropertiesUtil.getInstance().setPassWord(F.user.getUid().toString());// 自动保存用户名为密码
		}
		// The welcome system message requires both the intent flag and the stored register flag.
		// It is built as a TransChatDo of transType 3 from uid 1 with message id 1, and it is
		// broadcast from a worker thread.
		if (isRegister && props.isRegister()) {
			ThreadUtil.execute(new Runnable() {
				@Override
				public void run() {
					TransChatDo chat = new TransChatDo();
					chat.setCtime(System.currentTimeMillis());
					chat.setContent("您的账号为" + F.user.getUid() + "，密码为"
							+ F.user.getPassword() + "，请妥善保管");
					chat.setFuid(1);
					chat.setMid(1);
					chat.setRead(false);
					chat.setTransType((byte) 3);
					chat.setTuid(F.user.getUid());
					sendBroadcast(JsonUtil.Object2JsonObject(chat));
				}
			});

		}
		// Handler that receives SaysnsRunnable results. It is passed to every one-time reply
		// started in receiveMessage.
		saysnsHandler = new SaysnsHandler(Looper.myLooper(), MainActivity.this);
	
	}

	/**
	 * 信鸽注册
	 */
	private void XGPushInit() {
		Context context = getApplicationContext();
		// The push account is the user's uid as a string. Both callbacks only log.
		XGPushManager.registerPush(context, "" + F.user.getUid(),
				new XGIOperateCallback() {
					@Override
					public void onSuccess(Object data, int flag) {
						Log.e("Main-XG-Push", "Success:" + data);
					}

					@Override
					public void onFail(Object data, int errCode, String msg) {
						Log.e("Main-XG-Push", "Fail:" + data);
					}
				});

		initCustomPushNotificationBuilder(this);
	}

	private void initCustomPushNotificationBuilder(Context context) {
		XGCustomPushNotificationBuilder build = new XGCustomPushNotificationBuilder();
		// Uses the system's default notification sound and FLAG_NO_CLEAR, then maps the custom
		// notification layout's ids before registering under NOTIFY.
		build.setSound(
				RingtoneManager.getActualDefaultRingtoneUri(
						getApplicationContext(),
						RingtoneManager.TYPE_NOTIFICATION)).setFlags(
				Notification.FLAG_NO_CLEAR);
		build.setLayoutId(R.layout.notification);

		build.setLayoutTextId(R.id.notify_content);
		build.setLayoutTitleId(R.id.title);
		build.setLayoutIconId(R.id.icon);
		build.setLayoutIconDrawableId(R.drawable.icon);
		build.setIcon(R.drawable.icon);
		build.setLayoutTimeId(R.id.time);
		XGPushManager.setPushNotificationBuilder(this, NOTIFY, build);
	}

	public void RefreshFace() {
		// Copies the LOCALFACE intent extra into the global user.
		F.user.setFaceLocal(getIntent().getStringExtra("LOCALFACE"));
	}
	/**
	 * 检查更新，一天最多一次
	 */
	private void checkUpdate() {
		long lastCheck = props.getLong(PropertiesUtil.SpKey.CheckUpdate, 0);
		// 24 * 3600 * 1000 is 86,400,000 ms. With no stored time the default 0 always passes, so
		// the first check runs.
		if (System.currentTimeMillis() - lastCheck > 24 * 3600 * 1000) {
			try {
				PackageInfo packageInfo = getApplicationContext()
						.getPackageManager().getPackageInfo(getPackageName(), 0);// 获取当前client的版本
				
				// The installed versionCode is handed to the runnable together with the
				// main-thread handler.
				ThreadUtil.execute(new CheckUpdateRunnable(packageInfo.versionCode,
						handler, this));
				
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

		}



	}

	/**
	 * 上传地理位置
	 */
	private void setlocation() {
		final UserDo userDo = new UserDo();
		// xy holds longitude at index 0 and latitude at index 1. The separate longitude and
		// latitude fields are set to null, so xy alone carries the position.
		List<Double> xy = new ArrayList<Double>();
		xy.add(0, AusApplication.getInstance().mLongitude);
		xy.add(1, AusApplication.getInstance().mLatitude);	

		Log.i("xy经纬度","mLongitude:"+AusApplication.getInstance().mLongitude+"   "+AusApplication.getInstance().mLatitude);
		userDo.setUid(F.user.getUid());
		userDo.setXy(xy);
		userDo.setLongitude(null);
		userDo.setLatitude(null);

		ThreadUtil.execute(new AmUserInfoRunnable(userDo, null, null,
				new UploadLocationHandler(Looper.myLooper(), MainActivity.this)));
	}

	@SuppressLint("NewApi")
	private void checkCoupon() {
    	boolean isFirstIn = props.getBoolean(PropertiesUtil.SpKey.isFirstIn,true);
		// Runs only on the first launch. The flag is cleared whatever the clipboard holds, so the
		// check never repeats.
		if(isFirstIn) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clipData=clipboard.getPrimaryClip();			
			if(clipData!=null&&clipData.getItemAt(0)!=null&&clipData.getItemAt(0).getText()!=null){
				String url=clipData.getItemAt(0).getText().toString();									
				// Only non-blank clipboard text containing the coupon API path is sent for
				// checking.
				if(StringUtil.isNotBlank(url)&&url.contains("/api/advert/coupon")) {
					ThreadUtil.execute(new CheckCouponRunnable(MainActivity.this, url, new CheckCouponHandler(MainActivity.this)));
				}
			}
			props.setBoolean(PropertiesUtil.SpKey.isFirstIn, false);
			
		}
		
		
    }
	
	/**
	 * 优惠券校验成功，绑定优惠券
	 */
	public void checkCouponSuccess(NewAdResultDao ad) {
		this.ad=ad;
		ThreadUtil.execute(new BindConponRunnable(new BindCouponHandler(MainActivity.this), ad.getData().getCode()));
	}
	@SuppressLint("NewApi")
	public void BindCouponSuccess() {
		// After binding, the clipboard is replaced with empty text so the coupon link is not read
		// again, and then the coupon dialog is shown.
		if(ad!=null&&ad.getData()!=null) {
				
			ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData myClip = ClipData.newPlainText("langu_url", "");
			clipboard.setPrimaryClip(myClip);
			new CouponDialog(MainActivity.this, ad).showTips();	
		}
		
		
	}
	
	private void getAd() {
		
		// Both flags are handled the same way, each reading the serialized "adver" extra and
		// starting its download.
		if(getIntent().getBooleanExtra("isDownload", false)) {
			AdvertsDo advert=(AdvertsDo)getIntent().getSerializableExtra("adver");
			if(advert!=null) {
				
				DownloadService.downNewFile(advert, this);
			}
		}	
		if(getIntent().getBooleanExtra("isDownStartAD", false)) {
			AdvertsDo advert=(AdvertsDo)getIntent().getSerializableExtra("adver");
			if(advert!=null) {
				
				DownloadService.downNewFile(advert, this);
			}
		}
		}
	/**
	 * 接收消息
	 */
	@Override
	public void receiveMessage(Object msg) {
		// 文本聊天消息
		if (msg instanceof ChatDo) {
			ChatDo chat = (ChatDo) msg;
			// 如果非系统消息并且当前好友在本地数据库不存在，去sns服务器拉取
			if (!Protocol.isSysMessage(chat.getFuid())
					&& userDao.getUserSo(chat.getFuid()) == null) {

				AusResultDo rst = SnsService.getInstance()
						.getSimpleFriendInfo(F.user.getUid(),
								F.user.getSkey(), chat.getFuid());

				if (rst.isError())
					return;

				UserDo su = JsonUtil.Json2T(rst.getResut().toString(),
						UserDo.class);
				if (userDao.addUser(su) < 0)
					return;
			}

			// messageSync only moves forward: it is written when unset or zero, or when older than
			// the chat. Example: sync 1000 with chat ctime 900 leaves it at 1000, and ctime 1200
			// sets both the memory and database copies to 1200.
			if ((NumericUtil.isNullOr0(F.user.getMessageSync()) || F.user
					.getMessageSync() < chat.getCtime())) {
				UserDo update = new UserDo();
				update.setUid(F.user.getUid());
				update.setMessageSync(chat.getCtime());
				F.user.setMessageSync(chat.getCtime());
				userDao.updateUser(update);
			}
			// 存储数据库
			long _id = chatDao.addChat(chat);
			// The row id from the insert is copied onto the chat, so the tip and later screens
			// carry the stored row.
			chat.set_id(_id);


			JSONObject content = JsonUtil.json2JsonObject(chat.getContent());
			// chatType falls back to 1 when the content is not JSON. Type 4 starts a reply fetch
			// only once per sender, tracked in props.
			int chatType = content == null ? 1 : content.getInteger("chatType");
			 Log.e("main-type", chatType+"");
			if (chatType==4 && !props.isHelloReplyed(chat.getFuid())) {
				props.addHelloReplyed(chat.getFuid());
				ThreadUtil.execute(new SaysnsRunnable(chat.getFuid(), saysnsHandler));
			}

			// Vibration is on unless the stored setting is false.
			if (props.getBoolean(PropertiesUtil.SpKey.vibrator, true)) {
				Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibrator.vibrate(200);// 指定震动时间，单位毫秒
			}

			// handler was built on the thread that constructed the activity, so the dot is changed
			// on that thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					iv_yuandian.setVisibility(View.VISIBLE);
				}
			});
			pushMessage(chat);
		}
		// 传输消息回执，更新消息状态
		else if (msg instanceof TransMessageReceive) {
			TransMessageReceive receive = (TransMessageReceive) msg;
			ChatDo chatReceive = new ChatDo();
			chatReceive.setState(true);
			chatReceive.setCtime(receive.getCtime());
			// A receipt marks the stored message with this mid as delivered and records the
			// receipt's ctime.
			chatDao.updateChatState(receive.getMid(), chatReceive);
		}
	}


	// 智能回复
	public void sendhello(int fuid, int percent) {

		Log.d("MainActivity", "fuid+percent:" + fuid + " | " + percent);
		// Nothing is sent when percent or fuid is 0, or when there is no logged-in user.
		if (percent == 0 || fuid == 0 || F.user == null)
			return;

		textSayHello = ReplayStrategyManager.getInstance().getStrategies(
				fuid, F.user.getUid(), percent);

		if (textSayHello != null && textSayHello.size() > 0) {
			// Each reply gets its own AsyncTask. Where execute runs tasks one at a time, three
			// replies go out about 10, 20 and 30 seconds later.
			for (String reply : textSayHello) {
				begin(fuid, reply);
			}
		}
	}


	private void begin(final int f, final String reply) {
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... params) {
				// 10s后再回复
				try {
					// The wait happens on the background thread. replyHello then runs in
					// onPostExecute on the main thread.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				ChatService.getInstance().replyHello(f,
						reply);
			}
		};
		task.execute("");
	}

	/**
	 * 底部提示条滚动显示
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			final int SHOW_ONE_TIPS = 1;
			final int SHOW_PRESS_TIPS =2;
			switch (msg.what) {
			case SHOW_ONE_TIPS:
				ChatDo chat = (ChatDo) msg.obj;
				final UserDao userDao = new UserDao(getApplicationContext());
				// The sender is looked up in the local database. An unknown sender gets no tip and
				// no view is inflated.
				final UserSo userSo = userDao.getUserSo(chat.getFuid());
				if (userSo == null)
					break;
				// initTips adds the tip to the decor view as invisible and refreshes tv, header
				// and layoutParams for it.
				final View tip = initTips();

				if (frameLayout != null) {
					String contentStr = "" ;
					JSONObject content = JsonUtil.json2JsonObject(chat.getContent());
					int type = content == null ? 1 : content.getInteger("chatType");
					// The tip text depends on chatType: 2 image, 3 voice, 4 the like text, and
					// anything else shows the "content" field.
					switch (type) {
					case 2:// 图片

						contentStr = userSo.getNick()
								+ "发给你了一张图片，记得查看哦！";
						break;
					case 3:
						contentStr = userSo.getNick()
								+ "发给你了一段语音，记得收听哦！";
						break;
					case 4:
						contentStr = "\u7830~" + userSo.getNick()
								+ "对你心动了，赶紧回复吧！";
						break;

					default:
						// 其他当做普通聊天，消息推送内容就是content，不需要做特殊处理了
						contentStr = content.getString("content");
						break;
					}
					if (header == null||userSo == null)
						return;
					ImageUtil.setImageFast(userSo.getFace(), header,
							ImageUtil.PhotoType.SMALL);
					tv.setText("" + contentStr);
					// Starts offset downward by bottomMargin plus the tip's height, for example
					// 108 + 60 = 168 px, and slides to its resting place in 1.5 s.
					TranslateAnimation tranAni = new TranslateAnimation(0f, 0f,
							layoutParams.bottomMargin + tip.getHeight(), 0f);
					tranAni.setDuration(1500);
					tranAni.setFillAfter(true);
					tip.setAnimation(tranAni);
					tip.bringToFront();

					frameLayout.forceLayout();
					frameLayout.invalidate();
					tranAni.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							// The tip becomes visible only when the slide starts, because initTips
							// left it INVISIBLE.
							tip.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// The click handler is attached only after the slide-in. It opens
							// ChatActivity with a UserDo holding the sender's uid, nick and face
							// under "kf".
							tip.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									Intent sm = new Intent(MainActivity.this, ChatActivity.class);
									UserDo user = new UserDo();
									user.setUid(userSo.getUid());
									user.setNick(userSo.getNick());
									user.setFace(userSo.getFace());
									sm.putExtra("kf", user);
									startActivity(sm);
								}
							});
							TranslateAnimation goneAni = new TranslateAnimation(
									0f,
									0f,
									0f,
									layoutParams.bottomMargin
											+ tip.getHeight());
							goneAni.setDuration(1500);
							goneAni.setFillAfter(true);
							tip.clearAnimation();
							tip.setAnimation(goneAni);

							// Delaying the start by 2000 ms holds the tip on screen before its 1.5
							// s exit, giving about 5 s in total.
							goneAni.setStartTime(SystemClock.uptimeMillis() + 2000);

							
								goneAni.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {
										
									}

									@Override
									public void onAnimationRepeat(Animation animation) {
										
									}

									@Override
									public void onAnimationEnd(Animation animation) {
										// The tip is detached when the exit ends; without this,
										// the views from every tip would pile up in the decor
										// view.
										if (tip.getParent() != null)
											((FrameLayout) tip.getParent())
													.removeView(tip);
									}
								});
						}
					});
				tranAni.start();
				}
				break;
			case SHOW_PRESS_TIPS:
				Integer integer = (Integer) msg.obj;
				final View pressTip = initTips();
				if (frameLayout != null) {

					// A value of 1 selects the approval text; any other value selects the SVIP
					// text.
					String s = integer.intValue() == 1 ? "您的帖子已经审核通过，已在相亲树挂起来咯" : "SVIP用户独享，征婚信息全网触达。仅限一次！";
					tv.setText("" + s);
					// Post tips have no avatar, so the header image is hidden.
					header.setVisibility(View.GONE);
					TranslateAnimation tranAni = new TranslateAnimation(0f, 0f,
							layoutParams.bottomMargin + pressTip.getHeight(), 0f);
					tranAni.setDuration(1500);
					tranAni.setFillAfter(true);
					pressTip.setAnimation(tranAni);
					pressTip.bringToFront();

					frameLayout.forceLayout();
					frameLayout.invalidate();
					
					tranAni.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
							pressTip.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							TranslateAnimation goneAni = new TranslateAnimation(
									0f,
									0f,
									0f,
									layoutParams.bottomMargin
											+ pressTip.getHeight());
							goneAni.setDuration(1500);
							goneAni.setFillAfter(true);
							pressTip.clearAnimation();
							pressTip.setAnimation(goneAni);

							goneAni.setStartTime(SystemClock.uptimeMillis() + 2000);

								goneAni.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {

									}

									@Override
									public void onAnimationRepeat(Animation animation) {

									}

									@Override
									public void onAnimationEnd(Animation animation) {
										if (pressTip.getParent() != null)
											((FrameLayout) pressTip.getParent())
													.removeView(pressTip);
									}
								});
						}
					});
				tranAni.start();
				}
				break;
		}
		}
		
	};

	

	/**
	 * 帖子相关提示
	 **/
	public void pushPressMessage(Integer ids) {
		android.os.Message msg = new android.os.Message();
		// Post tips use a 10000 ms gap test but an 8000 ms step. Example: lastTime 0 at uptime
		// 50,000 sends at once and sets 50,000; a call at 53,000 is queued for 58,000 and lastTime
		// becomes 58,000.
		msg.what = 2;
		msg.obj = ids;
		currentTime = SystemClock.uptimeMillis();
		if (lastTime + 10000 < currentTime) {
			myHandler.sendMessage(msg);
			lastTime = currentTime;
		} else {
			myHandler.sendMessageAtTime(msg, lastTime + 8000);
			lastTime += 8000;
		}
	}
	/**
	 * 消息推送滚动
	 * **/
	private void pushMessage(ChatDo chat) {
		
		android.os.Message msg = new android.os.Message();
		msg.what = 1;
		msg.obj = chat;
		currentTime = SystemClock.uptimeMillis();
		// A tip is shown at once only when more than 8 s have passed since the last due time.
		// Otherwise it is queued 8 s after that time, so a burst of three tips at 20,000 with
		// lastTime 19,000 is due at 27,000, 35,000 and 43,000.
		if (lastTime + 8000 < currentTime) {
			myHandler.sendMessage(msg);
			lastTime = currentTime;
		} else {
			myHandler.sendMessageAtTime(msg, lastTime + 8000);
			lastTime += 8000;
		}
		 
	}

	/**
	 * 把 dp 转为 px
	 */
	private int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 54 dp at density 3.0 gives 162.5, which truncates to 162.
		return (int) (dpValue * scale + 0.5f);
	}

	private View initTips() {

		View tip = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.tips, null);

		WindowManager wm = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// The tip spans the screen width minus 10 px, is centered horizontally and sits 54 dp
		// above the bottom edge.
		layoutParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		layoutParams.width = wm.getDefaultDisplay().getWidth() - 10;
		layoutParams.bottomMargin =dip2px(getApplicationContext(),54);
		tip.setLayoutParams(layoutParams);
		tv = (TextView) tip.findViewById(R.id.text);
		header = (ImageView) tip.findViewById(R.id.header);
		// The decor view is a FrameLayout. Every call adds a new child, which only the exit
		// listeners in myHandler remove.
		frameLayout = (FrameLayout) getWindow()
				.getDecorView().getRootView();
		frameLayout.addView(tip);
		frameLayout.bringChildToFront(tip);
		frameLayout.invalidate();
		tip.setVisibility(View.INVISIBLE);
		tip.requestFocus();
		return tip;
	}

	/**
	 * 给支持版本的android 设置沉浸状态栏
	 */


	@SuppressLint("NewApi")
	@Override
	public void setStatuebar(Activity activity, boolean isColor) {
		// Applies only from SDK 19, where a translucent status bar is available.
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			// 透明状态栏
			activity.getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			if (isColor) {
				// Reads the platform's status_bar_height dimension and adds a view of that height,
				// colored maincolor, to the decor.
				int resourceId = activity
						.getResources()
						.getIdentifier("status_bar_height", "dimen", "android");
				int statusBarHeight = activity.getResources()
						.getDimensionPixelSize(resourceId);
				View statusView = new View(activity);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
				statusView.setLayoutParams(params);
				statusView.setBackgroundResource(R.color.maincolor);
				ViewGroup decorView = (ViewGroup) activity.getWindow()
						.getDecorView();
				decorView.addView(statusView);
			}
			// The content view's first child must already exist, which is why onCreate calls this
			// after setContentView.
			ViewGroup rootView = (ViewGroup) ((ViewGroup) activity
					.findViewById(android.R.id.content)).getChildAt(0);
			 rootView.setFitsSystemWindows(true);
			 rootView.setClipToPadding(true);
		}
	}

	@Override
	public void onClick(View v) {
		// Tabs map to pager indexes 0 to 4 in order. The "more" button opens the filter screen.
		switch (v.getId()) {
		case R.id.rl_online:
			viewpager.setCurrentItem(0, true);
			break;
		case R.id.rl_sousuo:
			viewpager.setCurrentItem(1, true);
			break;
		case R.id.rl_faxian:
			viewpager.setCurrentItem(2, true);
			break;
		case R.id.rl_xiaoxi:
			viewpager.setCurrentItem(3, true);
			break;
		case R.id.rl_wode:
			viewpager.setCurrentItem(4, true);
			break;
		case R.id.more:
			Intent intent = new Intent(this, SearchOptionActivity.class);
			// Its result comes back through onActivityResult.
			startActivityForResult(intent, 0);
			break;
		}
	}

	public void hiddenMessageNew() {
		// Posted to the main-thread handler so it can be called from any thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				iv_yuandian.setVisibility(View.GONE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK, whatever the request code, posts a Message with what 510120 on the
		// default EventBus for subscribers to act on.
		if (resultCode == RESULT_OK) {
			Message msg = new Message();
			msg.what = 510120;
			EventBus eventBus = EventBus.getDefault();
			eventBus.post(msg);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops chat tips (what 1) still queued in myHandler.
		myHandler.removeMessages(1);
	}
 /**
  * Built when the activity is constructed, so it posts to the main thread. It is used for UI
  * changes and given to CheckUpdateRunnable.
  */
 private Handler handler=new Handler();
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("MainActivity", "keydown:" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			Log.d("MainActivity", "按下返回键");
			// Each press with exit adverts left reports an impression for the head advert, shows
			// it, removes it and persists the rest. With two stored, presses 1 and 2 show adverts
			// and press 3 asks to quit.
			if (exitList != null&&exitList.size() != 0) {
				List<AdvertsDo> showList=new ArrayList<>();
				showList.add(exitList.get(0));
				AdvertUtil.getInstance().sendAdExport(this, showList);
				showExitAdDialog(exitList.get(0), 1);
				exitList.remove(0);
				props.setString(PropertiesUtil.SpKey.LOGOUT_AD, JsonUtil.Object2Json(exitList));
			} else {
				showConfirmDialog(null,getString(R.string.exit_app) , null, null,
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								// Quitting destroys the AdvertUtil instance, stops the socket and
								// ends the process.
								AdvertUtil.dstoryInstance();
								SocketManager.getInstance().stop();
								System.exit(0);
							}
						});

			}
			// Returning true keeps the default back handling from finishing the activity. Other
			// keys return false.
			return true;
		default:
			break;
		}
		return false;
	}

	/**
	 * 主页五个页面的 {@link FragmentPagerAdapter}
	 */
	private class SectionsPagerAdapter extends FragmentPagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls getItem only for positions not yet held by the
			// FragmentManager, so each page is created once per manager.
			return getFragment(position);
		}

		@Override
		public int getCount() {
			// Must stay in step with the five cases of getFragment and with the tab indexes.
			return 5;
		}

		private Fragment getFragment(int i) {
			// Positions outside 0 to 4 return null.
			Fragment fragment = null;
			switch (i) {
			case 0:
				fragment = OnlineFragment.newInstance();
				break;
			case 1:
				fragment = SousuoFragment.newInstance();
				break;
			case 2:
				fragment = FaxianFragment.newInstance();
				break;
			case 3:
				fragment = MessageFragment.newInstance();
				break;
			case 4:
				fragment = MeFragment.newInstance();
				break;
			}
			return fragment;
		}
	}

}
