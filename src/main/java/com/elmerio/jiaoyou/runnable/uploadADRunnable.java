/*
 * Reports an install of the advert with the given id for the current user; the call's result is
 * ignored and no Handler is notified.
 */
package com.elmerio.jiaoyou.runnable;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.service.ADService;

public class uploadADRunnable implements Runnable {

	static final String TAG = "uploadADRunnable";
	String installADId;

	public uploadADRunnable(String installADId) {
		this.installADId = installADId;
	}

	@Override
	public void run() {

		ADService.getInstance().uploadInstall(F.user.getUid(), F.user.getSkey(), installADId);

	}

}
