/*
 * Closes the activity's loading dialog for every message. On REFRESH it reads a UserVipDo under
 * "rst", logs it as JSON and passes its coin and VIP values to the activity if that activity is a
 * BuyCoinActivity, Tab4MeActivity or TGMeActivity. NOT_REFRESH, and any other code, only closes
 * the dialog.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.BuyCoinActivity;
import com.elmerio.jiaoyou.activity.TGMeActivity;
import com.elmerio.jiaoyou.activity.Tab4MeActivity;
import com.elmerio.jiaoyou.dao.domain.UserVipDo;
import com.elmerio.jiaoyou.util.JsonUtil;

public class VipInfoHandler extends Handler {

	public static final int REFRESH = 1;
	public static final int NOT_REFRESH = -1;
	private BaseActivity activity;

	public VipInfoHandler(Looper looper, BaseActivity activity) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Runs before the switch, so NOT_REFRESH and unmatched codes still clear the dialog.
		activity.dismissLoadingDialog();
		switch (msg.what) {
		case REFRESH:
			UserVipDo uv = (UserVipDo) msg.getData().getSerializable("rst");
			// The object is turned into JSON only for the debug log; the refresh calls below use
			// its getters directly.
			Log.d("REFRESH&Coin:", JsonUtil.Object2Json(uv));
			// The buy-coin screen needs only coins, while the me tabs need both VIP and coins;
			// other activities get nothing.
			if (activity instanceof BuyCoinActivity) {
				BuyCoinActivity b = (BuyCoinActivity) activity;
				b.refreshCoin(uv.getCoin());
			} else if (activity instanceof Tab4MeActivity) {
				Tab4MeActivity b = (Tab4MeActivity) activity;
				b.refreshVipInfo(uv.getVip(), uv.getCoin());
			} else if (activity instanceof TGMeActivity) {
				((TGMeActivity) activity).refreshVipInfo(uv.getVip(), uv.getCoin());
			}
			break;
		case NOT_REFRESH:
			break;
		}
	}
}
