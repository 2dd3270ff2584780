/*
 * Turns a match-percentage reply into a greeting on MainActivity. On SUCCESS the AusResultDo under
 * "KR" must hold a numeric result. That result and the user id under "ST" are passed to sendhello.
 * FAIL and any other code only close the loading dialog.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.activity.MainActivity;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.StringUtil;

public class SaysnsHandler extends Handler {
	private MainActivity activity;
	public static final int SUCCESS=1;
	public static final int FAIL=0;
	public SaysnsHandler(Looper loop, MainActivity activity) {
		super(loop);
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Dismissal comes first, so every message, including FAIL, clears the dialog.
		activity.dismissLoadingDialog();
		switch (msg.what) {
		case SUCCESS:
			AusResultDo aprd = (AusResultDo) msg.getData().getSerializable("KR");
			// A non-numeric result ends handling silently; no greeting and no toast.
			if(StringUtil.isNumeric(aprd.getResut())){
				// For example, a result of "85" gives percent 85, which sendhello receives
				// together with the id read next.
				int percent=Integer.valueOf(aprd.getResut().toString());
				int fuid=msg.getData().getInt("ST");
				Log.d("SaysnsHandler", "percent="+percent);
				Log.d("SaysnsHandler", "tuid="+fuid);
				activity.sendhello(fuid,percent);
			}
			break;
		case FAIL:
			break;
		}
	}
}
