/*
 * Finishes the registration flow on RegisterActivity. msg.what is ignored; only the AusResultDo
 * under "KR" decides the outcome. On error a retry toast is shown. Otherwise MainActivity is
 * started with a "reg" flag and the register screen is finished.
 */
package com.elmerio.jiaoyou.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.elmerio.jiaoyou.activity.MainActivity;
import com.elmerio.jiaoyou.activity.RegisterActivity;
import com.elmerio.jiaoyou.service.AusResultDo;

public class RegisterFinalHandler extends Handler {
	private RegisterActivity activity;
	
	public RegisterFinalHandler(Looper loop, RegisterActivity activity){
		super(loop);
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.d("RegisterHandler", "currentThread:" + Thread.currentThread().getName());
		// Every message must carry this result; a message without it leaves result null.
		AusResultDo result = (AusResultDo) msg.getData().getSerializable("KR");
		// The dialog closes before the branch, so it goes away on both success and failure.
		activity.dismissDialog();
		
		if (result.isError()) {
			Toast.makeText(activity, "信息提交失败，请重试", Toast.LENGTH_SHORT).show();
		}else {
			Intent intent = new Intent(activity, MainActivity.class);
			// The boolean extra tells MainActivity that it was opened right after registration.
			intent.putExtra("reg", true);
			Toast.makeText(activity, "信息提交成功", Toast.LENGTH_SHORT).show();
			activity.startActivity(intent);
			// Finishing after startActivity removes the register screen from the back stack, so
			// Back does not return to it.
			activity.finish();
		}
		
		
	}
}
