/*
 * The only child is a TextView that stays GONE until show gives it a message, so the header takes
 * no height while idle. show puts the dot to the text's left only for busy messages.
 */
package com.elmerio.jiaoyou.activity.pullrefreshListView;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ZrcListView 的下拉头：一行状态文字，忙时文字左边带一个圆点；没有状态时不占高度。
 */
public class SimpleHeader extends LinearLayout {

	private final TextView text;
	/**
	 * An 8dp oval built once and reused; setCircleColor recolors it for every later busy message.
	 */
	private final GradientDrawable circle = new GradientDrawable();

	public SimpleHeader(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		float density = getResources().getDisplayMetrics().density;
		text = new TextView(context);
		text.setTextSize(14);
		text.setTextColor(0xff999999);
		text.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
		text.setCompoundDrawablePadding((int) (6 * density));
		text.setVisibility(View.GONE);
		addView(text);
		circle.setShape(GradientDrawable.OVAL);
		circle.setSize((int) (8 * density), (int) (8 * density));
		circle.setColor(0xff999999);
	}

	public void setTextColor(int color) {
		text.setTextColor(color);
	}

	public void setCircleColor(int color) {
		circle.setColor(color);
	}

	/** message 为 null 时收起 */
	void show(String message, boolean busy) {
		if (message == null) {
			text.setVisibility(View.GONE);
			return;
		}
		text.setText(message);
		// Passing null here also clears a dot left over from an earlier busy message.
		text.setCompoundDrawablesWithIntrinsicBounds(busy ? circle : null, null, null, null);
		text.setVisibility(View.VISIBLE);
	}
}
