/*
 * Holds at most one TxDialog at a time: showTips closes any open dialog before building the next,
 * and dismiss() forgets it. isCancle is a one-shot flag that the next showTips reads and clears,
 * so it must be set before the showTips it is meant to affect.
 */
package com.elmerio.jiaoyou.activity.widget.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.util.ScreenUtil;
import com.elmerio.jiaoyou.util.StringUtil;

/**
 * 确定/取消两个按钮的确认框（布局 confirm_dialog，按钮 R.id.ok / R.id.cancle）。
 * 点击任一按钮先关闭弹窗；确定按钮再交给调用方的 listener，取消按钮只有 IsCancle(true) 时才交给它，
 * 调用方按 v.getId() 区分两个按钮。
 */
public class ConfirmDialog {

	private Activity activity;
	private TxDialog txDialog;
	private boolean isCancle = false;

	public ConfirmDialog(Activity activity) {
		this.activity = activity;
	}

	/** 下一次 showTips 的取消按钮是否也回调 listener；只对下一次有效 */
	public void IsCancle(boolean isCancle) {
		this.isCancle = isCancle;
	}

	/**
	 * @param tip			标题，传空不显示
	 * @param content		内容
	 * @param cancleVisible	是否显示取消按钮（不显示时弹窗不能用返回键关闭）
	 * @param okText		确定按钮文字，传空为“确定”
	 * @param cancleText	取消按钮文字，传空为“取消”
	 * @param onclick		按钮点击事件
	 */
	public void showTips(String tip, String content, boolean cancleVisible, String okText, String cancleText,
			final View.OnClickListener onclick) {
		// Closing the previous dialog first means a second showTips replaces the first dialog
		// rather than stacking on top of it.
		dismiss();
		LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.confirm_dialog, null);
		TextView tipView = (TextView) layout.findViewById(R.id.tip);
		TextView contentView = (TextView) layout.findViewById(R.id.content);
		TextView ok = (TextView) layout.findViewById(R.id.ok);
		TextView cancle = (TextView) layout.findViewById(R.id.cancle);

		if (StringUtil.isNotBlank(tip)) {
			tipView.setText(tip);
		} else {
			tipView.setVisibility(View.GONE);
		}
		contentView.setText(content);
		if (StringUtil.isNotBlank(okText)) {
			ok.setText(okText);
		}
		if (StringUtil.isNotBlank(cancleText)) {
			cancle.setText(cancleText);
		}
		if (!cancleVisible) {
			cancle.setVisibility(View.GONE);
		}

		// Captured for this dialog, so resetting the field does not change the buttons already
		// built.
		final boolean cancleCallsBack = isCancle;
		isCancle = false;
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing before the callback leaves txDialog null, so a listener that opens
				// another dialog through this object keeps that new dialog.
				dismiss();
				if (onclick != null) {
					onclick.onClick(v);
				}
			}
		});
		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// Unless IsCancle(true) came before this dialog was built, the cancle button only
				// closes it.
				if (cancleCallsBack && onclick != null) {
					onclick.onClick(v);
				}
			}
		});

		txDialog = new TxDialog(activity, R.style.dialog);
		// The width is 80% of the screen width. TxDialog applies only the width and wraps the
		// height.
		txDialog.setDialogSize((int) (ScreenUtil.getScreenWidth(activity) * 0.8), ScreenUtil.getScreenWidth(activity));
		txDialog.setMyContentView(layout);
		// Without a cancle button the back key cannot close the dialog either, which leaves ok as
		// the user's only way out.
		txDialog.setCancelable(cancleVisible);
		txDialog.show();
	}

	public void dismiss() {
		if (txDialog != null) {
			txDialog.dismiss();
			// Cleared so that repeated dismiss calls do nothing.
			txDialog = null;
		}
	}
}
