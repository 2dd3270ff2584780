/*
 * Sends a sell update for one jump id with the current user's credentials and reports to the
 * Handler as what 0 or -1, with the raw result attached.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.PayService;

public class SellUpdateRunnable implements Runnable {
	private Handler handler;
	private int jumpId;

	public SellUpdateRunnable(int jumpId, Handler handler) {
		this.handler = handler;
		this.jumpId = jumpId;
	}

	@Override
	public void run() {
		AusResultDo aprd = PayService.getInstance().sellUpdate(F.user.getUid(), F.user.getSkey(), jumpId);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// Success needs a non-null result, no error flag and a non-null payload; anything else,
		// including a null result, is sent as -1.
		if (aprd != null && !aprd.isError() && aprd.getResut() != null) {
			// 支付成功
			msg.what = 0;
		} else {
			// 支付失败
			msg.what = -1;
		}
		bundle.putSerializable("key_result", aprd);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
