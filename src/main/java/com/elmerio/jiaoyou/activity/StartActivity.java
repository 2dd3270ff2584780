/*
 * Runs the splash screen: on creation it records the channel and version code in F, starts
 * analytics, reports a phone event and fetches the ad list in the background. onStart shows the
 * first screen ad and wires the skip button, and onResume seeds base data on first run and starts
 * a three-second countdown. The countdown ending, a tap on skip, or a tap on an ad with a link
 * each go through checkIsGoLogin, which opens MainActivity for a stored user or LoginActivity
 * otherwise, then finishes. The countdown checks the shared waiting flag and does not navigate
 * once skip has cleared it.
 */
package com.elmerio.jiaoyou.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.advert.handller.GetAllAdHandler;
import com.elmerio.jiaoyou.advert.runnable.NewAdListRunnable;
import com.elmerio.jiaoyou.advert.util.AdvertUtil;
import com.elmerio.jiaoyou.dao.BaseDao;
import com.elmerio.jiaoyou.dao.LocationDao;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.UserService;
import com.elmerio.jiaoyou.util.HttpUtil;
import com.elmerio.jiaoyou.util.NetworkUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil.SpKey;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.SystemUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 启动页
 */
public class StartActivity extends Activity {
	/**
	 * Cleared by the skip button; while false the countdown stops publishing and its end no longer
	 * navigates.
	 */
	boolean waiting = true;
	private AsyncTask<String, Integer, String> task;
	private PropertiesUtil prop;
	ImageView image_special;
	ImageView background;
	TextView verson;
	TextView txt;
	TextView skip_s;
	TextView girl;// 女
	TextView boy;// 男
	
	LinearLayout skip;
	private UserDao userDao;
	/**
	 * First screen ad shown, or null; passed to the next screen as an extra.
	 */
	private AdvertsDo showAd;
	private LocationDao locationDao;
	
