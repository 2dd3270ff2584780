/*
 * Inflates a menu of five verification rows using the signed-in user in F.user, marks the verified
 * rows and routes each tap to its page. This object is the click listener for every row. txDialog
 * holds the open dialog so that onClick can close it first.
 */
package com.elmerio.jiaoyou.activity.widget.dialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.MobileVerifyActivity;
import com.elmerio.jiaoyou.activity.PostAutActivity;
import com.elmerio.jiaoyou.activity.PostIdcardActivity;
import com.elmerio.jiaoyou.util.ScreenUtil;

/**
 * 认证菜单：手机、身份证、学历、房产、车产，点一项打开对应的认证页（PostAutActivity 的 "aut" 为 3 学历、4 房产、5 车产）。
 * 已认证的项标“已认证”，规则同 MeFragment 的认证图标。
 */
public class VipIconDialog implements View.OnClickListener {

	private Activity activity;
	/**
	 * Set by showDialog, which is also where the rows get their listener, so onClick can never run
	 * before it exists.
	 */
	private TxDialog txDialog;

	/** The boolean is always false at both call sites; no use for it is visible in the tree. */
	public VipIconDialog(Activity activity, boolean unused) {
		this.activity = activity;
	}

	public void showDialog() {
		LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dlg_vip_icon, null);
		// The phone row counts as verified whenever a number is present; the other four rows use
		// the state check in isVerified.
		item(layout, R.id.v_phone, F.user.getVPhone() != null);
		item(layout, R.id.v_idcard, isVerified(F.user.getVVId()));
		item(layout, R.id.v_edu, isVerified(F.user.getVEdu()));
		item(layout, R.id.v_house, isVerified(F.user.getVHouse()));
		item(layout, R.id.v_car, isVerified(F.user.getVCar()));

		txDialog = new TxDialog(activity, R.style.dialog);
		txDialog.setDialogSize((int) (ScreenUtil.getScreenWidth(activity) * 0.8), ScreenUtil.getScreenWidth(activity));
		txDialog.setMyContentView(layout);
		txDialog.setCanceledOnTouchOutside(true);
		txDialog.show();
	}

	private static boolean isVerified(Integer state) {
		// The null check comes first, so a missing state counts as unverified instead of failing
		// on unboxing. Only state 3 counts as verified.
		return state != null && state == 3;
	}

	private void item(LinearLayout layout, int id, boolean verified) {
		TextView view = (TextView) layout.findViewById(id);
		if (verified) {
			// Appended after whatever text the layout gives the row.
			view.append("（已认证）");
		}
		view.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Closed before the page starts, whichever row was tapped.
		txDialog.dismiss();
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.v_phone:
			intent.setClass(activity, MobileVerifyActivity.class);
			break;
		case R.id.v_idcard:
			intent.setClass(activity, PostIdcardActivity.class);
			break;
		case R.id.v_edu:
			intent.setClass(activity, PostAutActivity.class).putExtra("aut", 3);
			break;
		case R.id.v_house:
			intent.setClass(activity, PostAutActivity.class).putExtra("aut", 4);
			break;
		// v_car is the only remaining row given this listener, so it takes the default branch.
		default:
			intent.setClass(activity, PostAutActivity.class).putExtra("aut", 5);
			break;
		}
		activity.startActivity(intent);
	}
}
