/*
 * Handles a reply whose result arrives as an AusResultDo under "key_result", and always dismisses
 * the activity's loading dialog first. Code -1 shows the error message, or a default retry text,
 * as a toast. Code 0 parses the payload into a SellUpdateDo and passes it, together with JumpId,
 * to the ChatActivity's showSellUpdateDialog. Any other code only closes the dialog.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.ChatActivity;
import com.elmerio.jiaoyou.dao.domain.SellUpdateDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.JsonUtil;

public class SellUpdateHandler extends Handler {

	private BaseActivity activity;
	/**
	 * Not used here except to be passed unchanged to showSellUpdateDialog.
	 */
	private int JumpId;

	public SellUpdateHandler(int JumpId, Looper looper, BaseActivity activity) {
		super(looper);
		this.JumpId = JumpId;
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		AusResultDo aprd = (AusResultDo) msg.getData().getSerializable("key_result");
		// Runs before the switch, so every message code closes the loading dialog, including codes
		// that match no case.
		activity.dismissLoadingDialog();
		switch (msg.what) {
		case -1:// 调用失败
			String sr = null;
			if (aprd.getErrorMessage() != null) {
				sr = aprd.getErrorMessage();
			} else {
				sr = "请求失败，请重试";
			}
			Toast.makeText(activity, sr, Toast.LENGTH_SHORT).show();
			break;
		case 0:
			// Only a handler built with a ChatActivity shows the dialog, and it calls the instance
			// returned by BaseActivity.getActivity rather than the stored field.
			if (activity instanceof ChatActivity) {
				BaseActivity.getActivity(ChatActivity.class).showSellUpdateDialog(JumpId,
						JsonUtil.Json2T(aprd.getResut().toString(), SellUpdateDo.class));
			}
			break;
		}
	}

}
