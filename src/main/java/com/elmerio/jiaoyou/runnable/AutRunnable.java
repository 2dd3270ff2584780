/*
 * Worker-thread task for a proof upload. The picture is uploaded first through ComService, and the
 * returned URL is posted through UserService according to the proof type. The final AusResultDo
 * then goes to the handler inside a Bundle.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.handler.AutHandler;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.ComService;
import com.elmerio.jiaoyou.service.UserService;

/**
 * Uploads a proof picture, then posts it as the education (3), house (4) or car (5) proof. what is
 * F.SUCCESS or F.FAIL, the last result is in F.KEY_RESULT.
 */
public class AutRunnable implements Runnable {

	private Handler handler;
	private String picturePath;
	private int type;

	public AutRunnable(AutHandler handler, String picturePath, int type) {
		this.handler = handler;
		this.picturePath = picturePath;
		this.type = type;
	}

	@Override
	public void run() {
		Log.d("AutRunnable", "currentThread:" + Thread.currentThread().getName());
		AusResultDo rst = ComService.getInstance().uploadPic(picturePath);
		// If the upload fails, no post is made, and the handler receives the upload's own failure
		// result.
		if (!rst.isError()) {
			String url = rst.getResut().toString();
			// A type other than 3, 4 or 5 posts nothing, so the upload result is reported as the
			// outcome.
			switch (type) {
			case 3:
				rst = UserService.getInstance().upEdu(url);
				break;
			case 4:
				rst = UserService.getInstance().upHouse(url);
				break;
			case 5:
				rst = UserService.getInstance().upCar(url);
				break;
			}
		}
		Message message = new Message();
		message.what = rst.isError() ? F.FAIL : F.SUCCESS;
		Bundle bundle = new Bundle();
		bundle.putSerializable(F.KEY_RESULT, rst);
		message.setData(bundle);
		handler.sendMessage(message);
	}
}
