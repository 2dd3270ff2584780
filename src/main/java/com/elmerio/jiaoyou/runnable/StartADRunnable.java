/*
 * Fetches the start-screen advert for a given weight and keeps the first one as JSON under
 * SpKey.Start_AD in preferences, or an empty string when there is none. downloadLogo is a separate
 * helper that downloads an image on another thread and stores its local path.
 */
package com.elmerio.jiaoyou.runnable;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.service.ADService;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.HttpUtil;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil.SpKey;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.util.List;

public class StartADRunnable implements Runnable {

	int weight;

	public StartADRunnable(int weight) {
		this.weight = weight;
	}

	@Override
	public void run() {

		AusResultDo aprd = ADService.getInstance().getStartAD(weight);
		// Writing an empty string replaces any advert saved by an earlier run.
		if (aprd.isError() || aprd.getResut() == null) {
			PropertiesUtil.getInstance().setString(SpKey.Start_AD, "");
		} else {
			List<AdvertsDo> ads = JsonUtil.Json2List(aprd.getResut().toString(), AdvertsDo.class);
			if (ads.size() == 0) {
				PropertiesUtil.getInstance().setString(SpKey.Start_AD, "");
			} else {
				PropertiesUtil.getInstance().setString(SpKey.Start_AD, JsonUtil.Object2Json(ads.get(0)));
			}
		}

	}

	public void downloadLogo(final String url) {
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				String local = HttpUtil.downloadBinaryWithDir(url, F.USER_PHOTO_LOCAL);
				// A failed download leaves the saved logo path unchanged.
				if (local != null) {
					PropertiesUtil.getInstance().setString(SpKey.Start_Special_Logo, local);
				}
			}
		});
	}

}
