package com.elmerio.jiaoyou.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.socket.SocketManager;
import com.elmerio.jiaoyou.util.NetworkUtil;

/**
 * When the network comes back and a user is signed in, the socket is brought up again.
 */
public class NetworkChangeReceive extends BroadcastReceiver {

	private boolean registered = false;

	/** Registered once, on the application, for the whole process. */
	public void registerReceiver(BaseActivity activity) {
		if (!registered) {
			activity.getApplicationContext().registerReceiver(this,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			registered = true;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkUtil.NetState state = NetworkUtil.CheckNetworkState(context);
		Log.d("NetworkChangeReceive", "network:" + state);
		if (state != NetworkUtil.NetState.NONE && F.user != null) {
			// SocketManager reconnects by itself while it is wanted.
			SocketManager.getInstance();
		}
	}
}
