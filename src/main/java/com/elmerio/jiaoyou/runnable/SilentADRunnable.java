/*
 * Fetches the silent adverts and posts them to the Handler as a List of AdvertsDo in message.obj;
 * on error or a null payload obj is null, so the receiver must check for null.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Handler;
import android.os.Message;

import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.service.ADService;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.JsonUtil;

import java.util.List;

public class SilentADRunnable implements Runnable {

	private Handler handler;
	static final String TAG = "SilentADRunnable";

	public SilentADRunnable(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		Message message = new Message();

		AusResultDo aprd = ADService.getInstance().getSilentAD();

		if (aprd.isError() || aprd.getResut() == null) {
			message.obj = null;
			handler.sendMessage(message);
		} else {
			// The payload is turned into JSON text and parsed into adverts.
			List<AdvertsDo> ads = JsonUtil.Json2List(aprd.getResut().toString(), AdvertsDo.class);
			message.obj = ads;
			handler.sendMessage(message);
		}

	}

}
