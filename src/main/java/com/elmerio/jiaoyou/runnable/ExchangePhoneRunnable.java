/*
 * Fetches the current user's phone-exchange data and sends it to a Handler. The message's what is
 * ExchangePhoneHandler.SUCCESS or FAIL.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.handler.ExchangePhoneHandler;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.UserService;
import com.elmerio.jiaoyou.util.JsonUtil;

public class ExchangePhoneRunnable implements Runnable {

	public static final String KEY_RST = "KR";
	private Handler handler;

	public ExchangePhoneRunnable(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		Log.d("ExchangePhoneRunnable", "currentThread:"
				+ Thread.currentThread().getName());
		Message message = new Message();
		Bundle bundle = new Bundle();
		AusResultDo rst = UserService.getInstance().getMyChangePhone(
				F.user.getUid(), F.user.getSkey());
		Log.d("Tag", JsonUtil.Object2Json(rst));
		if (!rst.isError()) {
			message.what = ExchangePhoneHandler.SUCCESS;
		} else {
			message.what = ExchangePhoneHandler.FAIL;
		}
		// The full result goes under KEY_RST in both cases, so the handler can read it on failure
		// as well.
		bundle.putSerializable(KEY_RST, rst);
		message.setData(bundle);
		handler.sendMessage(message);
	}

}
