/*
 * builder() inflates dlg_alert and creates the Dialog, so it must run before any setter, since
 * every setter touches the views it finds. Setters only change those views and two flags. show()
 * reads the flags to decide which buttons stay, sizes the window and displays it.
 */
package com.elmerio.jiaoyou.activity.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.util.ScreenUtil;

/**
 * 标题、内容和一到两个按钮的提示框：new AlertDialog(ctx).builder().setTitle(..).setMsg(..)
 * .setNegativeButton(..).setPositiveButton(..).show()。按钮点击先关闭弹窗再回调；
 * 一个按钮都没设时显示一个关闭用的“确定”。
 */
public class AlertDialog {

	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private TextView txt_msg;
	private Button btn_neg;
	private Button btn_pos;
	private boolean showPosBtn = false;
	private boolean showNegBtn = false;

	public AlertDialog(Context context) {
		this.context = context;
	}

	public AlertDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.dlg_alert, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		// Default action of the positive button is to close only; setPositiveButton replaces it.
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		return this;
	}

	public AlertDialog setTitle(String title) {
		txt_title.setVisibility(View.VISIBLE);
		// An empty title still shows the title view, with the layout's own text.
		if (!"".equals(title)) {
			txt_title.setText(title);
		}
		return this;
	}

	public AlertDialog setMsg(String msg) {
		txt_msg.setVisibility(View.VISIBLE);
		txt_msg.setText(msg);
		return this;
	}

	public AlertDialog setMsgCenter() {
		txt_msg.setGravity(Gravity.CENTER);
		return this;
	}

	public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
		showPosBtn = true;
		setButton(dialog, btn_pos, text, listener);
		return this;
	}

	public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
		showNegBtn = true;
		// This is the only place the negative button is made visible; the positive one is hidden
		// only in show.
		btn_neg.setVisibility(View.VISIBLE);
		setButton(dialog, btn_neg, text, listener);
		return this;
	}

	/** An empty text keeps the layout's label (确定 / 取消); a click closes the dialog, then calls back. */
	static void setButton(final Dialog dialog, Button button, String text, final View.OnClickListener listener) {
		if (!"".equals(text)) {
			button.setText(text);
		}
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(v);
			}
		});
	}

	public void show() {
		// The positive button stays when it was set, or when nothing was set, acting as a close
		// button. It is hidden only when just the negative button was set.
		if (showNegBtn && !showPosBtn) {
			btn_pos.setVisibility(View.GONE);
		}
		// Width is 85% of the screen, so a 1080px-wide screen gives 918px; the height wraps the
		// content.
		dialog.getWindow().setLayout((int) (ScreenUtil.getScreenWidth(context) * 0.85),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
}
