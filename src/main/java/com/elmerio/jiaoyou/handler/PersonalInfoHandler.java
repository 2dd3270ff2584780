/*
 * Unpacks a profile reload result for PersonalInfoActivity. The sender puts an AusResultDo in the
 * Bundle under "loginResult". On success its payload is parsed as JSON into a UserWrap and handed
 * to refreshData; otherwise a toast is shown.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elmerio.jiaoyou.activity.PersonalInfoActivity;
import com.elmerio.jiaoyou.dao.domain.UserWrap;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.StringUtil;

public class PersonalInfoHandler extends Handler{
	private PersonalInfoActivity
	activity;
	/**
	 * The only what value this handler acts on; others are ignored.
	 */
	public static final int REFRESH=1;
	public PersonalInfoHandler(Looper looper, 
			PersonalInfoActivity activity) {
		super(looper);
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH:
				AusResultDo refreshAprd = (AusResultDo) msg.getData().getSerializable("loginResult");
				// An error flag and a null payload both take the toast path. The toast shows the
				// server's error text, or a fallback loading-done text when that text is blank.
				if (refreshAprd.isError() || refreshAprd.getResut() == null) {
					activity.dismissLoadingDialog();
					activity.showToast(activity,
							StringUtil.isBlank(refreshAprd.getErrorMessage()) ? "加载完成"
									: refreshAprd.getErrorMessage());
				} else {
					activity.dismissLoadingDialog();
					// The payload's toString is treated as a JSON document and mapped to UserWrap.
					activity.refreshData(
							JsonUtil.Json2T(refreshAprd.getResut().toString(), UserWrap.class));
				}
				break;
			}
	}
}
