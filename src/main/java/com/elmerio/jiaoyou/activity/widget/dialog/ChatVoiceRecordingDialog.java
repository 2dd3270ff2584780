/*
 * Shows a dialog whose text a Handler runnable refreshes once a second, counting from the
 * startTime passed in. cancel() stops the refresh and closes the dialog.
 */
package com.elmerio.jiaoyou.activity.widget.dialog;

import android.app.Dialog;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.ChatActivity;

/**
 * 按住说话时的录音提示，显示已录秒数。窗口不接收触摸，手指抬起仍交给 ChatActivity 的语音按钮。
 */
public class ChatVoiceRecordingDialog {

	private ChatActivity activity;
	private long startTime;
	private Dialog dialog;
	private TextView time;
	private Handler handler = new Handler();

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			// Whole seconds since startTime, truncated, so 2,999 ms reads as 2.
			time.setText("正在录音 " + (System.currentTimeMillis() - startTime) / 1000 + "″\n松开发送");
			handler.postDelayed(this, 1000);
		}
	};

	public ChatVoiceRecordingDialog(ChatActivity activity, long startTime) {
		this.activity = activity;
		this.startTime = startTime;
	}

	public void showTips(int theme) {
		dialog = new Dialog(activity, theme);
		dialog.setContentView(R.layout.dlg_voice_recording);
		// These flags let touches pass through to the window underneath, so the press and the
		// release stay with the activity.
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		time = (TextView) dialog.findViewById(R.id.voice_time);
		// Runs directly so the count appears without waiting a second. The time view must already
		// have been found.
		tick.run();
		dialog.show();
	}

	public void cancel() {
		handler.removeCallbacks(tick);
		// dialog is still null if showTips was never called.
		if (dialog != null) {
			dialog.cancel();
		}
	}
}
