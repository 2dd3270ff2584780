/*
 * Handles a preference-form submit for PersonalWantActivity. The loading dialog closes first. Then
 * -1 shows a retry toast and keeps the screen, and 1 shows a success toast and finishes the
 * activity.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.elmerio.jiaoyou.activity.PersonalWantActivity;

public class PersonalWantHandler extends Handler {
	private PersonalWantActivity activity;

	public PersonalWantHandler(Looper loop, PersonalWantActivity activity) {
		super(loop);
		this.activity = activity;
	}
	
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.d("PersonalWantHandler", "currentThread:" + Thread.currentThread().getName());
		activity.dismissLoadingDialog();
		switch (msg.what) {
		case -1:
			Toast.makeText(activity, "信息提交失败，请重试", Toast.LENGTH_SHORT).show();
			break;
			
		case 1:
			Toast.makeText(activity, "信息提交成功", Toast.LENGTH_SHORT).show();
			// Closing happens only on success; after a failure the form stays open so the user can
			// send it again.
			activity.finish();
			break;

		}
	}
}
