package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.domain.UserWrap;
import com.elmerio.jiaoyou.handler.AutoLoginHandler;
import com.elmerio.jiaoyou.manager.UserManager;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.UserService;
import com.elmerio.jiaoyou.socket.SocketManager;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.StringUtil;

/**
 * Refreshes the session of the stored user: UserManager stores what the server reports as changed
 * (profile, wants, photos); here the skey and the socket address are taken and the socket connects.
 * With a handler and a local face path, the handler then gets what=5 to upload that face.
 */
public class AutoLoginRunnable implements Runnable {

	private UserDo user;
	private Handler handler;
	private String localFace;

	public AutoLoginRunnable(UserDo user, AutoLoginHandler handler, String localFace) {
		this.user = user;
		this.handler = handler;
		this.localFace = localFace;
	}

	@Override
	public void run() {
		Log.d("AutoLoginRunnable", "currentThread:" + Thread.currentThread().getName());
		// Not signed in: nothing to refresh.
		if (user == null || user.getUid() == null || StringUtil.isBlank(user.getSkey())) {
			return;
		}
		AusResultDo rst = UserService.getInstance().autoLogin(user.getUid(), user.getSkey(), toLong(user.getUserSync()),
				toLong(user.getWantSync()), toLong(user.getPhotoSync()));
		if (!rst.isError() && rst.getResut() != null) {
			UserWrap wrap = JsonUtil.Json2T(rst.getResut().toString(), UserWrap.class);
			if (wrap != null) {
				UserManager.getInstance().syncUserAndCache(wrap, F.APPLICATION);
				// UserManager keeps neither the skey nor the socket address
				if (StringUtil.isNotBlank(wrap.getSkey())) {
					UserDo update = new UserDo();
					update.setUid(user.getUid());
					update.setSkey(wrap.getSkey());
					UserDao dao = new UserDao(F.APPLICATION);
					dao.updateUser(update);
					UserDo saved = dao.getUser();
					if (saved != null) {
						F.user = saved;
					}
				}
				if (StringUtil.isNotBlank(wrap.getIp())) {
					F.SOCKET_IP = wrap.getIp();
					F.SOCKET_PORT = wrap.getPort();
				}
			}
		}
		// The socket connects by itself once the user and the address are known.
		SocketManager.getInstance();

		if (handler != null && StringUtil.isNotBlank(localFace)) {
			Message message = new Message();
			message.what = F.AUTO_LOGIN_HANDLER;
			Bundle bundle = new Bundle();
			bundle.putString(AutoLoginHandler.URL, localFace);
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	private static long toLong(Integer n) {
		return n == null ? 0 : n;
	}
}
