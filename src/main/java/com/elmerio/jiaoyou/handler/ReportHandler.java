/*
 * Shows a report submission result on ReportActivity. A what of -1 shows a retry toast, and 1
 * shows a success toast and finishes the screen.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.elmerio.jiaoyou.activity.ReportActivity;

public class ReportHandler extends Handler {
	private ReportActivity activity;

	/**
	 * No looper is given, so the handler uses the looper of the thread that creates it, normally
	 * the main thread.
	 */
	public ReportHandler(ReportActivity activity) {
		this.activity = activity;
	}
	
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.d("ReportHandler", "currentThread:" + Thread.currentThread().getName());
		switch (msg.what) {
		case -1:
			Toast.makeText(activity, "信息提交失败，请重试", Toast.LENGTH_SHORT).show();
			break;
			
		case 1:
			Toast.makeText(activity, "信息提交成功", Toast.LENGTH_SHORT).show();
			activity.finish();
			break;

		}
	}
}
