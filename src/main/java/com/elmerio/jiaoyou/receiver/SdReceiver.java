package com.elmerio.jiaoyou.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;

import com.elmerio.jiaoyou.activity.BaseActivity;

/**
 * Watches the external storage (pictures, voice and apk downloads live there) and logs when it
 * comes and goes.
 */
public class SdReceiver extends BroadcastReceiver {

	private boolean registered = false;

	/** Registered once, on the application, for the whole process. */
	public void registerWatchingExternalStorage(BaseActivity activity) {
		if (!registered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_REMOVED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			filter.addDataScheme("file");
			activity.getApplicationContext().registerReceiver(this, filter);
			registered = true;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("SdReceiver", intent.getAction() + " state:" + Environment.getExternalStorageState());
	}
}
