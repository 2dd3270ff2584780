package com.elmerio.jiaoyou.runnable;

import android.content.pm.PackageInfo;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.activity.MainActivity;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.service.ADService;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.JsonUtil;

import java.util.List;

/**
 * Fetches the exit advert and retries, at most twice, until it gets an advert whose package is not
 * installed.
 */
public class ExitADRunnable implements Runnable {

	static final String TAG = "SilentADRunnable";
	private MainActivity activity;

	List<PackageInfo> userPackageInfos;
	private int tries;

	public ExitADRunnable(MainActivity activity) {
		this.activity = activity;
		userPackageInfos = activity.getPackageManager().getInstalledPackages(0);
	}

	@Override
	public void run() {
		// A null channel id throws here and is ignored, so the request still goes ahead.
		try {
			if (F.CHANNEL_ID.equals("vivo")) {
				return;
			}
		} catch (NullPointerException e) {
		}
		final AusResultDo aprd = ADService.getInstance().getExitAD(F.user.getUid(), F.user.getSkey());
		if (aprd.isError() || aprd.getResut() == null) {
			return;
		} else {
			final AdvertsDo ad = JsonUtil.Json2T(aprd.getResut().toString(),
					AdvertsDo.class);
			// Calls itself again while the advert returned is installed, at most twice.
			if (!checkApp(ad) && tries++ < 2) {
				run();
			}
		}

	}

	/**
	 * Returns true when the advert's package is not in the installed list taken in the
	 * constructor.
	 */
	public Boolean checkApp(AdvertsDo advert) {
		Boolean notInstalled = true;
		for (PackageInfo packageInfo : userPackageInfos) {
			if (advert.getPackName().equals(packageInfo.packageName)) {
				notInstalled = false;
				break;
			}
		}
		return notInstalled;
	}

}
