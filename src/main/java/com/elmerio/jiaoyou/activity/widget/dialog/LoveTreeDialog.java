/*
 * Shows a TxDialog whose tip, content, button label and button listener are supplied through
 * setters. The setters only store values; initView copies them into freshly inflated views when
 * showTips runs. So they must be called before showTips, and later calls do not change an open
 * dialog. The button does not close the dialog by itself, so the caller's listener should call
 * dismiss or cancel.
 */
package com.elmerio.jiaoyou.activity.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.util.ScreenUtil;

public class LoveTreeDialog {
	private Activity activity;
	private TxDialog txDialog;
	private Button buttonOk;
	private TextView tip;
	private TextView content;
	private int size;
	private View.OnClickListener buttonOkOnclick;
	private String buttonString;
	private String contentString;
	private String tipString;

	public LoveTreeDialog(Activity activity) {
		this.activity = activity;
		size = ScreenUtil.getScreenWidth(activity);

	}

	public void showTips() {
		if (txDialog != null) {
			txDialog.cancel();
			txDialog = null;
		}
		LinearLayout layout = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.lovetree_dialog, null);
		initView(layout);

		// If no listener was set, the button is given a null listener and tapping it does nothing.
		buttonOk.setOnClickListener(buttonOkOnclick);
		txDialog = new TxDialog(activity, R.style.dialog);
		txDialog.setDialogSize((int) (size * 0.92),
				ScreenUtil.getScreenWidth(activity));
		txDialog.setMyContentView(layout);
		txDialog.show();

	}

	private void initView(LinearLayout layout) {
		tip = (TextView) layout.findViewById(R.id.tip);
		buttonOk = (Button) layout.findViewById(R.id.ok);
		content = (TextView) layout.findViewById(R.id.content);
		// Stored strings are applied here, at inflation time, which is why the setters must
		// precede showTips.
		buttonOk.setText(buttonString);
		content.setText(contentString);
		tip.setText(tipString);
	}

	public void setButtonName(String name) {
		this.buttonString = name;
	}

	public void setContent(String content) {
		this.contentString = content;
	}

	public void setTip(String tip) {
		this.tipString = tip;
	}

	public void setOnclickListener(View.OnClickListener l) {
		this.buttonOkOnclick = l;
	}

	/**
	 * Closes but keeps the reference, so showTips will cancel it before building another.
	 */
	public void dismiss() {
		if (txDialog != null) {
			txDialog.dismiss();
		}
	}

	/**
	 * Also drops the reference, so afterwards dismiss and cancel do nothing until showTips creates
	 * a new dialog.
	 */
	public void cancel() {
		if (txDialog != null) {
			txDialog.cancel();
			txDialog = null;

		}
	}

}
