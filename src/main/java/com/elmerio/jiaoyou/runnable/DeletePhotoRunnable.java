/*
 * Deletes one of the current user's photos on the server and sends the outcome to a Handler. The
 * message's what is DeletePhotoHandler.SUCCESS or FAIL.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.dao.domain.UserPhotoDo;
import com.elmerio.jiaoyou.handler.DeletePhotoHandler;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.UserService;
import com.elmerio.jiaoyou.util.JsonUtil;

public class DeletePhotoRunnable implements Runnable {

	public static final String PHOTO = "photo";
	private UserPhotoDo photo;
	private Handler handler;

	public DeletePhotoRunnable(UserPhotoDo photo, Handler handler) {
		this.photo = photo;
		this.handler = handler;
	}

	@Override
	public void run() {
		Log.d("DeletePhotoRunnable","currentThread:"+Thread.currentThread().getName());
		Message message = new Message();
		Bundle bundle =new Bundle();
		// The session comes from F.user, so F.user must be set before this runs.
		AusResultDo rst=UserService.getInstance().deletePhoto(F.user.getUid(), F.user.getSkey(), photo.getPhoto());
		Log.d("Tag", JsonUtil.Object2Json(rst));
		if(!rst.isError()){
			message.what=DeletePhotoHandler.SUCCESS;
			// Only a success carries the photo, under PHOTO. A failure message gets an empty
			// bundle, so the handler must not expect the photo then.
			bundle.putSerializable(PHOTO, photo);
		}else{
			message.what=DeletePhotoHandler.FAIL;	
		}
		message.setData(bundle);
		handler.sendMessage(message);
	}

}
