/*
 * Presents the account-and-password login screen and two third-party sign-ins through ShareSDK, QQ
 * and WeChat. Account login checks the fields, then hands a LoginRunnable to ThreadUtil together
 * with a LoginHandler built on the current looper. Third-party login either reuses a platform's
 * stored user id or asks the SDK for the user's profile; that path fills the qq, webchat and name
 * fields before goin starts a LoginThirdRunnable. SDK cancel and error outcomes are posted through
 * UIHandler to handleMessage, which shows toasts and closes the loading dialog. onResume stops the
 * socket manager and resets the shared system state each time the screen returns to the front.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.AlertDialog;
import com.elmerio.jiaoyou.advert.DownloadService;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.handler.LoginHandler;
import com.elmerio.jiaoyou.handler.LoginThirdHandler;
import com.elmerio.jiaoyou.runnable.LoginRunnable;
import com.elmerio.jiaoyou.runnable.LoginThirdRunnable;
import com.elmerio.jiaoyou.socket.SocketManager;
import com.elmerio.jiaoyou.util.DialogUtil;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.NetworkUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.SystemUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;
import com.mob.tools.utils.UIHandler;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener,
		Handler.Callback, TextView.OnEditorActionListener {
	/**
	 * Message codes posted through UIHandler and switched on in handleMessage.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	private EditText account, password;
	/**
	 * Built in onCreate and handed to every LoginRunnable, so login() must not run before onCreate
	 * has set it.
	 */
	Handler loginHandler;
	LoginThirdHandler loginThirdHandler;

	@Override
	public void receiveMessage(Object msg) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tg_login);
		//ShareSDK 初始化
		ShareSDK.initSDK(this);
		setStatuebar(this, true);
		
		// When F.isOpenWx is false the third-party row is made INVISIBLE rather than GONE, so it
		// keeps its space in the layout.
		findViewById(R.id.thrid_login).setVisibility(F.isOpenWx ? View.VISIBLE:View.INVISIBLE);
		
		// bindings
		account = (EditText) findViewById(R.id.loginAccount);
		password = (EditText) findViewById(R.id.loginPassword);
		account.setText(getIntent().getStringExtra("UID")); // 修改密码后带回的账号
		findViewById(R.id.find_password).setOnClickListener(this);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.ad_message).setOnClickListener(this);
		findViewById(R.id.find_password).setOnClickListener(this);
		findViewById(R.id.QQ_login).setOnClickListener(this);
		findViewById(R.id.WX_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
		
		// password input enter action
		password.setOnEditorActionListener(this);
		// 修改账号时清空密码
		account.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Any key event on the account field, down or up, clears the password; returning
				// false lets the field still process the key.
				password.setText("");
				return false;
			}
		});
		// Created on the looper of the thread running onCreate, so replies sent to it are handled
		// on that UI thread.
		loginHandler = new LoginHandler(Looper.myLooper(), this);
		// The launching screen sets this flag when a start-up advert must be fetched; only then is
		// the AdvertsDo extra read and passed to DownloadService.
		boolean isDownStartAD = getIntent().getBooleanExtra("isDownStartAD", false);
		if(isDownStartAD){
			//如果下载了开机升级广告 调用后台下载广告功能去下载
			AdvertsDo adver = (AdvertsDo) getIntent().getSerializableExtra("adver");
			DownloadService.downNewFile(adver, this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to this screen: the socket is stopped and F.PRE_SYSTEM_STATE is
		// reset to ORIGIN before any new login.
		SocketManager.getInstance().stop();
		F.PRE_SYSTEM_STATE = F.SystemState.ORIGIN;
		NetworkUtil.NetState net = NetworkUtil.CheckNetworkState(this);
		// Only a NONE result raises the warning dialog; the screen stays usable either way.
		if (net == NetworkUtil.NetState.NONE) {
			DialogUtil.newAlertDialog(this, "网络连接异常,请确认您已经连入互联网");
		}
		Log.d("net", net.toString());
		TCAgent.onResume(this);
	}

	private InputStream inputStream = null;

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.login_btn:
			Log.d("login", "login button pressed");
			login();
			break;
		case R.id.QQ_login:
			// The loading dialog opens before authorization; handleMessage closes it on cancel or
			// error.
			showClipLoadingDialog("正在登录...");
			cleancookie(2);
			authorize(new QQ(this));
			break;
		case R.id.WX_login:
			// Without WeChat installed only a toast is shown, and neither the dialog nor
			// authorization starts.
			if (!SystemUtil.hasInstallWechat(mBaseContext)) {
				Toast.makeText(mBaseContext, "您的手机没有安装微信！", Toast.LENGTH_SHORT).show();
				break;
			}

			showClipLoadingDialog("正在登录...");

			cleancookie(1);
			authorize(new Wechat(this));
			break;
		case R.id.ad_message:
			// The agreement text is read again from the raw resource on every tap.
			new AlertDialog(this).builder().setTitle("用户使用协议").setMsg(getString(inputStream)).show();
			break;
		case R.id.find_password:
			intent = new Intent(LoginActivity.this, FindMyPassActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_register:
			intent = new Intent(LoginActivity.this, TgLoginActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	// 读取用户协议文本（参数未使用）
	public String getString(InputStream inputStream) {
		// UTF-8 is a charset every Java platform must support, so the encoding catch is not
		// expected to run.
		InputStreamReader inputStreamReader = null;
		try {
			InputStream is = getResources().openRawResource(R.raw.agreement);
			inputStreamReader = new InputStreamReader(is, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;
		try {
			// Each line gets a trailing newline, so lines "a" and "b" give "a\nb\n"; an
			// IOException mid-read returns the text read so far.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private void login() {

		String accountStr = account.getText().toString();
		if (!StringUtil.isNumeric(accountStr)) {
			DialogUtil.newAlertDialog(this, "账号必须为数字哦~");
			return;
		}

		String passwordStr = password.getText().toString();
		if (StringUtil.isBlank(accountStr) || StringUtil.isBlank(passwordStr)) {
			// All the input must be non-empty
			DialogUtil.newAlertDialog(this, "账号或密码不能为空");
			return;
		}

		Log.d("login", "account:" + accountStr);
		showClipLoadingDialog("正在验证账号...");
		// The login runs off the UI thread through ThreadUtil; the account travels as a long and
		// the result goes to loginHandler.
		ThreadUtil.execute(new LoginRunnable(Long.parseLong(accountStr), passwordStr, loginHandler));
	}

	/**
	 * Takes one of two routes. A platform that is already authorized and has a stored user id logs
	 * in at once from its local db. Otherwise the SDK is asked for the profile, and the answer
	 * arrives in onComplete, onError or onCancel.
	 */
	private void authorize(Platform plat) {
		if (plat.isValid()) {
			// 已授权则直接使用保存的用户信息登录
			String userId = plat.getDb().getUserId();
			if (!TextUtils.isEmpty(userId)) {
				String sanfangName = plat.getName();
				// The platform names "QQ" and "Wechat" choose which id field is filled; any other
				// name leaves both fields unchanged.
				if (sanfangName.equals("QQ")) {
					qq = userId;
				} else if (sanfangName.equals("Wechat")) {
					webchat = userId;
				}
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				name = plat.getDb().getUserName();
				goin();
				return;
			}
		}
		// The listener must be set before showUser so the profile result reaches this activity;
		// the null argument asks for the authorizing user's own profile.
		plat.setPlatformActionListener(this);
		// true不使用SSO授权，false使用SSO授权
		plat.SSOSetting(false);
		// 获取用户资料
		plat.showUser(null);
	}

	/**
	 * Open ids for the two platforms, filled by authorize or onComplete and sent together by goin;
	 * they keep their values for the life of the activity.
	 */
	String qq = "";
	String webchat = "";

	/**
	 * Value 1 clears the QQ platform's stored account and value 2 the WeChat one, each also
	 * turning on cookie removal during authorization; any other value does nothing.
	 */
	private void cleancookie(int i) {
		switch (i) {
		case 1:
			Platform qzone = ShareSDK.getPlatform(QQ.NAME);
			qzone.removeAccount();
			ShareSDK.removeCookieOnAuthorize(true);
			break;
		case 2:
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			wechat.removeAccount();
			ShareSDK.removeCookieOnAuthorize(true);
			break;
		}
	}

	/**
	 * The handler is bound to the main looper, so the reply from LoginThirdRunnable is handled on
	 * the UI thread whichever thread calls goin.
	 */
	private void goin() {
		ThreadUtil.execute(new LoginThirdRunnable(qq, webchat, name, new LoginThirdHandler(
				Looper.getMainLooper(), this)));
	}

	/**
	 * name holds the platform nickname that goin sends along with the ids.
	 */
	String name, sname;

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		// Only the user-info action leads to a login; other actions reach just the logging below.
		if (action == Platform.ACTION_USER_INFOR) {
			PlatformDb platDb = platform.getDb(); // 获取平台数据DB
			// 通过DB获取各种数据
			String openId = platDb.getUserId();
			String sanfName = platform.getName();
			if (sanfName.equals("QQ")) {
				qq = openId;
			} else if (sanfName.equals("Wechat")) {
				webchat = openId;
			}
			name = platDb.getUserName();
			platDb.getUserGender();
			goin();

		}
		System.out.println(res);
		System.out.println("------User Name ---------" + platform.getDb().getUserName());
		System.out.println("------User ID ---------" + platform.getDb().getUserId());
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		// Error and cancel are forwarded through UIHandler because handleMessage shows toasts and
		// closes the dialog on the UI thread.
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);
		}
		t.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returns false in every case. MSG_USERID_FOUND and MSG_AUTH_COMPLETE only show a toast,
		// while cancel and error also close the loading dialog.
		switch (msg.what) {
			case MSG_USERID_FOUND: {
				Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT).show();
			}
			break;
			case MSG_LOGIN: {
				// msg.obj fills the placeholder of the logining string resource.
				String text = getString(R.string.logining, msg.obj);
				Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
				System.out.println("---------------");
			}
			break;
			case MSG_AUTH_CANCEL: {
				Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
				System.out.println("-------MSG_AUTH_CANCEL--------");
				dismissLoadingDialog();
			}
			break;
			case MSG_AUTH_ERROR: {
				Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
				System.out.println("-------MSG_AUTH_ERROR--------");
				dismissLoadingDialog();
			}
			break;
			case MSG_AUTH_COMPLETE: {
				Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
				System.out.println("--------MSG_AUTH_COMPLETE-------");

			}
			break;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("login onActivityResult", requestCode + " / " + resultCode + " / ");
	}

	@Override
	public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
		Log.d("login", "key:" + keyCode + "/" + JsonUtil.Object2Json(event));
		// Only editor action id 6 from the password field starts a login; returning false keeps
		// the default IME behaviour.
		if (keyCode == 6) {
			login();
		}
		return false;
	}
}
