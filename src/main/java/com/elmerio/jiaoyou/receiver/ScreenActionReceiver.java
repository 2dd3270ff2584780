package com.elmerio.jiaoyou.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.socket.SocketManager;

/**
 * Screen off while the app is in front marks it LOCK and lets the socket go; the next
 * BaseActivity.onResume brings it back (auto login).
 */
public class ScreenActionReceiver extends BroadcastReceiver {

	public void registerScreenActionReceiver(BaseActivity activity) {
		activity.registerReceiver(this, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	public void unRegisterScreenActionReceiver(BaseActivity activity) {
		try {
			activity.unregisterReceiver(this);
		} catch (IllegalArgumentException e) {
			// 该 activity 没有注册过
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("ScreenActionReceiver", intent.getAction());
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction()) && F.PRE_SYSTEM_STATE == F.SystemState.TOP) {
			F.PRE_SYSTEM_STATE = F.SystemState.LOCK;
			SocketManager.getInstance().tryStop();
		}
	}
}
