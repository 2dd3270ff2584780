/*
 * Loads the list of users who viewed the current user, from the given time, and sends it under
 * LOOKS to a Handler. The what value tells the handler whether to refresh or to append.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.handler.LookmeVipHandler;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.SnsService;
import com.elmerio.jiaoyou.util.JsonUtil;

public class LookmeRunnable implements Runnable {

	public static final String LOOKS = "lr";

	private boolean isVip;
	private long time;
	private boolean isRefresh;
	private Handler handler;

	public LookmeRunnable(long time, boolean isVip, boolean isRefresh,
			Handler handler) {
		this.handler = handler;
		this.isVip = isVip;
		this.time = time;
		this.isRefresh = isRefresh;
	}

	@Override
	public void run() {
		Log.d("LookmeRunnable", "LookmeRunnable:"
				+ Thread.currentThread().getName());
		AusResultDo aprd = SnsService.getInstance().lookme(F.user.getUid(),
				F.user.getSkey(), time);
		Log.d("LookmeResult:", JsonUtil.Object2Json(aprd));
		Message message = new Message();
		Bundle bundle = new Bundle();
		// Non-VIP users always get REFRESH. For VIPs, isRefresh chooses: true gives REFRESH and
		// false gives LOAD. So isVip=false with isRefresh=false still gives REFRESH.
		if (!isVip)
			message.what = LookmeVipHandler.REFRESH;
		else {
			if (isRefresh) {
				message.what = LookmeVipHandler.REFRESH;
			} else {
				message.what = LookmeVipHandler.LOAD;
			}
		}
		// The result is attached whatever its error flag, so the handler must check it.
		bundle.putSerializable(LOOKS, aprd);
		message.setData(bundle);

		handler.sendMessage(message);
	}

}
