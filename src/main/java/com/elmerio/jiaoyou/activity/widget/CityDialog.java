/*
 * Wraps a Dialog that holds a CityPicker, a title and two buttons, all set up through chained
 * calls. builder() must run first, because it inflates the layout and creates the dialog that
 * every other method writes to. show() then sizes the window and displays it.
 */
package com.elmerio.jiaoyou.activity.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.util.ScreenUtil;

/**
 * 选择省市区的弹窗，用法同 AlertDialog。确定按钮回调时，传入的 View 的 getTag() 是 CityPicker。
 */
public class CityDialog {

	private Context context;
	private Dialog dialog;
	private TextView txt_title;
	private CityPicker cityPicker;
	private Button btn_neg;
	private Button btn_pos;

	public CityDialog(Context context) {
		this.context = context;
	}

	public CityDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.dlg_city, null);
		txt_title = (TextView) view.findViewById(R.id.txt_title);
		cityPicker = (CityPicker) view.findViewById(R.id.city_picker);
		btn_neg = (Button) view.findViewById(R.id.btn_neg);
		btn_pos = (Button) view.findViewById(R.id.btn_pos);
		// The positive button carries the picker as its tag, which is how its click listener reads
		// the chosen codes and names.
		btn_pos.setTag(cityPicker);
		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		return this;
	}

	public CityDialog setTitle(String title) {
		txt_title.setText(title);
		return this;
	}

	public CityDialog setPositiveButton(String text, View.OnClickListener listener) {
		AlertDialog.setButton(dialog, btn_pos, text, listener);
		return this;
	}

	public CityDialog setNegativeButton(String text, View.OnClickListener listener) {
		// Only this call makes the negative button visible.
		btn_neg.setVisibility(View.VISIBLE);
		AlertDialog.setButton(dialog, btn_neg, text, listener);
		return this;
	}

	public void show() {
		// The width is 85% of the screen width, so 1080 px gives 918. The height wraps the
		// content.
		dialog.getWindow().setLayout((int) (ScreenUtil.getScreenWidth(context) * 0.85),
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}
}
