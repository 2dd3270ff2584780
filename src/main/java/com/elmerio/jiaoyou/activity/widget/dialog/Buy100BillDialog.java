/*
 * Wraps a ConfirmDialog whose two buttons both reach one listener, which tells them apart by view
 * id.
 */
package com.elmerio.jiaoyou.activity.widget.dialog;

import android.view.View;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.BuyCoinActivity;
import com.elmerio.jiaoyou.activity.BuyMonthVipActivity;

/**
 * 充100送100话费活动：离开购买页时提示一次。参加即购买 101 号套餐（宿主的 gobuy100Bill），离开则关闭宿主页面。
 */
public class Buy100BillDialog {

	private BaseActivity activity;
	private ConfirmDialog confirmDialog;

	public Buy100BillDialog(BaseActivity activity) {
		this.activity = activity;
		confirmDialog = new ConfirmDialog(activity);
	}

	public void showDialog() {
		// This lets the leave button reach the listener. Without it, that button would only close
		// the dialog and the host page would stay open.
		confirmDialog.IsCancle(true);
		confirmDialog.showTips("充100元送100元话费",
				"一次性充值满100元即可参与活动，每个月累计登录12天或以上，服务期满一次性返还100元话费到您绑定的手机号上。",
				true, "立即参加", "残忍离开", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Any button other than R.id.ok finishes the host. ok calls gobuy100Bill
						// only on the two purchase hosts and does nothing on any other host.
						// Closing with the back key clicks no button, so the host stays open.
						if (v.getId() != R.id.ok) {
							activity.finish();
						} else if (activity instanceof BuyCoinActivity) {
							((BuyCoinActivity) activity).gobuy100Bill();
						} else if (activity instanceof BuyMonthVipActivity) {
							((BuyMonthVipActivity) activity).gobuy100Bill();
						}
					}
				});
	}

	public void dismiss() {
		confirmDialog.dismiss();
	}
}
