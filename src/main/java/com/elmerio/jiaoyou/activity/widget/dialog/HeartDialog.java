/*
 * Shows a fixed informational layout in a TxDialog sized to 92% of the screen width. The layout's
 * only wired button closes it. Each showTips call builds a fresh dialog, cancelling any previous
 * one.
 */
package com.elmerio.jiaoyou.activity.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.util.ScreenUtil;

public class HeartDialog {
	private Activity activity;
	private TxDialog txDialog;
	private Button buttonOk;
	private TextView tip;
	private int size;
	private TextView content;

	public HeartDialog(Activity activity) {
		this.activity = activity;
		size = ScreenUtil.getScreenWidth(activity);

	}

	public void showTips() {
		if (txDialog != null) {
			txDialog.cancel();
			txDialog = null;
		}
		LinearLayout layout = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.heart_dialog, null);
		initView(layout);

		buttonOk.setOnClickListener(buttonNoOnclick);
		txDialog = new TxDialog(activity, R.style.dialog);
		// Width is 92% of the screen width, e.g. 1080 px gives 993; the height argument is also
		// the screen width.
		txDialog.setDialogSize((int) (size * 0.92),
				ScreenUtil.getScreenWidth(activity));
		txDialog.setMyContentView(layout);
		txDialog.show();

	}

	private void initView(LinearLayout layout) {
		tip = (TextView) layout.findViewById(R.id.tip);
		buttonOk = (Button) layout.findViewById(R.id.ok);
		content = (TextView) layout.findViewById(R.id.content);
	}

	/**
	 * Keeps the reference, unlike the button handler, so a later showTips still cancels it first.
	 */
	public void dismiss() {
		if (txDialog != null) {
			txDialog.dismiss();
		}
	}

	/**
	 * Cancels and drops the reference so the next showTips starts clean.
	 */
	private View.OnClickListener buttonNoOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (txDialog != null) {
				txDialog.cancel();
				txDialog = null;
			}
		}

	};

}
