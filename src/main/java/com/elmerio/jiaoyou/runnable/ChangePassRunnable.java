/*
 * Worker-thread task. It sends the new password with the signed-in user's uid and skey through
 * UserService and reports only success or failure to the handler; the result's error message is
 * not passed on.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.handler.ChangePassHandler;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.UserService;

/**
 * Changes the current user's password; what is ChangePassHandler.SUCCESS or FAIL.
 */
public class ChangePassRunnable implements Runnable {

	private String password;
	private Handler handler;

	public ChangePassRunnable(String password, ChangePassHandler handler) {
		this.password = password;
		this.handler = handler;
	}

	@Override
	public void run() {
		Log.d("ChangePassRunnable", "currentThread:" + Thread.currentThread().getName());
		// F.user must be set when the task runs, because its uid and skey are read here.
		AusResultDo rst = UserService.getInstance().changePwd(F.user.getUid(), F.user.getSkey(), password);
		Message message = new Message();
		message.what = rst.isError() ? ChangePassHandler.FAIL : ChangePassHandler.SUCCESS;
		handler.sendMessage(message);
	}
}
