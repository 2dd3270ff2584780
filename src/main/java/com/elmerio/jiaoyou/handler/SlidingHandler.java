/*
 * Delivers lists of users to a SlidingActivity, reading the AusResultDo under "KR". REFRESH hands
 * a parsed list to refresh, and LOAD hands one to nextPage. An error result or missing payload
 * shows a toast with the error message, or a load-complete text when the message is blank. Only
 * the LOAD path checks isFinishing before showing that toast.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elmerio.jiaoyou.activity.slidingcard.SlidingActivity;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.StringUtil;

import java.util.List;

public class SlidingHandler extends Handler {

	public static final int REFRESH = 1;
	public static final int LOAD = 2;
	private SlidingActivity activity;

	public SlidingHandler(Looper looper, SlidingActivity activity) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		AusResultDo aprd;
		switch (msg.what) {
		case REFRESH:
			// This handler's key is "KR", unlike the other handlers, so the sender must use the
			// same key.
			aprd = (AusResultDo) msg.getData().getSerializable("KR");
			if (!aprd.isError() && aprd.getResut() != null) {
				List<UserDo> list = JsonUtil.Json2List(aprd.getResut()
						.toString(), UserDo.class);
				activity.refresh(list);
			} else {
				// A blank error message with no payload is reported as a finished load rather than
				// as a failure.
				activity.showToast(activity, StringUtil.isBlank(aprd.getErrorMessage())
						? "加载完成" : aprd.getErrorMessage());

			}
			break;
		case LOAD:
			aprd = (AusResultDo) msg.getData().getSerializable("KR");
			if (!aprd.isError() && aprd.getResut() != null) {
				List<UserDo> list = JsonUtil.Json2List(aprd.getResut()
						.toString(), UserDo.class);
				activity.nextPage(list);
			} else {
				if (!activity.isFinishing()) {
					activity.showToast(activity, StringUtil.isBlank(aprd.getErrorMessage())
							? "加载完成" : aprd.getErrorMessage());
				}
			}
			break;
		}
	}
}
