/*
 * Binds a phone number to the current user with a verification code. Only SUCCESS or FAIL goes to
 * the Handler, as what.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Handler;
import android.os.Message;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.handler.MobileVerifyHandler;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.UserService;

public class MobileVerifyRunnable implements Runnable{
	private String vaild;
    private String phone;
    private Handler handler;
    public MobileVerifyRunnable(String phone,String vaild,Handler handler){
        this.vaild=vaild;
        this.phone=phone;
        this.handler=handler;
    }
    @Override
    public void run(){
        Message msg =new Message();
        // Starts as FAIL so that only a non-error result from bindPhone turns it into SUCCESS.
        msg.what=MobileVerifyHandler.FAIL;
        AusResultDo rst=UserService.getInstance().bindPhone(F.user.getUid(),F.user.getSkey(), phone, vaild);
        if(!rst.isError()){
            msg.what=MobileVerifyHandler.SUCCESS;
        }
        handler.sendMessage(msg);
    }
}
