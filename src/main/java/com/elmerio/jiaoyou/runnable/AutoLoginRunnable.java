package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.UserPhotoDao;
import com.elmerio.jiaoyou.dao.UserWantDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.domain.UserSyncDo;
import com.elmerio.jiaoyou.dao.domain.UserWrap;
import com.elmerio.jiaoyou.handler.AutoLoginHandler;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.UserService;
import com.elmerio.jiaoyou.socket.SocketManager;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.StringUtil;

/**
 * Refreshes the session of the stored user: stores what the server reports as changed (profile,
 * wants, photos, skey), takes the socket address and lets the socket connect. With a handler and a
 * local face path, the handler then gets what=5 to upload that face.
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
				sync(wrap);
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

	/**
	 * A sync value above 0 means that part changed on the server and comes with the result.
	 */
	private void sync(UserWrap wrap) {
		UserSyncDo sync = wrap.getUserSync();
		UserDo update = sync != null && sync.getUserSync() > 0 && wrap.getUser() != null ? wrap.getUser() : new UserDo();
		update.setUid(user.getUid());
		if (StringUtil.isNotBlank(wrap.getSkey())) {
			update.setSkey(wrap.getSkey());
		}
		if (sync != null) {
			if (sync.getUserSync() > 0) {
				update.setUserSync(sync.getUserSync());
			}
			if (sync.getUserWantSync() > 0) {
				update.setWantSync(sync.getUserWantSync());
				if (wrap.getUserWant() != null) {
					wrap.getUserWant().setUid(user.getUid());
					new UserWantDao(F.APPLICATION).updateUserWant(wrap.getUserWant());
				}
			}
			if (sync.getPhotoSync() > 0) {
				update.setPhotoSync(sync.getPhotoSync());
				new UserPhotoDao(F.APPLICATION).delOldAndinsNew(user.getUid(), wrap.getPhotos());
			}
		}
		UserDao dao = new UserDao(F.APPLICATION);
		dao.updateUser(update);
		UserDo saved = dao.getUser();
		if (saved != null) {
			F.user = saved;
		}
	}

	private static long toLong(Integer n) {
		return n == null ? 0 : n;
	}
}
