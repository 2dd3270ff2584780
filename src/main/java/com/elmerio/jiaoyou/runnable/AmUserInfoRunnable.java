/*
 * Runs its upload-then-send sequence once per run call and reports by one Message posted to the
 * given Handler from the finally block, so the receiver hears back even after an exception. One
 * uploaded flag chains the steps: the first failed upload stops later uploads and the amUser call.
 * It reads F.user for uid and skey and, on success, replaces F.user with the row read back from
 * UserDao.
 */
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
import com.elmerio.jiaoyou.dao.domain.UserPhotoDo;
import com.elmerio.jiaoyou.dao.domain.UserSyncDo;
import com.elmerio.jiaoyou.dao.domain.UserWantDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.ComService;
import com.elmerio.jiaoyou.service.UserService;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.StringUtil;

import java.util.List;

/**
 * Saves profile changes of the current user: a local face (user.faceLocal) and local photos
 * (photoLocal without photo) are uploaded first, then the changed user fields, wants and photos are
 * sent and, on success, stored locally. what=1 on success, -1 on failure; the last result is in
 * F.KEY_RESULT.
 */
public class AmUserInfoRunnable implements Runnable {

	private UserDo user;
	private UserWantDo want;
	private List<UserPhotoDo> photos;
	private Handler handler;

	public AmUserInfoRunnable(UserDo user, UserWantDo want, List<UserPhotoDo> photos, Handler handler) {
		this.user = user;
		this.want = want;
		this.photos = photos;
		this.handler = handler;
	}

	@Override
	public void run() {
		Log.d("AmUserInfoRunnable", "currentThread:" + Thread.currentThread().getName());
		Message message = new Message();
		// Starts as failure; only the success branch after amUser sets 1, so an exception or a
		// failed upload leaves -1.
		message.what = -1;
		// Null only when an exception is thrown before any call returns.
		AusResultDo rst = null;
		try {
			// Starts true so that with nothing to upload the code goes straight to amUser.
			boolean uploaded = true;
			if (user != null && StringUtil.isNotBlank(user.getFaceLocal())) {
				rst = ComService.getInstance().uploadPic(user.getFaceLocal());
				uploaded = !rst.isError();
				if (uploaded) {
					user.setFace(rst.getResut().toString());
				}
			}
			if (photos != null) {
				for (UserPhotoDo photo : photos) {
					// Once uploaded is false the rest are skipped, and photos that already have a
					// photo value are never re-uploaded. Example: three photos, the second upload
					// fails, so only the first gets its photo set and amUser is not called.
					if (uploaded && StringUtil.isNotBlank(photo.getPhotoLocal()) && StringUtil.isBlank(photo.getPhoto())) {
						rst = ComService.getInstance().uploadPic(photo.getPhotoLocal());
						uploaded = !rst.isError();
						if (uploaded) {
							photo.setPhoto(rst.getResut().toString());
						}
					}
				}
			}
			if (uploaded) {
				// Uses F.user's uid and skey; if F.user is null the NullPointerException is caught
				// below and the Handler gets -1.
				rst = UserService.getInstance().amUser(F.user.getUid(), F.user.getSkey(), user, want, photos);
				if (!rst.isError()) {
					message.what = 1;
					save(rst);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			Bundle bundle = new Bundle();
			bundle.putSerializable(F.KEY_RESULT, rst);
			message.setData(bundle);
			// The Handler processes it on its own Looper thread.
			handler.sendMessage(message);
		}
	}

	/**
	 * Stores only the parts that were passed in; each may be null and is then skipped.
	 */
	private void save(AusResultDo rst) {
		if (want != null) {
			want.setUid(F.user.getUid());
			new UserWantDao(F.APPLICATION).addUserWant(want);
		}
		if (photos != null) {
			new UserPhotoDao(F.APPLICATION).addUserPhotos(photos);
		}
		if (user != null) {
			user.setUid(F.user.getUid());
			if (rst.getResut() != null) {
				// The amUser result is parsed as JSON into a UserSyncDo; a count of 0 or below
				// leaves the user's userSync as it was.
				UserSyncDo sync = JsonUtil.Json2T(rst.getResut().toString(), UserSyncDo.class);
				if (sync != null && sync.getUserSync() > 0) {
					user.setUserSync(sync.getUserSync());
				}
			}
			UserDao dao = new UserDao(F.APPLICATION);
			dao.updateUser(user);
			// Reads the stored user back so F.user holds that row rather than the object passed
			// in; a null read keeps the old F.user.
			UserDo saved = dao.getUser();
			if (saved != null) {
				F.user = saved;
			}
		}
	}
}
