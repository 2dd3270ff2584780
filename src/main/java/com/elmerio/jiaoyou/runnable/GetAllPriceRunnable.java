/*
 * Fetches the price list for the current user and sends the result under KEY_RESULT to a Handler,
 * with what set to GetAllPriceHandler.SUCCESS or FAIL.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.handler.GetAllPriceHandler;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.PayService;

public class GetAllPriceRunnable implements Runnable {

	public static final String KEY_RESULT = "key_result";

	private long ctime;

	private Handler handler;

	public GetAllPriceRunnable(long ctime, Handler handler) {
		this.ctime = ctime;
		this.handler = handler;
	}

	@Override
	public void run() {
		AusResultDo aprd = PayService.getInstance().price(F.user.getUid(),
				F.user.getSkey(), 0L);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// A null result counts as failure, and it is still put in the bundle as null, so the
		// handler must check for null before using it.
		if (aprd == null || aprd.isError())
			msg.what = GetAllPriceHandler.FAIL;
		else
			msg.what = GetAllPriceHandler.SUCCESS;
		bundle.putSerializable(KEY_RESULT, aprd);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

}
