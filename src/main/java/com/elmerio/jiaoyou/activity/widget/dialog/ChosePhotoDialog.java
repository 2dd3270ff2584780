/*
 * A two-button ConfirmDialog without a title, where ok means camera and the other button means
 * album.
 */
package com.elmerio.jiaoyou.activity.widget.dialog;

import android.app.Activity;
import android.view.View;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.IChosePhotoActivity;

/**
 * 拍照 / 相册 二选一，选中后回调 IChosePhotoActivity。
 */
public class ChosePhotoDialog {

	private ConfirmDialog confirmDialog;
	private IChosePhotoActivity chosePhoto;

	public ChosePhotoDialog(Activity activity, IChosePhotoActivity chosePhoto) {
		this.chosePhoto = chosePhoto;
		confirmDialog = new ConfirmDialog(activity);
	}

	public void showTips() {
		// Without this, the album button would only close the dialog and would never call
		// onLocalPhoto.
		confirmDialog.IsCancle(true);
		confirmDialog.showTips(null, "上传头像", true, "拍照", "相册", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.ok) {
					chosePhoto.onTakePhoto();
				} else {
					chosePhoto.onLocalPhoto();
				}
			}
		});
	}
}
