/*
 * Passes face-upload results to PerfectFaceActivity on the looper's thread. A what of -1 calls
 * updateFaceFail and 1 calls updateFaceSuccess; any other code is ignored.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.activity.PerfectFaceActivity;

public class PerfectfaceHandler extends Handler {
	private PerfectFaceActivity acFaceActivity;
	public PerfectfaceHandler(Looper loop, PerfectFaceActivity activity) {
		super(loop);
		this.acFaceActivity = activity;
	}
	
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Logs the handling thread so a developer can check the callbacks land on the intended
		// looper.
		Log.d("MeUploadFaceHandler", "currentThread:" + Thread.currentThread().getName());
		switch (msg.what) {
		case -1:
			acFaceActivity.updateFaceFail();
			break;
			
		case 1:
			acFaceActivity.updateFaceSuccess();
			break;

		}
	}
}
