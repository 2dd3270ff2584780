/*
 * Runs on a worker thread. It sends the phone-exchange request for the signed-in user through
 * UserService, then reports to the handler with one message whose what is FAIL, AGAIN or SUCCESS
 * and which carries no data.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.dao.enums.ChangePhoneStateEnum;
import com.elmerio.jiaoyou.handler.AskPhoneHandler;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.UserService;

/**
 * Asks tuid to exchange phone numbers. A result carrying the link state BOTH means the two have
 * already exchanged (AskPhoneHandler.AGAIN).
 */
public class AskPhoneRunnable implements Runnable {

	private Handler handler;
	private Integer tuid;

	public AskPhoneRunnable(AskPhoneHandler handler, Integer tuid) {
		this.handler = handler;
		this.tuid = tuid;
	}

	@Override
	public void run() {
		Log.d("AskPhoneRunnable", "currentThread:" + Thread.currentThread().getName());
		AusResultDo rst = UserService.getInstance().changePhone(F.user.getUid(), F.user.getSkey(), tuid);
		Message message = new Message();
		if (rst.isError()) {
			message.what = AskPhoneHandler.FAIL;
		} else if (String.valueOf(ChangePhoneStateEnum.BOTH.getValue()).equals(String.valueOf(rst.getResut()))) {
			message.what = AskPhoneHandler.AGAIN;
		} else {
			message.what = AskPhoneHandler.SUCCESS;
		}
		handler.sendMessage(message);
	}
}
