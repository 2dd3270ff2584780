/*
 * Uploads a picture and then posts a love-tree entry with the given text and the uploaded
 * picture's URL. The outcome goes to a Handler as POST with the result, or as FAIL.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.handler.LoveTreeDoPostHandle;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.ComService;
import com.elmerio.jiaoyou.service.LoveTreeService;

public class LoveTreeDoPostRunnable implements Runnable {

	public static final String KEY_RST = "KR";
	private String photo;
	private String contentString;
	private String picturePath;
	private Handler handler;

	public LoveTreeDoPostRunnable(String contentString, String picturePath,
			Handler handler) {
		this.contentString = contentString;
		this.picturePath = picturePath;
		this.handler = handler;
	}

	@Override
	public void run() {
		Log.d("LoveTreeDoPostRunnable",
				"currentThread:" + Thread.currentThread().getName());
		Log.d("LoveTree提交参数:", F.user.getUid()
				+ "   " + contentString + "  " + photo);
		Message message = new Message();
		Bundle bundle = new Bundle();
		// Defaults to FAIL, so an upload error or any exception sends FAIL with no bundle.
		message.what = LoveTreeDoPostHandle.FAIL;

		try {
			// The upload must succeed first, because its result string is passed as the picture
			// argument to addLoveTree.
			AusResultDo rst = ComService.getInstance().uploadPic(picturePath);
			if (!rst.isError()) {
				AusResultDo ret = LoveTreeService.getInstance().addLoveTree(
						F.user.getUid(), F.user.getSkey(), contentString,
						rst.getResut().toString());
				// POST means only that the upload worked. Whether addLoveTree itself failed must
				// be read from the result under KEY_RST.
				bundle.putSerializable(KEY_RST, ret);
				message.setData(bundle);
				message.what = LoveTreeDoPostHandle.POST;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// Sending in finally ensures exactly one message is delivered, even when the upload or
			// the post throws.
			handler.sendMessage(message);
		}
	}

}
