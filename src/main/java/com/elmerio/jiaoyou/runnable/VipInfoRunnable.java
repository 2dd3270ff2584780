/*
 * Fetches the user's VIP level and coin balance and, only when either differs from the in-memory
 * F.user, writes the new values to the local user table and to F.user and sends what 1 with the
 * UserVipDo under "rst". A failed call, an unparsable payload or unchanged values all send -1 with
 * an empty bundle.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.domain.UserVipDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.UserService;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.NumericUtil;

public class VipInfoRunnable implements Runnable{

	public static final String RESULT = "rst";
	private Handler handler;

	public VipInfoRunnable(Handler handler){
		this.handler = handler;
	}
	@Override
	public void run() {
		Log.d("loginRunnable", "currentThread:" + Thread.currentThread().getName());
		AusResultDo aprd = UserService.getInstance().getVipInfo(F.user.getUid(), F.user.getSkey());
		Message message = new Message();
		Bundle bundle = new Bundle();
		if (aprd == null || aprd.isError()) {
			message.what = -1;
		} else {
			Log.d("vipInfoRunnable", aprd.getResut().toString());
			UserVipDo uv = JsonUtil.Json2T(aprd.getResut().toString(), UserVipDo.class);
			if(uv == null){
				message.what = -1;
			}else if(NumericUtil.equals(uv.getCoin(),F.user.getCoin()) && NumericUtil.equals(uv.getVip(), F.user.getVip())){
				message.what = -1;
			}else{
				// The update object carries only uid, vip and coin.
				UserDo update = new UserDo();
				update.setUid(F.user.getUid());
				update.setVip(uv.getVip());
				update.setCoin(uv.getCoin());
				new UserDao(F.APPLICATION).updateUser(update);
				F.user.setVip(uv.getVip());
				F.user.setCoin(uv.getCoin());
				bundle.putSerializable("rst", uv);
				message.what = 1;
			}
		}
		message.setData(bundle);
		handler.sendMessage(message);
	}

}
