/*
 * Reports a photo upload result to PersonalPhotoActivity. The loading dialog closes first. Then -1
 * calls uploadFail and shows a toast, and 1 calls uploadSuccess.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.activity.PersonalPhotoActivity;

public class PersonalPhotoHandler extends Handler {
	private PersonalPhotoActivity activity;

	public PersonalPhotoHandler(Looper loop, PersonalPhotoActivity activity) {
		super(loop);
		this.activity = activity;
	}
	
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.d("PersonalEditHandler", "currentThread:" + Thread.currentThread().getName());
		activity.dismissLoadingDialog();
		switch (msg.what) {
		case -1:
			activity.uploadFail();
			// uploadFail has already run; only the toast is skipped when the activity is
			// finishing, so no toast appears for a screen that is closing.
			if(!activity.isFinishing()){
				activity.showToast(activity,"照片上传失败");
			}
			break;
			
		case 1:
			activity.uploadSuccess();
			Log.d("PersonalPhotoHandler", "照片上传成功");
			break;

		}
	}
}
