/*
 * Asks the server to recover the account linked to a phone number and sends only the outcome to a
 * Handler, as what.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Handler;
import android.os.Message;

import com.elmerio.jiaoyou.handler.FindMyPassHandler;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.UserService;

public class FindMyPassRunnable implements Runnable{
	private String phone;
	private Handler handler;
	
	public FindMyPassRunnable(String phone,Handler handler){
		this.phone=phone;
		this.handler=handler;
	}
	@Override
	public void run(){
		Message msg =new Message();
		// Defaults to FAIL so that only a non-error result switches it to SUCCESS. No data is
		// attached.
		msg.what=FindMyPassHandler.FAIL;
		AusResultDo rst=UserService.getInstance().getMyAccount(phone);
		if(!rst.isError()){
			msg.what=FindMyPassHandler.SUCCESS;
		}
		handler.sendMessage(msg);
	}

}
