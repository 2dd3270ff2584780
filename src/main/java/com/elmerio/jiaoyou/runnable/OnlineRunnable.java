/*
 * Queries the online users for the given time and sends the result under "key_result", with what
 * set to F.SUCCESS or F.FAIL.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.UserService;

public class OnlineRunnable implements Runnable {

	private long ctime;

	private Handler handler;

	public OnlineRunnable(long ctime, Handler handler) {
		this.ctime = ctime;
		this.handler = handler;
	}

	@Override
	public void run() {
		AusResultDo aprd = UserService.getInstance().userOnline(ctime);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// Starts as F.FAIL and switches only when the result has no error. A null result would
		// throw on isError.
		msg.what = F.FAIL;
		if (!aprd.isError())
			msg.what = F.SUCCESS;
		bundle.putSerializable("key_result", aprd);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

}
