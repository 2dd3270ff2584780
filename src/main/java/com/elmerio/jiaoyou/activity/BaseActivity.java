/*
 * Base class for the app's screens: each screen that keeps `control` true is held in a static list
 * from onCreate until onDestroy, so that server messages can be fanned out to all of them and they
 * can be finished together. Lifecycle callbacks drive the shared `F.PRE_SYSTEM_STATE`: onStop
 * marks the app BACK and asks the socket to stop when another package is in front, and the next
 * onResume turns BACK or LOCK into TOP and starts an auto-login on a background thread. The class
 * also holds one instance each of the loading, toast, confirm, prompt and love-tree dialogs,
 * created lazily and nulled on dismiss.
 */
package com.elmerio.jiaoyou.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.Protocol;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.dialog.ConfirmDialog;
import com.elmerio.jiaoyou.activity.widget.dialog.ExitAdDialog;
import com.elmerio.jiaoyou.activity.widget.dialog.LoveTreeDialog;
import com.elmerio.jiaoyou.activity.widget.dialog.PromptDialog;
import com.elmerio.jiaoyou.activity.widget.dialog.TxMainDialog;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.receiver.NetworkChangeReceive;
import com.elmerio.jiaoyou.receiver.ScreenActionReceiver;
import com.elmerio.jiaoyou.receiver.SdReceiver;
import com.elmerio.jiaoyou.runnable.AutoLoginRunnable;
import com.elmerio.jiaoyou.socket.SocketManager;
import com.elmerio.jiaoyou.socket.domain.TransChatDo;
import com.elmerio.jiaoyou.socket.domain.TransMessageReceive;
import com.elmerio.jiaoyou.util.DialogUtil;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseActivity extends FragmentActivity implements IBroadCast {

	public static final String CONTROL = "b_ctl";
	/**
	 * 是否控制activity相关强制推出
	 */
	protected boolean control = true;

	/**
	 * Static and shared by all screens; it holds only controlled activities and is changed by
	 * onCreate, onDestroy, clearAll and clearAllExcept.
	 */
	private static final List<BaseActivity> activityCache = new ArrayList<BaseActivity>();
	/**
	 * Listeners that are not activities but still get every message passed on by sendBroadcast.
	 */
	private static final List<IBroadCast> receiverCache = new ArrayList<IBroadCast>();

	protected static ScreenActionReceiver screenActionReceiver = new ScreenActionReceiver();
	protected static NetworkChangeReceive networkChangeReceive = new NetworkChangeReceive();
	protected static SdReceiver sdReceiver = new SdReceiver();

	/**
	 * At most one loading dialog per activity; both show methods dismiss the current one before
	 * replacing it.
	 */
	private Dialog loadingDialog;

	public void showLoadingDialog(String content) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingDialog = DialogUtil.newLoadingDialog(this, content);
		// The listener consumes BACK (returns true) after dismissing, so the key closes only the
		// dialog and never reaches onKeyDown, which would finish the activity.
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				final boolean result;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					result = true;
				} else {
					result = false;
				}
				return result;
			}
		});
		loadingDialog.show();
	}

	public void showClipLoadingDialog(String content) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		loadingDialog = DialogUtil.newClipLoading(this, content);
		loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				final boolean result;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					result = true;
				} else {
					result = false;
				}
				return result;
			}
		});
		loadingDialog.show();
	}

	/**
	 * Null-safe and idempotent; onKeyDown calls it before finishing.
	 */
	public void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Parses `transType` into a Byte and drops the message when it is missing or not numeric. Type
	 * 3 becomes a chat object through Protocol.getChatFromTrans and type 5 a TransMessageReceive;
	 * every other type, or a null result, is delivered to no one.
	 */
	public static void sendBroadcast(JSONObject jsonObj) {
		Log.d("BaseActivity", "receive msg:" + jsonObj.toJSONString());
		final Byte msgType = StringUtil.getByteValue(jsonObj.getString("transType"));
		if(msgType == null) {
			return;
		}
		Object serverMessage = null;
		if (msgType.equals((byte) 3)) {
			TransChatDo message = JsonUtil.Json2T(jsonObj.toString(), TransChatDo.class);
			serverMessage = Protocol.getChatFromTrans(message);
		} else if (msgType.equals((byte) 5)) {
			serverMessage = JsonUtil.Json2T(jsonObj.toString(), TransMessageReceive.class);
		}
		if (serverMessage != null) {
			for (BaseActivity activity : activityCache) {
				// Each delivery is wrapped separately, so one failing receiver does not stop the
				// rest from getting the message.
				try {
					activity.receiveMessage(serverMessage);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
			for (IBroadCast receiver : receiverCache) {
				try {
					receiver.receiveMessage(serverMessage);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void registerReceiver(IBroadCast receiver) {
		receiverCache.add(receiver);
	}

	public static void unregisterReceiver(IBroadCast receiver) {
		receiverCache.remove(receiver);
	}

	/**
	 * Returns the first cached activity whose class is clazz or a subclass of it, or null when
	 * none is alive; only controlled activities are searched.
	 */
	public static <T> T getActivity(Class<T> clazz) {
		BaseActivity activity = null;
		for (Iterator<BaseActivity> iterator = activityCache.iterator(); iterator.hasNext();) {
			activity = iterator.next();
			if (clazz.isAssignableFrom(activity.getClass())) {
				return (T) activity;
			}
		}
		return null;
	}

	public static void clearAll() {
		if (activityCache != null && activityCache.size() > 0) {
			Log.d("baseActivity", "before clear alive:" + activityCache.size());
			// Removes through the iterator so the list can be changed while it is walked. The
			// later onDestroy of each finished activity then removes nothing, because the entry is
			// already gone.
			for (Iterator<BaseActivity> itor = activityCache.iterator(); itor.hasNext();) {
				BaseActivity activity = itor.next();
				activity.finish();
				itor.remove();
			}
			Log.d("baseActivity", "after clear alive:" + activityCache.size());
		}
	}

	private ExitAdDialog exitAdDialog;

	public void showExitAdDialog(AdvertsDo advert, int type) {
		exitAdDialog = new ExitAdDialog(this, advert, type);
		exitAdDialog.showTips();
	}

	/**
	 * Same walk as clearAll, but `except` stays both alive and in the cache; identity comparison
	 * is used.
	 */
	public static void clearAllExcept(BaseActivity except) {
		if (activityCache != null && activityCache.size() > 0) {
			Log.d("baseActivity", "before clear alive:" + activityCache.size());
			for (Iterator<BaseActivity> itor = activityCache.iterator(); itor.hasNext();) {
				BaseActivity activity = itor.next();
				if (activity != except) {
					activity.finish();
					itor.remove();
				}
			}
			Log.d("baseActivity", "after clear alive:" + activityCache.size());
		}
	}

	protected Activity mBaseContext;
	private static final String packageName = "com.bendi.moyue";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mBaseContext = this;
		// Registration with AppManager happens even when control is false, unlike the cache and
		// receivers below.
		AppManager.getAppManager().addActivity(this);
		if (control) {
			Log.d("baseActivity", "add activity" + this);
			// The shared user is loaded from local storage only when no screen has set it yet;
			// later screens reuse it.
			if (F.user == null) {
				F.user = new UserDao(this).getUser();
			}
			activityCache.add(this);
			screenActionReceiver.registerScreenActionReceiver(this);
			networkChangeReceive.registerReceiver(this);
			sdReceiver.registerWatchingExternalStorage(this);
		}
	}

	/**
	 * Must be called after setContentView, because it reads child 0 of the content frame and would
	 * fail on an empty frame. On KitKat and later it makes the status bar translucent. If iscolor
	 * is true, it adds a view of the system status-bar height in maincolor to the decor view.
	 * Setting fitsSystemWindows on the root layout pads the layout below the bar.
	 */
	@SuppressLint("NewApi")
	public void setStatuebar(Activity activity, boolean iscolor) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			if(iscolor){
				// Colored view behind the translucent status bar
				int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
				int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);

				View statusView = new View(activity);
				ViewGroup.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
				statusView.setLayoutParams(params);
				statusView.setBackgroundResource(R.color.maincolor);
				ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

				decorView.addView(statusView);
			}
			ViewGroup mContentView = (ViewGroup) activity.findViewById(android.R.id.content);
			ViewGroup mContentView2 = (ViewGroup) mContentView.getChildAt(0);
			mContentView2.setFitsSystemWindows(true);
			mContentView2.setClipToPadding(true);
		}
	}

	@Override
	protected void onStart() {
		Log.d("baseActivity", this + " start");
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("baseActivity", this + " resume");
		if (control) {
			// The first resume after launch only moves ORIGIN to TOP, so no auto-login runs at
			// startup.
			if (F.PRE_SYSTEM_STATE == F.SystemState.ORIGIN) {
				F.PRE_SYSTEM_STATE = F.SystemState.TOP;
			}
			// BACK is set by onStop below. Returning from it, or from LOCK, resets the state to
			// TOP before queuing the login, so a second resume does not queue it again.
			if (F.PRE_SYSTEM_STATE == F.SystemState.BACK || F.PRE_SYSTEM_STATE == F.SystemState.LOCK) {
				Log.d("baseActivity", "to do autoLogin");
				F.PRE_SYSTEM_STATE = F.SystemState.TOP;
				ThreadUtil.execute(new AutoLoginRunnable(F.user, null, null));
			}
		}
		TCAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("baseActivity", this + " pause");
		TCAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		boolean isTop = false;
		if (control) {
			// Computed before super.onStop. Switching between the app's own screens leaves the
			// compared package in front, so only leaving the app marks BACK and stops the socket.
			isTop = isTop();
			Log.d("baseActivity", this + " stop");
			Log.d(this + "", "stop isTop" + isTop);
			if (!isTop) {
				Log.d(this + "", "to back");
				F.PRE_SYSTEM_STATE = F.SystemState.BACK;
				SocketManager.getInstance().tryStop();

			}
		}

		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The screen receiver is unregistered even when control is false, while the cache removal
		// is skipped because the activity was never added.
		screenActionReceiver.unRegisterScreenActionReceiver(this);
		Log.d("baseActivity", this + "destory remove this from broadcast");
		if (control) {
			activityCache.remove(this);
		}
		super.onDestroy();
	}

	/**
	 * Takes the first running task and compares the package of its top activity with the constant
	 * above; true means that package is in front.
	 */
	private boolean isTop() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// The first in the list of RunningTasks is always the foreground task.
		ActivityManager.RunningTaskInfo foregroundTaskInfo = am.getRunningTasks(1).get(0);

		String foregroundTaskPackageName = foregroundTaskInfo.topActivity.getPackageName();
		return foregroundTaskPackageName.equals(packageName);
	}

	/**
	 * Lazily filled by the first isCurrentActivity call and then shared by every instance.
	 */
	private static ActivityManager activityManager = null;

	/**
	 * True only when the top activity of the first running task has exactly this activity's class
	 * name; a subclass or another instance of the same class also matches.
	 */
	public boolean isCurrentActivity() {
		if (activityManager == null) {
			activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		}
		boolean result = false;
		String currentClassName = this.getClass().getName();
		String topClassName = activityManager.getRunningTasks(1).get(0).topActivity.getClassName();
		if (currentClassName.equals(topClassName)) {
			result = true;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.i(getClass().getName(), "keydown:" + keyCode);
		// BACK closes the loading dialog and finishes; MENU opens the options menu. Both return
		// true. Any other key returns false and so is reported as not handled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			dismissLoadingDialog();
			finish();
			break;
		case KeyEvent.KEYCODE_MENU:
			openOptionsMenu();
			break;
		default:
			return false;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return true;
	}

	public void showToast(BaseActivity context, String content) {
		if (!context.isFinishing()) {
			showToast(content, false);
		}
	}

	public void showToast(String content) {
		showToast(content, false);
	}

	private TxMainDialog toastDialog;

	/**
	 * The dialog is built on first use and reused afterward, so later calls show new text in the
	 * same instance until dismissToast clears it.
	 */
	public void showToast(String content, boolean isAutoOver) {
		if (toastDialog == null) {
			toastDialog = new TxMainDialog(this);
		}
		toastDialog.showTips(content, isAutoOver);
	}
	/**
	 * The given context is used only when no toast dialog exists yet; otherwise the existing
	 * instance keeps its original context.
	 */
	public void showToast(String content, BaseActivity context) {
		if (toastDialog == null) {
			toastDialog = new TxMainDialog(context, true);
		}
		toastDialog.showTips(content, false);
	}

	private ConfirmDialog confirmDialog;

	/**
	 * The four overloads share one lazily built ConfirmDialog. The first three always show the
	 * cancel button; the last lets the caller choose. IsCancle is set only by the third overload
	 * and so persists on the reused instance.
	 */
	public void showConfirmDialog(String tip, String content, String ok, String cancle, View.OnClickListener onclick) {
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(this);
		}
		confirmDialog.showTips(tip, content, true, ok, cancle, onclick);
	}

	public void showConfirmDialog(String tip, String content, String ok, String cancle, View.OnClickListener onclick,
			Activity context) {
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(context);
		}
		confirmDialog.showTips(tip, content, true, ok, cancle, onclick);
	}

	public void showConfirmDialog(String tip, String content, String ok, String cancle, boolean iscancle,
			View.OnClickListener onclick) {
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(this);
		}
		confirmDialog.IsCancle(iscancle);
		confirmDialog.showTips(tip, content, true, ok, cancle, onclick);
	}

	public void showConfirmDialog(String tip, String content, String ok, boolean showCancle, String cancle,
			View.OnClickListener onclick) {
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(this);
		}
		confirmDialog.showTips(tip, content, showCancle, ok, cancle, onclick);
	}

	private LoveTreeDialog loveTreeDialog;

	/**
	 * Each call refreshes tip, content and button name on the shared instance and cancels it
	 * before installing the new listener and showing it again.
	 */
	public void showLoveTreeDialog(String tip, String content, String button, View.OnClickListener onclick) {
		if (loveTreeDialog == null) {
			loveTreeDialog = new LoveTreeDialog(this);
		}
		loveTreeDialog.setTip(tip);
		loveTreeDialog.setContent(content);
		loveTreeDialog.setButtonName(button);
		loveTreeDialog.cancel();
		loveTreeDialog.setOnclickListener(onclick);
		loveTreeDialog.showTips();

	}

	public void dismissLoveTreeDialog() {
		if (loveTreeDialog != null) {
			loveTreeDialog.dismiss();
			loveTreeDialog = null;
		}
	}

	/**
	 * Only the confirm dialog is closed; dropping the reference makes the next showConfirmDialog
	 * build a fresh one.
	 */
	public void dismissDialog() {
		if (confirmDialog != null) {
			confirmDialog.dismiss();
			confirmDialog = null;
		}
	}

	public void dismissToast() {
		if (toastDialog != null) {
			toastDialog.dismiss();
			toastDialog = null;
		}
	}

	PromptDialog promptDialog;

	/**
	 * Like the confirm dialogs, the prompt dialog is created once and reused until
	 * dismissPromptDialog nulls it.
	 */
	public void showPromptDialog(String tip, String content, String ok, String cancle, View.OnClickListener onclick) {
		if (promptDialog == null) {
			promptDialog = new PromptDialog(this);
		}
		promptDialog.showTips(tip, content, true, ok, cancle, onclick);
	}

	public void dismissPromptDialog() {
		if (promptDialog != null) {
			promptDialog.dismiss();
			promptDialog = null;
		}
	}

}
