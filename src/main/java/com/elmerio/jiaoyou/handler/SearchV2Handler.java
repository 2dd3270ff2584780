/*
 * Turns the outcome of a search request into EventBus posts and toasts; the result arrives as an
 * AusResultDo inside the message's Bundle. The isLoadMore flag is fixed at construction. It picks
 * the page event code, 510144 for a loaded-more page and 510145 otherwise, and the arg1 of the
 * reset event 510141, which is 2 for load-more and 1 otherwise. Both failure paths post 510139 and
 * then 510141. A failed first page also overwrites the stored search options with defaults taken
 * from F.user. Message codes other than F.FAIL and F.SUCCESS are ignored.
 */
package com.elmerio.jiaoyou.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.dao.domain.SearchDo;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;

import de.greenrobot.event.EventBus;

public class SearchV2Handler extends Handler {

	/**
	 * Decides which event codes and arg1 values the handler posts, so two instances are needed for
	 * a first-page search and a load-more search.
	 */
	private boolean isLoadMore = false;
	private Context activity;

	public SearchV2Handler(Looper looper, Context activity , boolean isLoadMore) {
		super(looper);
		this.isLoadMore = isLoadMore;
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Read once before the switch so both branches share it, and the key must match the one
		// the sender put into the Bundle.
		AusResultDo aprd = (AusResultDo) msg.getData().getSerializable("key_result");

		switch (msg.what) {
		case F.FAIL:
			Message pmsg = new Message();
			pmsg.what = 510139;
			EventBus.getDefault().post(pmsg);

			// 调用失败
			if (isLoadMore) {
				Message resetMsg = new Message();
				resetMsg.what = 510141;
				resetMsg.arg1 = 2;
				EventBus.getDefault().post(resetMsg);
			} else {
				Message resetMsg = new Message();
				resetMsg.what = 510141;
				resetMsg.arg1 = 1;
				EventBus.getDefault().post(resetMsg);
			}

			// A null error message falls back to a generic retry text, so the toast never shows an
			// empty message.
			String s = null;
			if (aprd.getErrorMessage() != null) {
				s = aprd.getErrorMessage();
			} else {
				s = "请求失败，请重试";
			}
			Toast.makeText(activity, s, Toast.LENGTH_SHORT).show();
			break;
		case F.SUCCESS:
			// A SUCCESS code still counts as failure when the result is flagged as an error or
			// carries no payload.
			if (aprd.isError() || aprd.getResut() == null) {
				Toast.makeText(activity, "请求失败，请下拉重试", Toast.LENGTH_SHORT).show();
				Message dismissMsg = new Message();
				dismissMsg.what = 510139;
				EventBus.getDefault().post(dismissMsg);

				if (isLoadMore) {
					Message resetMsg = new Message();
					resetMsg.what = 510141;
					resetMsg.arg1 = 2;
					EventBus.getDefault().post(resetMsg);
				} else {
					// 重置搜索条件为默认值（异性、本地）
					SearchDo search = new SearchDo();
					// A user sex of 1 is stored as 2, and any other value, 2 included, is stored
					// as 1.
					search.setSex(F.user.getSex() == 1 ? (byte) 2 : (byte) 1);
					search.setCity(F.user.getCity());
					search.setLocate(F.user.getProvince());
					// The defaults are saved as JSON under searchOption, replacing whatever
					// options led to the failed search.
					PropertiesUtil.getInstance().setString(PropertiesUtil.SpKey.searchOption,
							JsonUtil.Object2Json(search));
					Message resetMsg = new Message();
					resetMsg.what = 510141;
					resetMsg.arg1 = 1;
					EventBus.getDefault().post(resetMsg);
				}

			} else {
				if (isLoadMore) {
					Message pageMsg = new Message();
					pageMsg.what = 510144;
					// The payload's string form is parsed as a JSON array of UserDo and posted as
					// the message object.
					pageMsg.obj = JsonUtil.Json2List(aprd.getResut().toString(), UserDo.class);
					EventBus.getDefault().post(pageMsg);

				} else {
					Message pageMsg = new Message();
					pageMsg.what = 510145;
					pageMsg.obj = JsonUtil.Json2List(aprd.getResut().toString(), UserDo.class);
					EventBus.getDefault().post(pageMsg);
				}
			}
			break;
		default:
			break;
		}
	}
}
