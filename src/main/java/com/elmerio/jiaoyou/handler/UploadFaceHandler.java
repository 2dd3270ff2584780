/*
 * Logs the handling thread and calls MainActivity.RefreshFace when code 1 arrives; all other codes
 * are ignored.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.activity.MainActivity;

public class UploadFaceHandler extends Handler {

	private MainActivity activity;

	public UploadFaceHandler(Looper looper, MainActivity activity) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The thread name is logged to show which looper this handler was built on.
		Log.d("MeUploadFaceHandler", "currentThread:" + Thread.currentThread().getName());
		switch (msg.what) {
		case 1:
			activity.RefreshFace();
			break;
		}
	}
}
