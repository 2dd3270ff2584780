/*
 * Makes sure a chat link to user fuid exists before a message is sent, buying one if the first
 * check fails. The Handler gets the caller's type code when a link is available, or -1 when buying
 * fails.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.ChatService;

public class SendMsgRunnable implements Runnable {

	public static final String RESULT = "rst";
	private int fuid;
	private Handler handler;
	private int type;

	public SendMsgRunnable(int fuid, int type, Handler handler) {
		this.fuid = fuid;
		this.handler = handler;
		this.type = type;
	}

	@Override
	public void run() {
		Log.d("SendMsgRunnable", "currentThread:" + Thread.currentThread().getName());
		Message message = new Message();
		AusResultDo aprd = ChatService.getInstance().hasLink(fuid);
			// An error from hasLink counts as no link yet, which starts the purchase.
			if (aprd.isError()) {
				aprd = ChatService.getInstance().buyLink(fuid);
				if (aprd.isError()) {
					message.what = -1;
					handler.sendMessage(message);
				} else {
					message.what = this.type;
					handler.sendMessage(message);
				}
			} else {
				message.what = this.type;
				handler.sendMessage(message);
			}
	}
}
