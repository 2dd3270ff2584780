/*
 * Chains two network steps for a phone-number exchange. When the submit result arrives as OK, it
 * starts an AskPhoneRunnable for the same target user. FAIL only shows a toast.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.runnable.AskPhoneRunnable;
import com.elmerio.jiaoyou.util.ThreadUtil;

public class PhoneDialogHandler extends Handler {
	private BaseActivity activity;
	public static final int OK=1;
	public static final int FAIL=-1;
	/**
	 * Target user id captured at construction and forwarded to the follow-up request.
	 */
	private Integer tuid;

	/**
	 * No looper is passed, so the Handler binds to the looper of the thread that constructs it.
	 * That thread must have one, normally the main thread.
	 */
	public PhoneDialogHandler(BaseActivity activity, Integer tuid) {
		this.activity = activity;
		this.tuid = tuid;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case FAIL:
			Toast.makeText(activity, "手机号码提交失败", Toast.LENGTH_SHORT).show();
			break;
		case OK:
			// The follow-up runs on ThreadUtil. Its result goes to a new AskPhoneHandler bound to
			// the same activity.
			ThreadUtil.execute(new AskPhoneRunnable(new AskPhoneHandler(activity), tuid));
			break;
		}
	}

}
