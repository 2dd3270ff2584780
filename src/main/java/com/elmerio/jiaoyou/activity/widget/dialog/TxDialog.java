package com.elmerio.jiaoyou.activity.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.util.ScreenUtil;

/**
 * 自定义弹窗的基类：内容由调用方 inflate 后传入，宽度由 setDialogSize 指定，未指定时为屏宽的 92%。
 */
public class TxDialog extends Dialog {

	private int width;

	public TxDialog(Activity activity) {
		this(activity, R.style.dialog);
	}

	public TxDialog(Activity activity, int theme) {
		super(activity, theme);
	}

	public void setMyContentView(ViewGroup layout) {
		setContentView(layout);
	}

	/**
	 * Only the width is applied; the height stays wrap_content (callers pass the screen width as
	 * the second value, so it is at most an upper bound).
	 */
	public void setDialogSize(int width, int height) {
		this.width = width;
	}

	@Override
	public void show() {
		// Applied here, after setContentView, since a floating window resets its size when its
		// content is installed.
		getWindow().setLayout(width > 0 ? width : (int) (ScreenUtil.getScreenWidth(getContext()) * 0.92),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		super.show();
	}
}
