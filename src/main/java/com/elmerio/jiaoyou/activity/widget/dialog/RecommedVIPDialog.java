/*
 * Shows an offer dialog with three tap targets, each of which opens one purchase screen (VIP,
 * monthly service or SVIP) and then dismisses the dialog. showDialog inflates a new layout, binds
 * the targets in initView and attaches one shared listener, which picks the screen from the
 * clicked view's id.
 */
package com.elmerio.jiaoyou.activity.widget.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.BuyMonthActivity;
import com.elmerio.jiaoyou.activity.BuySvipActivity;
import com.elmerio.jiaoyou.activity.BuyVipActivity;
import com.elmerio.jiaoyou.util.ScreenUtil;

public class RecommedVIPDialog {
	private Activity activity;
	private TxDialog dialog;
	private int size;
	private TextView dialog_baoyue;
	private TextView dialog_svip;
	private LinearLayout layout_main_oclick;

	public RecommedVIPDialog(Activity activity) {
		this.activity = activity;
		size = ScreenUtil.getScreenWidth(activity);
	}

	public void showDialog() {
		// Replaces any dialog still open from an earlier call.
		if (dialog != null) {
			dialog.cancel();
			dialog = null;
		}
		LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_recommend, null);
		initView(layout);

		dialog_baoyue.setOnClickListener(mainViewOnclick);
		layout_main_oclick.setOnClickListener(mainViewOnclick);
		dialog_svip.setOnClickListener(mainViewOnclick);
		
		dialog = new TxDialog(activity, R.style.dialog);
		// The width is 92% of the screen width.
		dialog.setDialogSize((int) (size * 0.92), ScreenUtil.getScreenWidth(activity));
		dialog.setMyContentView(layout);
		dialog.show();
	}
	/**
	 * Routes by view id, so a view without one of the three ids falls to default and does nothing;
	 * the Intent field is overwritten on every click.
	 */
	private View.OnClickListener mainViewOnclick = new View.OnClickListener() {
		Intent intent ;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.layout_main_oclick://购买vip
				intent=new Intent(activity,BuyVipActivity.class);
				activity.startActivity(intent);
				// The purchase screen is started before the dialog is dismissed; dismiss keeps the
				// reference, so the next showDialog cancels it again.
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case R.id.dialog_baoyue://包月服务
				intent=new Intent(activity,BuyMonthActivity.class);
				activity.startActivity(intent);
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case R.id.dialog_svip://购买svip
				intent=new Intent(activity,BuySvipActivity.class);
				activity.startActivity(intent);
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	private void initView(LinearLayout layout) {
		dialog_baoyue = (TextView) layout.findViewById(R.id.dialog_baoyue);
		dialog_svip = (TextView) layout.findViewById(R.id.dialog_svip);
		layout_main_oclick = (LinearLayout) layout.findViewById(R.id.layout_main_oclick);
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
