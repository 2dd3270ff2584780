/*
 * Shows a one-button notice dialog that can close itself after a three-second countdown and can
 * finish its activity when the button is pressed. With auto-close, a daemon Timer sends a message
 * each second to a Handler running on the thread that built this object. That Handler counts down
 * OVER_TIME, updates the button label and dismisses the dialog at zero.
 */
package com.elmerio.jiaoyou.activity.widget.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.util.ScreenUtil;

import java.util.Timer;
import java.util.TimerTask;

public class TxMainDialog implements View.OnClickListener {

	private TextView main_tips;
	private Button buttonOk;
	private String content;
	private TxDialog txDialog;
	private boolean isClose = false;
	/**
	 * Static, so one countdown is shared by every instance; showTips resets it to 3 for each
	 * auto-closing dialog.
	 */
	private static int OVER_TIME = 3;
	private Timer timer;
	private TimerTask task;

	private Activity activity;
	private int size;

	public TxMainDialog(Activity activity) {
		super();
		this.activity = activity;
		size = ScreenUtil.getScreenWidth(activity);
	}

	public TxMainDialog(Activity activity, boolean isClose) {
		super();
		this.activity = activity;
		size = ScreenUtil.getScreenWidth(activity);
		this.isClose = isClose;
	}

	public void showTips(String content, boolean isAutoOver) {
		if (txDialog != null) {
			txDialog.cancel();
			txDialog = null;
		}
		this.content = content;
		LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.main_new_dialog, null);
		initView(layout);
		initData();
		txDialog = new TxDialog(activity);
		txDialog.setDialogSize((int) (size * 0.8), ScreenUtil.getScreenWidth(activity));
		txDialog.setMyContentView(layout);
		txDialog.show();

		// The first tick comes after 1 s and then every 1 s. 3→2 and 2→1 show the countdown label,
		// and 1→0 cancels the timer and dismisses, so the dialog closes about 3 s after it
		// appears.
		if (isAutoOver) {
			timer = new Timer(true);
			task = new makeTask();
			timer.schedule(task, 1000, 1000);
			OVER_TIME = 3;
		}
	}

	private void initView(LinearLayout layout) {
		buttonOk = (Button) layout.findViewById(R.id.buttonOk);
		main_tips = (TextView) layout.findViewById(R.id.main_tips);
	}

	private void initData() {
		buttonOk.setText(R.string.tips_ok);
		buttonOk.setTextSize(16);
		main_tips.setText(content);
		buttonOk.setOnClickListener(this);
	}

	public void dismiss() {
		if (txDialog != null) {
			txDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonOk) {
			if (txDialog != null) {
				txDialog.cancel();
				txDialog = null;
			}
			// Only a button press finishes the activity; the countdown path calls dismiss(), which
			// neither finishes the activity nor clears txDialog.
			if (isClose) {
				activity.finish();
			}
		}
	}

	private class makeTask extends TimerTask {

		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}

	}

	/**
	 * Created with the no-argument constructor, so it is bound to the Looper of the thread that
	 * runs the constructor; that lets ticks from the Timer thread change views on that thread.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				OVER_TIME--;
				System.out.println("========OVER_TIME==" + OVER_TIME);
				if (OVER_TIME <= 0) {
					buttonOk.setText("确定");
					timer.cancel();
					dismiss();
					break;
				} else {
					buttonOk.setText(buttonOk.getResources().getString(R.string.main_over, OVER_TIME));
				}

				break;

			default:
				break;
			}
		}
	};
}