	@Override
    @SuppressLint("NewApi") 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.start);
		 //透明状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            // From API 19 the status bar is translucent, and the root content view fits system
            // windows so the layout is padded below it.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup contentView = ((ViewGroup) this.findViewById(android.R.id.content));
            ViewGroup mContentView = (ViewGroup) contentView.getChildAt(0);
            mContentView.setFitsSystemWindows(true);
            mContentView.setClipToPadding(true);
        }
        initView();
        
		// 获得渠道和版本号
		F.CHANNEL_ID = SystemUtil.getAppMetaData(this);
		try {
			PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
			// If the package lookup fails, the version code keeps its earlier value.
			F.versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		prop = PropertiesUtil.getInstance();
		
		PhoneEventTask phone = new PhoneEventTask();
		phone.execute();

		userDao = new UserDao(this);
		locationDao=new LocationDao(this);
		// Analytics start is wrapped in a Throwable catch so a failure there does not stop the
		// splash.
		try {
			TCAgent.init(this);
			TCAgent.setReportUncaughtExceptions(true);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		BaseActivity.clearAll();
		// Fetches the ad list in the background; GetAllAdHandler is given the preferences.
		ThreadUtil.execute(new NewAdListRunnable(this, new GetAllAdHandler(prop)));
	}

	private void initView(){
		 skip_s = (TextView) findViewById(R.id.skip_s);
		 skip = (LinearLayout) findViewById(R.id.skip);
		 image_special=(ImageView) findViewById(R.id.image_special);		
	}
	/**
	 * 显示开屏广告并设置跳过按钮
	 */
	public void skipAD()
	{		
		// Only the first screen ad is used; with none, just the skip button is wired.
		List<AdvertsDo> list = AdvertUtil.getInstance().getScreenAD();		
		if(list == null||list.size()==0){
			//do nothing
		}else{
			showAd=list.get(0);
			if (showAd != null) {
				List<AdvertsDo> showList = new ArrayList<AdvertsDo>();
				showList.add(showAd);
				image_special.setVisibility(View.VISIBLE);
				AdvertUtil.getInstance().sendAdExport(this,showList);
				Glide.with(this).load(showAd.getImageUrl()).into(image_special);

				// Click-through only when the ad has a link; the tap navigates with isDownAD true
				// and cancels the countdown so it cannot navigate again.
				if(!StringUtil.isBlank(showAd.getLinkUrl())){
					image_special.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							checkIsGoLogin(true);
							task.cancel(true);
						}
					});
				}
			}
		}		
		// Starts the label at 3 to match the countdown's first value.
		skip_s.setText("3");
		skip.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Navigates once; waiting then turns false so further taps and the countdown's end
				// do nothing.
				if (waiting) {
					checkIsGoLogin(false);
					waiting = false;
				}
				
			}
		});
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d("start", "start");
		// Runs on every start, so the ad and listeners are set again after returning to this
		// screen.
		skipAD();
		boolean isFirst = prop.getBoolean(SpKey.push, true);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// First run only, as isFirst defaults to true: base tables are set up here on the main
		// thread, then location data and the sound file on a new thread.
		if (prop.getBoolean(SpKey.isFirst, true)) {
			BaseDao dao = new BaseDao(this);
			dao.init();
			new Thread() {
				public void run() {
					locationDao.initData(StartActivity.this);

					moveSound();
				};
			}.start();
		} else {
			Log.i("start", "not init base data");
		}
		
		TCAgent.onResume(this);
		// Each resume starts a new countdown task; begin cancels an earlier one still running, so
		// only one countdown can navigate.
		begin();
	}
	
	private void begin() {
		if (task != null)
			task.cancel(true);
		task = new AsyncTask<String, Integer, String>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected String doInBackground(String... arg0) {
				// Example: publishes 3, 2, 1, 0 one second apart, then returns "0" for
				// onPostExecute; if waiting is cleared first, it returns "" at the next check.
				// cancel(true) interrupts the sleep, which is caught, and a cancelled AsyncTask
				// skips onPostExecute.
				int i = 3;
				try {
					while (i >= 0) {
						if (waiting) {
							publishProgress(i);
						} else {
							return "";
						}
						
						if (i == 0) {
							break;
						}
						Thread.sleep(1000);
						i--;
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return i + "";
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
				// Only updates the label while still waiting.
				if (waiting) {
					skip_s.setText("" + values[0]);
				}
				
			}

			@Override
			protected void onPostExecute(String result) {
				if (waiting) {
					checkIsGoLogin(false);
				}
			}
		};
		task.execute("");
	}

	private void checkIsGoLogin(boolean isDownAD) {
		UserDo user = userDao.getUser();
		Intent intent;
		// A user stored in the local database means auto login: F.user is set, and the auto-login
		// extra is added only when a network is present.
		if (user != null) {// 自动登陆
			NetworkUtil.NetState net = NetworkUtil.CheckNetworkState(this);
			Log.d("network state", "" + net);
			intent = new Intent(this, MainActivity.class);
			intent.putExtra("isDownStartAD", isDownAD);
			intent.putExtra("adver", showAd);
			F.user = user;
			if (net != NetworkUtil.NetState.NONE) {
				intent.putExtra("intentIsAutoLogin", true);
			} 
			startActivity(intent);
			finish();
		} else {
			// 进入登录页面
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					goLogin(isDownAD);
				}
			}, 500);
		}
	}

	private void goLogin(boolean isDownAD) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("isDownStartAD", isDownAD);
		intent.putExtra("adver", showAd);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("start", "stop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("start", "pause");
		TCAgent.onPause(this);
	}

	private void moveSound() {
		// Copies the raw msg resource to msg.mp3 in the app's files directory, 1024 bytes at a
		// time; it runs on the first-run thread started in onResume.
		InputStream is = getResources().openRawResource(R.raw.msg);
		File soundFile = new File(getFilesDir(), "msg.mp3");
		OutputStream os;
		try {
			os = new FileOutputStream(soundFile);
			byte[] buffer = new byte[1024];
			int count = -1;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		Log.d("start", "destory");
	}

	public void downloadLogo(final String url) {
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				// Downloads on a worker and stores the local path only when the download returns
				// one.
				String loc = HttpUtil.downloadBinaryWithDir(url,
						F.USER_PHOTO_LOCAL);
				if (loc != null) {
					PropertiesUtil.getInstance().setString(
							SpKey.Start_Special_Logo, loc);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed on key down, so the splash cannot be left with it.
		if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
		       return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	/**
	 * Asks the user service for a phone event off the main thread and records the outcome in
	 * preferences.
	 */
	class PhoneEventTask extends AsyncTask<Void, Integer, AusResultDo> {

		@Override
		protected AusResultDo doInBackground(Void... params) {
			return UserService.getInstance().phoneEvent();
		}
		@Override
		protected void onPostExecute(AusResultDo result) {
			super.onPostExecute(result);
			// A null result stores false and a non-error result stores true; an error result
			// leaves the stored value as it was.
			if(result == null){
				prop.setBoolean(SpKey.isGrabPhone, false);
			}else{
				if(!result.isError()){
					prop.setBoolean(SpKey.isGrabPhone, true);
				}
			}
			
		};

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

}
