/*
 * Applies paged user-list results to VipClubdActivity. REFRESH carries pull-to-refresh replies and
 * LOAD carries next-page replies; both hold an AusResultDo under "KR". A good payload is parsed as
 * a JSON list of UserDo and passed to refresh or nextPage. A failed or empty reply calls resetList
 * with the same code and may show a toast.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.elmerio.jiaoyou.activity.VipClubdActivity;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.StringUtil;

public class RecommendHandler extends Handler {
	private VipClubdActivity activity;
	/**
	 * REFRESH and LOAD double as the argument to resetList, telling the activity which list action
	 * ended.
	 */
	public static final int REFRESH=1;
	public static final int LOAD=2;

	public RecommendHandler(Looper loop, VipClubdActivity activity) {
		super(loop);
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case REFRESH:
			//下拉刷新返回结果
			AusResultDo refreshAprd = (AusResultDo) msg.getData().getSerializable("KR");
			// An error flag and a null payload both count as no data. The list state is reset for
			// the refresh action either way.
			if (refreshAprd.isError() || refreshAprd.getResut() == null) {
				activity.resetList(REFRESH);
				// The toast is skipped once the activity is finishing. Its text falls back to a
				// loading-done message when the error text is blank.
				if(!activity.isFinishing()){
					activity.showToast(activity,StringUtil.isBlank(refreshAprd.getErrorMessage()) ? "加载完成":refreshAprd.getErrorMessage());
				}
			} else {
				activity.refresh(
						JsonUtil.Json2List(refreshAprd.getResut().toString(), UserDo.class));
			}
			break;
			case LOAD:
				AusResultDo loadAprd = (AusResultDo) msg.getData().getSerializable("KR");
			// Same rule as the refresh case, but the reset uses LOAD so the next-page state is the
			// one cleared.
			if (loadAprd.isError() || loadAprd.getResut() == null) {
				activity.resetList(LOAD);
				if(!activity.isFinishing()){
					activity.showToast(activity,StringUtil.isBlank(loadAprd.getErrorMessage()) ? "加载完成":loadAprd.getErrorMessage());
				}
			} else {
				activity.nextPage(
						JsonUtil.Json2List(loadAprd.getResut().toString(), UserDo.class));
			}
			break;
		}
	}
}
