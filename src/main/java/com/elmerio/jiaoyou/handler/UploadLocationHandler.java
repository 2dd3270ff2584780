/*
 * Only logs the outcome of a location upload, 1 as submitted and -1 as failed, and changes no UI;
 * other codes are ignored.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.activity.MainActivity;

public class UploadLocationHandler extends Handler {

	private MainActivity activity;

	public UploadLocationHandler(Looper looper, MainActivity activity) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// The thread name shows which looper delivered the message.
		Log.d("MeUploadFaceHandler", "currentThread:" + Thread.currentThread().getName());
		switch (msg.what) {
		case 1:
			Log.d("location:", "提交成功");

			break;
		case -1:
			Log.d("location:", "提交失败");
			break;
		}
	}
}
