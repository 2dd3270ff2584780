/*
 * Checks the server for an update for the given version code and reports on the thread of the
 * given Handler. An error or a null result posts a toast saying the app is already the latest
 * version. Otherwise the result is parsed into an UpdateDo, the check time is saved, and an
 * UpdateDialog is posted.
 */
package com.elmerio.jiaoyou.runnable;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.elmerio.jiaoyou.activity.widget.dialog.UpdateDialog;
import com.elmerio.jiaoyou.dao.domain.UpdateDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.ComService;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;

public class CheckUpdateRunnable implements Runnable {

	int code;
	Handler handler;
	Context activity;

	public CheckUpdateRunnable(int code, Handler handler, Context activity) {
		this.code = code;
		this.handler = handler;
		this.activity = activity;
	}

	@Override
	public void run() {

		final AusResultDo result = ComService.getInstance().checkUpdate(code);

		if (result.isError() || result.getResut() == null) {
			// Toasts and dialogs are posted to the handler rather than shown here, because this
			// code runs off the handler's thread.
			handler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(activity, "当前已是最新版本！", Toast.LENGTH_SHORT).show();
				}
			});

		} else {
			final UpdateDo update = JsonUtil.Json2T(result.getResut().toString(), UpdateDo.class);
			// The last-check time is stored only when an update is found, not on error or on an
			// empty result.
			PropertiesUtil.getInstance().setLong(PropertiesUtil.SpKey.CheckUpdate, System.currentTimeMillis());
			handler.post(new Runnable() {

				@Override
				public void run() {
					UpdateDialog dialog = new UpdateDialog(activity, handler, update);
					dialog.showDialog();
				}
			});
		}
	}
}
