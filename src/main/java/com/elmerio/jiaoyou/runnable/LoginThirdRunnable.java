/*
 * Queries the server with third-party QQ and WeChat ids and passes the result to a Handler. The
 * ids and name are added to the same bundle.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.UserService;

public class LoginThirdRunnable implements Runnable {

	public static final String LOGIN_RESULT = "loginResult";

	private String qq;
	private String webchat;
	private String name;

	private Handler handler;

	public LoginThirdRunnable(String qq, String webchat, String name,
			Handler handler) {
		this.qq = qq;
		this.webchat = webchat;
		this.name = name;
		this.handler = handler;
	}

	@Override
	public void run() {
		AusResultDo aprd = UserService.getInstance().isbuyToken(qq, webchat);
		Message message = new Message();
		// The what value is fixed at 1 whatever the outcome, so success or failure must be read
		// from the result under LOGIN_RESULT.
		message.what = 1;
		Bundle bundle = new Bundle();
		bundle.putSerializable(LOGIN_RESULT, aprd);

		// The ids and name are echoed back in the bundle, so the handler gets them alongside the
		// result in one message.
		bundle.putString("QQ_OPEN_ID", qq);
		bundle.putString("WX_OPEN_ID", webchat);
		bundle.putString("OPEN_NAME", name);
		
		message.setData(bundle);
		handler.sendMessage(message);
	}

}
