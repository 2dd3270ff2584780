/*
 * Shows a confirmation dialog with an optional title, a message and up to two buttons, built from
 * a fresh layout on every showTips call. Blank texts either keep the layout's defaults or hide the
 * view. The OK button runs the caller's listener, or falls back to one that just closes the
 * dialog.
 */
package com.elmerio.jiaoyou.activity.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.util.ScreenUtil;
import com.elmerio.jiaoyou.util.StringUtil;

public class PromptDialog {

	private TextView tip;
	private TextView content;
	private TextView buttonOk;
	private TextView buttonNo;
	private TxDialog txDialog;
	private boolean isCancle = false;

	private Activity activity;
	private int size;

	public PromptDialog(Activity activity) {
		super();
		this.activity = activity;
		size = ScreenUtil.getScreenWidth(activity);
	}

	/**
	 * 
	 * @param tipTitle			提示头 传空不显示
	 * @param tipContent		提示内容
	 * @param cancleVisible		是否显示取消按钮
	 * @param okBtnText			确定按钮文字
	 * @param cancleBtnText		取消按钮文字
	 * @param onclick			确定按钮点击事件
	 */
	public void showTips(String tipTitle, String tipContent, boolean cancleVisible, String okBtnText, String cancleBtnText,
			View.OnClickListener onclick) {
		// Any dialog left open by a previous call is cancelled first.
		if (txDialog != null) {
			txDialog.cancel();
			txDialog = null;
		}
		LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.prompt_dialog, null);
		initView(layout);

		if (StringUtil.isNotBlank(tipTitle)) {
			tip.setText(tipTitle);
		} else {
			tip.setVisibility(View.GONE);
		}

		if (StringUtil.isNotBlank(tipContent)) {
			content.setText(tipContent);
		}

		if (StringUtil.isNotBlank(okBtnText)) {
			buttonOk.setText(okBtnText);
		}
		// The cancel button is hidden if its text is blank or if cancleVisible is false; either
		// condition alone is enough.
		if (StringUtil.isNotBlank(cancleBtnText)) {
			buttonNo.setText(cancleBtnText);
		} else {
			buttonNo.setVisibility(View.GONE);
		}

		if (!cancleVisible) {
			buttonNo.setVisibility(View.GONE);
		}

		// With no listener, OK behaves like cancel and only closes the dialog; a listener supplied
		// by the caller is not followed by any close here, so closing is up to it, e.g. through
		// dismiss().
		if (onclick == null) {
			buttonOk.setOnClickListener(buttonNoOnclick);
		} else {
			buttonOk.setOnClickListener(onclick);
			
		}
		if (isCancle) {
			buttonNo.setOnClickListener(onclick);
		} else {
			buttonNo.setOnClickListener(buttonNoOnclick);
		}

		txDialog = new TxDialog(activity, R.style.dialog);
		// The width is 80% of the screen width, e.g. 1080 gives 864.
		txDialog.setDialogSize((int) (size * 0.8), ScreenUtil.getScreenWidth(activity));
		txDialog.setMyContentView(layout);
		txDialog.setCancelable(false);
		txDialog.show();
	}

	private void initView(LinearLayout layout) {
		tip = (TextView) layout.findViewById(R.id.tips);
		buttonOk = (TextView) layout.findViewById(R.id.btn_ok);
		content = (TextView) layout.findViewById(R.id.main_content);
		buttonNo = (TextView) layout.findViewById(R.id.btn_cancel);
	}

	public void dismiss() {
		if (txDialog != null) {
			txDialog.dismiss();
		}
	}

	/**
	 * Cancels the dialog and nulls txDialog, so the next showTips starts clean; dismiss() by
	 * contrast leaves the reference set.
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
