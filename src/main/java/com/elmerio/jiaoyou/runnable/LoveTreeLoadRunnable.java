/*
 * Fetches love-tree entries for the current user from the given time and sends the result under
 * KEY_RST to a Handler. Successful results are also cached locally.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.dao.LoveTreeDao;
import com.elmerio.jiaoyou.handler.LoveTreeHandler;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.LoveTreeService;

public class LoveTreeLoadRunnable implements Runnable {

	public static final String KEY_RST = "KR";

	private long time;
	private boolean isRefresh;
	private Handler handler;

	public LoveTreeLoadRunnable(long time, boolean isRefresh, Handler handler) {
		this.time = time;
		this.isRefresh = isRefresh;
		this.handler = handler;
	}

	@Override
	public void run() {
		Log.d("LoveTreeLoadRunnable",
				"currentThread:" + Thread.currentThread().getName());
		Message message = new Message();
		Bundle bundle = new Bundle();
		AusResultDo rst = LoveTreeService.getInstance().getLoveTrees(
				F.user.getUid(), F.user.getSkey(), time);
		if (!rst.isError()) {
			// The cache is written only on success and is keyed by the same time value used for
			// the request.
			new LoveTreeDao(F.APPLICATION).addLoveTreeCache(rst
					.getResut().toString(), time);
		}
		// The result is sent even on error, so the handler must check the error flag.
		bundle.putSerializable(KEY_RST, rst);
		message.setData(bundle);
		// isRefresh alone picks the what value: true gives REFRESH and false gives LOAD.
		if (isRefresh)
			message.what = LoveTreeHandler.REFRESH;
		else
			message.what = LoveTreeHandler.LOAD;
		handler.sendMessage(message);
	}

}
