/*
 * Handles the result of a third-party registration sent from ThridRegisterActivity. On SUCCESS it
 * reads the AusResultDo under "accountInfo". A network error or an unparsable account shows an
 * alert. A valid account updates F.SOCKET_IP and F.SOCKET_PORT, finishes LoginActivity and shows a
 * dialog whose button opens MainActivity. FAIL offers to submit again through doPost.
 */
package com.elmerio.jiaoyou.handler;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.MainActivity;
import com.elmerio.jiaoyou.activity.LoginActivity;
import com.elmerio.jiaoyou.activity.ThridRegisterActivity;
import com.elmerio.jiaoyou.activity.widget.dialog.ConfirmDialog;
import com.elmerio.jiaoyou.dao.domain.AccountDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.DialogUtil;
import com.elmerio.jiaoyou.util.JsonUtil;

/**
 * 第三方注册
 */
public class ThirdRegisterHandler extends Handler {

	public static final int SUCCESS = 1;
	public static final int FAIL = 2;

	/**
	 * Passed to MainActivity as LOCALFACE, and a null value also adds the ISFIRSTFACE flag.
	 */
	private String face;

	private ThridRegisterActivity activity;

	public ThirdRegisterHandler(Looper looper, ThridRegisterActivity activity,String face) {
		super(looper);
		this.face = face ;
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case SUCCESS:// 调用成功
			Log.d("RegisterHandler", "currentThread:" + Thread.currentThread().getName());
			AusResultDo result = (AusResultDo) msg.getData().getSerializable("accountInfo");
			// The dialog is closed before any alert or confirm dialog is shown on top of the
			// activity.
			activity.dismissLoadingDialog();
			if (result.isError()) {
				DialogUtil.newAlertDialog(activity, "网络异常,请重试");
			} else {
				AccountDo account = result.getResut() == null ? null
						: JsonUtil.Json2T(result.getResut().toString(), AccountDo.class);
				// account is null when there is no payload or it does not map to AccountDo.
				if (account == null) {
					DialogUtil.newAlertDialog(activity, "响应异常,请重试");
				} else {
					// Assigned before the dialog appears, so they are already set when the button
					// starts MainActivity.
					F.SOCKET_IP = account.getIp();
					F.SOCKET_PORT = account.getPort();
					// 销毁之前的界面
					if (!BaseActivity.getActivity(LoginActivity.class).isFinishing()) {
						BaseActivity.getActivity(LoginActivity.class).finish();
					}

					new ConfirmDialog(activity).showTips(null,
							"第三方注册成功，您下次直接登录即可！" + account.getUid() + "，密码为" + account.getPassword() + "，您可在应用内查询。", false,
							"进入主页", null, new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(activity, MainActivity.class);
									intent.putExtra("ISREGISTER", true);
									// ISFIRSTFACE is added only without a face, while LOCALFACE is
									// put in either case, as null when there is none.
									if (face == null) {
										intent.putExtra("ISFIRSTFACE", true);
									}
									intent.putExtra("reg", true);
									intent.putExtra("LOCALFACE", face);
									activity.startActivity(intent);
									// Finishing the registration screen means Back from
									// MainActivity does not return to it.
									activity.finish();
								}
							});
				}
			}

			break;
		case FAIL:
			activity.dismissLoadingDialog();
			new ConfirmDialog(activity).showTips(null, "信息提交失败，请重试", false, "再次提交", null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Submits the form again, and the result comes back through the same handler's
					// SUCCESS or FAIL path.
					activity.doPost();
				}
			});
			break;
		}
	}
}
