/*
 * Logs in with an account number and password and sends the raw result to a Handler under
 * LOGIN_RESULT.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.UserService;

public class LoginRunnable implements Runnable {

	public static final String LOGIN_RESULT = "loginResult";

	private long account;
	private String password;
	private Handler handler;

	public LoginRunnable(long account, String password, Handler handler) {
		this.account = account;
		this.password = password;
		this.handler = handler;
	}

	@Override
	public void run() {
		Log.d("loginRunnable","currentThread:"+Thread.currentThread().getName());
		AusResultDo aprd = UserService.getInstance().login(account, password,
				0, 0, 0);
		Message message = new Message();
		// The what value is F.LOGIN_HANDLER whether login succeeded or not. The receiver has to
		// inspect the result's error flag to tell which.
		message.what = F.LOGIN_HANDLER;
		Bundle bundle = new Bundle();
		bundle.putSerializable(LOGIN_RESULT, aprd);
		message.setData(bundle);
		handler.sendMessage(message);
	}

}
