/*
 * Shows the signed-in user's own profile page: avatar, nickname, badges, wealth text, a
 * profile-completion bar, and a grid of entries that open other screens. onCreate binds the views
 * and starts a countdown for non-SVIP users. onResume re-reads the global F.user every time the
 * page comes back, and starts a VipInfoRunnable on a worker thread with a VipInfoHandler on this
 * activity's looper. Changing the avatar is a chain of activity results: gallery (10) or camera
 * (11) leads to a crop (12) that writes into the temp file f, which AmUserInfoRunnable uploads;
 * its outcome reaches updateFaceSuccess or updateFaceFail. hiddenPhoneNew is a public callback for
 * other code to call.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.CustomDigitalClock;
import com.elmerio.jiaoyou.activity.widget.RoundedCornerImageView;
import com.elmerio.jiaoyou.dao.ChatDao;
import com.elmerio.jiaoyou.dao.RecommendDao;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.UserPhotoDao;
import com.elmerio.jiaoyou.dao.UserWantDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.handler.VipInfoHandler;
import com.elmerio.jiaoyou.runnable.AmUserInfoRunnable;
import com.elmerio.jiaoyou.runnable.VipInfoRunnable;
import com.elmerio.jiaoyou.socket.SocketManager;
import com.elmerio.jiaoyou.util.AusUtil;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.NewImageUtil;
import com.elmerio.jiaoyou.util.NumericUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.ScreenUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;
import com.elmerio.jiaoyou.util.VipUtil;

import java.io.File;
import java.util.Calendar;
import java.util.Random;

public class Tab4MeActivity extends BaseActivity implements View.OnClickListener {
	// 头部导航
	TextView title;
	View back;
	// 我的信息
	RoundedCornerImageView face;
	TextView name;
	ImageView vip1, vip2, vip3, vip4, vid, vphone;
	/**
	 * Raw score from StringUtil.percent, on a scale where 32 means complete; it is multiplied by
	 * 3.125 (100/32) to get a percentage.
	 */
	int per;
	TextView tip;
	ImageView tg, tgNone, phone_new;
	TextView wealth;
	GridView funs;
	RelativeLayout fun1, fun2, fun3, fun4, fun5, fun6, fun7, fun8, fun9, fun10,
			fun11, fun12;
	ImageView progress;
	RelativeLayout progress_layout;
	/**
	 * Layout params of the progress image, taken once in initView and changed in place on every
	 * layout pass that sizes the bar.
	 */
	ViewGroup.LayoutParams para;
	TextView percent;
	Random random = new Random();
	PropertiesUtil props;
	/**
	 * Temp file made on each avatar tap; the crop writes its output here, and request 12 reads it
	 * back.
	 */
	private File f;
	/**
	 * Path of the cropped avatar, set in request 12 and cleared by both upload callbacks.
	 */
	String picturePath;
	/**
	 * Points at f and is passed as the crop output, which is how the crop result reaches f.
	 */
	private Uri photoUri;
	private Uri cameraUri;
	/**
	 * Created in initData on the UI thread, so posts from hiddenPhoneNew run on that thread.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_new_me);
		setStatuebar(this, true);
		initView();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume so edits made in other screens show on return; F.user must be
		// non-null here.
		ImageUtil.setViewImage(face, F.user.getFace(), R.drawable.default_avatar);
		name.setText(F.user.getNick());
		tip.setText(AusUtil.getAgeHeightMarryEdu(F.user));
		refreshVipInfo(F.user.getVip(), F.user.getCoin());
		// 刷新vip信息
		ThreadUtil.execute(new VipInfoRunnable(new VipInfoHandler(Looper
				.myLooper(), this)));
		// The bar's width depends on the container's measured size, which exists only after
		// layout, so sizing waits for a global layout callback.
		ViewTreeObserver vto = progress_layout.getViewTreeObserver();
		per = StringUtil.percent(this);
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removes itself so it runs only once; onResume adds a new listener each time, and
				// without this they would pile up and rerun on every layout.
				progress_layout.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				para.height = progress_layout.getHeight();
				// Example: per = 16 gives round(50.0) = 50, so the width is W × 50 × 0.01, half
				// the container.
				para.width = (int) (progress_layout.getWidth()
						* Math.round(per * 3.125) * 0.01);
				percent.setText(Math.round(per * 3.125) + "%");
				// At the top score, the exact container width and "100%" are set so the double
				// product, truncated to int, cannot leave the bar a pixel short.
				if (per == 32) {
					para.width = progress_layout.getWidth();
					percent.setText("100%");
				}
				progress.setLayoutParams(para);
			}
		});
	}

	/**
	 * Each badge is toggled on its own, so several can show at once. tg and tgNone are exclusive:
	 * tgNone shows only when coin is null or 0 and the user is not a month user.
	 */
	public void refreshVipInfo(Integer vip, Integer coin) {
		if (VipUtil.isVipUser(vip)) {
			vip1.setVisibility(View.VISIBLE);
		} else {
			vip1.setVisibility(View.GONE);
		}
		if (VipUtil.isMonthUser(vip)) {
			vip2.setVisibility(View.VISIBLE);
		} else {
			vip2.setVisibility(View.GONE);
		}
		if (VipUtil.isCoinUser(vip)) {
			vip3.setVisibility(View.VISIBLE);
		} else {
			vip3.setVisibility(View.GONE);
		}
		if (VipUtil.isSvipUser(vip)) {
			vip4.setVisibility(View.VISIBLE);
		} else {
			vip4.setVisibility(View.GONE);
		}
		wealth.setText(AusUtil.getWealthTip(coin));
		if (NumericUtil.isNullOr0(coin) && !VipUtil.isMonthUser(vip)) {
			tg.setVisibility(View.GONE);
			tgNone.setVisibility(View.VISIBLE);
		} else {
			tg.setVisibility(View.VISIBLE);
			tgNone.setVisibility(View.GONE);
		}
		// Null checks guard the Boolean unboxing. These branches only show views and never hide
		// them again.
		if (F.user.getVId() != null && F.user.getVId()) {
			vid.setVisibility(View.VISIBLE);
			fun11.setVisibility(View.GONE); // 隐藏去认证
		}
		if (F.user.getVPhone() != null && F.user.getVPhone()) {
			vphone.setVisibility(View.VISIBLE);
		}
		// svip用户有结束时间且本地未标记为svip时，记录已使用标志
		if (VipUtil.isSvipUser(vip)) {
			// Keys are the key name followed by the user id, so these flags are kept per account
			// on a shared device.
			long EndTime = PropertiesUtil.getInstance().getLong(
					PropertiesUtil.SpKey.EndTime + F.user.getUid().toString(), 0L);
			if (EndTime > 0
					&& !PropertiesUtil.getInstance().getBoolean(
							PropertiesUtil.SpKey.HasSvip + F.user.getUid().toString(), false)) {
				PropertiesUtil.getInstance().setBoolean(
						PropertiesUtil.SpKey.IsUsed + F.user.getUid().toString(), true);
			}
		}
	}

	/**
	 * Must run before onResume, which uses every field set here, including para.
	 */
	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		back = findViewById(R.id.back);
		face = (RoundedCornerImageView) findViewById(R.id.face);
		name = (TextView) findViewById(R.id.name);
		vip1 = (ImageView) findViewById(R.id.vip1);
		vip2 = (ImageView) findViewById(R.id.vip2);
		vip3 = (ImageView) findViewById(R.id.vip3);
		vip4 = (ImageView) findViewById(R.id.vip4);
		vid = (ImageView) findViewById(R.id.vid);
		vphone = (ImageView) findViewById(R.id.vphone);
		tip = (TextView) findViewById(R.id.tip);
		wealth = (TextView) findViewById(R.id.wealth);
		tg = (ImageView) findViewById(R.id.tg);
		tgNone = (ImageView) findViewById(R.id.tgNone);
		phone_new = (ImageView) findViewById(R.id.phone_new);
		funs = (GridView) findViewById(R.id.funs);
		title.setText("我");
		back.setVisibility(View.GONE);
		face.setOnClickListener(this);
		tg.setOnClickListener(this);
		tgNone.setOnClickListener(this);
		fun1 = (RelativeLayout) findViewById(R.id.fun1);
		fun2 = (RelativeLayout) findViewById(R.id.fun2);
		fun3 = (RelativeLayout) findViewById(R.id.fun3);
		fun4 = (RelativeLayout) findViewById(R.id.fun4);
		fun5 = (RelativeLayout) findViewById(R.id.fun5);
		fun6 = (RelativeLayout) findViewById(R.id.fun6);
		fun7 = (RelativeLayout) findViewById(R.id.fun7);
		fun8 = (RelativeLayout) findViewById(R.id.fun8);
		fun9 = (RelativeLayout) findViewById(R.id.fun9);
		fun10 = (RelativeLayout) findViewById(R.id.fun10);
		fun11 = (RelativeLayout) findViewById(R.id.fun11);
		fun12 = (RelativeLayout) findViewById(R.id.fun12);
		fun1.setOnClickListener(this);
		fun2.setOnClickListener(this);
		fun3.setOnClickListener(this);
		fun4.setOnClickListener(this);
		fun5.setOnClickListener(this);
		fun6.setOnClickListener(this);
		fun7.setOnClickListener(this);
		fun8.setOnClickListener(this);
		fun9.setOnClickListener(this);
		fun10.setOnClickListener(this);
		fun11.setOnClickListener(this);
		fun12.setOnClickListener(this);
		progress = (ImageView) findViewById(R.id.progress);
		progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);
		percent = (TextView) findViewById(R.id.percent);
		para = progress.getLayoutParams();
	}

	/**
	 * The countdown is shown only to non-SVIP users and ends at the time from getRandomTime. Both
	 * listener callbacks do nothing.
	 */
	private void initData() {
		props = PropertiesUtil.getInstance();
		CustomDigitalClock remainTime = (CustomDigitalClock) findViewById(R.id.remainTime);
		if (!VipUtil.isSvipUser(F.user.getVip())) {
			remainTime.setVisibility(View.VISIBLE);
			remainTime.setEndTime(getRandomTime());
			remainTime.setClockListener(new CustomDigitalClock.ClockListener() {
				@Override
				public void timeEnd() {
				}

				@Override
				public void remainFiveMinutes() {

				}
			});
		}
		handler = new Handler();
	}

	/**
	 * Messages sent to this page are ignored.
	 */
	@Override
	public void receiveMessage(Object msg) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.face:
			// A new temp file on every tap, so a crop result never lands in a file used by an
			// earlier attempt.
			f = NewImageUtil.getCaptureTempFile();
			photoUri = Uri.fromFile(f);
			cameraUri = Uri.fromFile(f);
			// The ok button ("拍照") opens the camera with request 11, and cancle ("相册") opens the
			// gallery with request 10; onActivityResult relies on these codes.
			showConfirmDialog(null, "上传头像", "拍照", "相册", true,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.ok:
								// The camera writes to temp.jpg under F.USER_PIC_LOCAL, not to f;
								// request 11 reads that same path back.
								Intent goCam = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								goCam.putExtra(MediaStore.EXTRA_OUTPUT, Uri
										.fromFile(new File(F.USER_PIC_LOCAL,
												"temp.jpg")));
								startActivityForResult(goCam, 11);
								dismissDialog();
								break;
							case R.id.cancle:
								Intent goPic = new Intent(Intent.ACTION_PICK,
										null);
								goPic.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(goPic, 10);
								dismissDialog();
								break;
							default:
								break;
							}
						}
					});
			break;
		case R.id.tgNone:
			Intent toMonthVip = new Intent(this, BuyCoinActivity.class);
			startActivity(toMonthVip);
			break;
		case R.id.fun1:
			Intent intent1 = new Intent(this, PersonalEditActivity.class);
			startActivity(intent1);
			break;
		case R.id.fun2:
			Intent intent2 = new Intent(this, PersonalPhotoActivity.class);
			startActivity(intent2);
			break;
		case R.id.fun3:
			Intent intent3 = new Intent(this, PersonalWantActivity.class);
			startActivity(intent3);
			break;
		case R.id.fun11:
			Intent intent11 = new Intent(this, PostIdcardActivity.class);
			startActivity(intent11);
			break;
		case R.id.fun12:
			Intent intent12 = new Intent(this, MobileVerifyActivity.class);
			startActivity(intent12);
			break;
		case R.id.fun4:
			Intent intent4 = new Intent(this, BuyMonthActivity.class);
			startActivity(intent4);
			break;
		case R.id.fun5:
			Intent intent5 = new Intent(this, BuyCoinActivity.class);
			startActivity(intent5);
			break;
		case R.id.fun6:
			Intent intent6 = new Intent(this, BuyVipActivity.class);
			startActivity(intent6);
			break;
		case R.id.fun8:
			Intent toSvipVip = new Intent(this, BuySvipActivity.class);
			startActivity(toSvipVip);
			break;
		case R.id.fun7:
			Intent intent7 = new Intent(this, ExchangePhoneActivity.class);
			startActivity(intent7);
			break;
		case R.id.fun9:
			Intent intent9 = new Intent(this, ReportActivity.class);
			startActivity(intent9);
			break;
		case R.id.fun10:
			// On confirm, clears all local DAO data and the saved search option, sets F.user to
			// null, opens login, calls clearAll and stops the socket.
			showConfirmDialog(null, "请确保已记住账号密码\n再继续此操作", "确认注销", null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							new UserDao(Tab4MeActivity.this).clear();
							new UserPhotoDao(Tab4MeActivity.this).clear();
							new UserWantDao(Tab4MeActivity.this).clear();
							new ChatDao(Tab4MeActivity.this).clear();
							new RecommendDao(Tab4MeActivity.this)
									.clearRecommendCache();
							PropertiesUtil.getInstance().remove(
									PropertiesUtil.SpKey.searchOption);
							F.user = null;
							Intent intent10 = new Intent(Tab4MeActivity.this,
									LoginActivity.class);
							startActivity(intent10);
							clearAll();
							SocketManager.getInstance().stop();
						}
					});
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10:
			// The gallery returns the picked image's URI in data; with no data only a toast is
			// shown and the chain stops.
			if (data != null) {
				// Crops the picked image into photoUri, which is f, then returns with request 12.
				Intent intent = NewImageUtil.getCropIntent(data.getData(),
						photoUri, true, 1, 1, 250, 250);
				startActivityForResult(intent, 12);
			} else {
				Toast.makeText(this, "找不到图片，请重试", 0).show();
			}
			break;
		case 11:
			// Reads back the file the camera intent in onClick was told to write.
			File temp = new File(F.USER_PIC_LOCAL + "/temp.jpg");
			Intent takepic = NewImageUtil.getCropIntent(Uri.fromFile(temp),
					photoUri, true, 1, 1, 250, 250);
			startActivityForResult(takepic, 12);
			break;
		case 12:
			// Does nothing if the crop produced no file, for example when it was cancelled.
			if (f != null && f.exists()) {
				picturePath = f.getAbsolutePath();
				// The target size is 130 scaled by screen density; at density 2.0 that is 260 ×
				// 260.
				Bitmap bitmap = NewImageUtil.zipImage(picturePath,
						ScreenUtil.getScreenDensity(this) * 130,
						ScreenUtil.getScreenDensity(this) * 130, 20);
				if (bitmap != null) {
					// Overwrites the cropped file with the scaled bitmap, so picturePath now holds
					// the smaller image.
					NewImageUtil.saveJPEG(bitmap, picturePath);
					face.setImageBitmap(bitmap);
					showLoadingDialog("照片上传中...");
					UserDo user = new UserDo();
					user.setUid(F.user.getUid());
					user.setFaceLocal(picturePath);
					ThreadUtil.execute(new AmUserInfoRunnable(user, null, null, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 1) {
								updateFaceSuccess();
							} else {
								updateFaceFail();
							}
						}
					}));
				}
			}
			break;
		}
	}

	/**
	 * Shows the new avatar from picturePath and records it in F.user as the local face. Call it
	 * once per upload, before picturePath is cleared.
	 */
	public void updateFaceSuccess() {
		dismissLoadingDialog();
		showToast(this, "上传成功！审核中");
		face.setImageBitmap(ImageUtil.getBitmap(picturePath));
		F.user.setFaceLocal(picturePath);
		picturePath = null;
	}

	/**
	 * Goes back to the previous avatar: the local file if F.user has one, otherwise the remote
	 * face.
	 */
	public void updateFaceFail() {
		dismissLoadingDialog();
		showToast(this, "上传失败");
		picturePath = null;
		if (StringUtil.isNotBlank(F.user.getFaceLocal()))
			ImageUtil.setLocalImage(face, F.user.getFaceLocal(),
					R.drawable.default_avatar);
		else
			ImageUtil.setViewImage(face, F.user.getFace(),
					R.drawable.default_avatar);
	}

	/**
	 * Posts to handler so it can be called from a non-UI thread.
	 */
	public void hiddenPhoneNew() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				phone_new.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns true only for the back key, which consumes it so the activity is not finished.
		// Other keys return false without calling super.
		boolean result = false;
		Log.d("MainActivity", "keydown:" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			Log.d("MainActivity", "按下返回键");
			// On confirm, stops the socket and ends the whole process, not just this activity.
			showConfirmDialog(null, "你确定退出寻爱吗？", null, null,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							SocketManager.getInstance().stop();
							System.exit(0);
						}
					});
			result = true;
			break;
		}
		}
		return result;
	}

	// 返回距离当天结束的时间点（毫秒）
	public long getRandomTime() {
		// Example at 22:30:15: hour = 1 h, minute = 30 min, second = 45 s, so the result is
		// 00:01:00 the next day. Both minute and second count up to 60, and milliseconds are not
		// removed.
		long curTime = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		long hour = (23 - c.get(Calendar.HOUR_OF_DAY)) * 60 * 60 * 1000;
		long minute = (60 - c.get(Calendar.MINUTE)) * 60 * 1000;
		long second = (60 - c.get(Calendar.SECOND)) * 1000;
		return curTime + hour + minute + second;
	}
}
