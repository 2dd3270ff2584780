/*
 * Shows the result of an ID-card submission on PostIdcardActivity. The loading dialog closes for
 * every message. Then FAIL shows a retry toast and OK shows a success toast and finishes the
 * screen.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.elmerio.jiaoyou.activity.PostIdcardActivity;

public class PostIdcardHandler extends Handler {
	private PostIdcardActivity activity;
	public static final int OK=1;
	public static final int FAIL=-1;
	public PostIdcardHandler(Looper loop, PostIdcardActivity activity) {
		super(loop);
		this.activity = activity;
	}
	
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.d("PersonalEditHandler", "currentThread:" + Thread.currentThread().getName());
		// The dismissal comes before the switch, so an unrecognised what value still clears the
		// dialog.
		activity.dismissLoadingDialog();
		switch (msg.what) {
		case FAIL:
			Toast.makeText(activity, "提交失败，请重试", Toast.LENGTH_SHORT).show();
			break;
			
		case OK:
			Log.d("PersonalPhotoHandler", "照片上传成功");
			Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
			// Only success closes the screen; after FAIL the user stays on it and can submit
			// again.
			activity.finish();
			break;

		}
	}
}
