/*
 * Routes a message code to a ChatActivity action after closing its loading dialog. FAIL opens the
 * purchase link, and the three TYPE_ codes call the matching send method for text, photo or voice.
 * Other codes only close the dialog.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elmerio.jiaoyou.activity.ChatActivity;

public class SendMsgHandler extends Handler {

	/**
	 * Sent instead of a type code, and it leads to goBuyLink rather than to any send method.
	 */
	public static final int FAIL = -1;

	/* 消息内容 */
	public static final int TYPE_MSG = 1;
	public static final int TYPE_PHOTO = 2;
	public static final int TYPE_VOICE = 3;

	private ChatActivity activity;

	public SendMsgHandler(Looper looper, ChatActivity activity) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Dismissed before the switch so that every outcome, including unmatched codes, clears the
		// dialog.
		activity.dismissLoadingDialog();
		switch (msg.what) {
		case FAIL:
			activity.goBuyLink();
			break;
		case TYPE_MSG:
			activity.goSendText();
			break;
		case TYPE_PHOTO:
			activity.goSendPhoto();
			break;
		case TYPE_VOICE:
			activity.goSendVoice();
			break;
		}
	}

}
