/*
 * Shows the outcome of a profile submit on a BaseActivity. A what of -1 shows a failure toast. A
 * what of 1 shows a success toast and closes the screen, but only when the host is a
 * PersonalEditActivity.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.PersonalEditActivity;

public class PersonalEditHandler extends Handler {
	private BaseActivity mActivity;
	
	public PersonalEditHandler(Looper loop, BaseActivity activity) {
		super(loop);
		mActivity = activity;
	}
	
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.d("PersonalEditHandler", "currentThread:" + Thread.currentThread().getName());
		// The dismissal comes before the switch, so the loading dialog closes for every what
		// value, including unknown ones.
		mActivity.dismissLoadingDialog();
		switch (msg.what) {
		case -1:
			Toast.makeText(mActivity, "信息提交失败，请重试", Toast.LENGTH_SHORT).show();
			break;
			
		case 1:
			Log.d("personalEditHandler", "个人信息更新成功");
			Toast.makeText(mActivity, "信息提交成功", Toast.LENGTH_SHORT).show();
			// Other BaseActivity hosts stay open after a successful submit; only the edit screen
			// is finished.
			if(mActivity instanceof PersonalEditActivity){
				mActivity.finish();
			}
			break;

		}
	}
}
