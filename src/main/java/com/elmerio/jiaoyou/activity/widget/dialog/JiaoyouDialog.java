/*
 * Shows a fixed explanatory layout in a TxDialog 92% of the screen width wide. Its single button
 * cancels the dialog and clears the reference. Calling showTips again replaces any dialog still
 * open.
 */
package com.elmerio.jiaoyou.activity.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.util.ScreenUtil;

public class JiaoyouDialog {
	private Activity activity;
	private TxDialog txDialog;
	private Button buttonOk;
	private int size;

	public JiaoyouDialog(Activity activity) {
		this.activity = activity;
		size = ScreenUtil.getScreenWidth(activity);

	}

	public void showTips() {
		if (txDialog != null) {
			txDialog.cancel();
			txDialog = null;
		}
		LinearLayout layout = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.jiaoyou_shuoming, null);
		initView(layout);

		buttonOk.setOnClickListener(buttonNoOnclick);
		txDialog = new TxDialog(activity, R.style.dialog);
		// For example, a 1080 px screen gives a 993 px wide dialog; the second argument also
		// passes the screen width.
		txDialog.setDialogSize((int) (size * 0.92),
				ScreenUtil.getScreenWidth(activity));
		txDialog.setMyContentView(layout);
		txDialog.show();

	}

	private void initView(LinearLayout layout) {
		buttonOk = (Button) layout.findViewById(R.id.ok);
	}

	/**
	 * Closes the dialog but keeps the reference; showTips cancels it before creating another.
	 */
	public void dismiss() {
		if (txDialog != null) {
			txDialog.dismiss();
		}
	}

	/**
	 * Clearing txDialog after cancel means a later dismiss() does nothing until showTips runs
	 * again.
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
