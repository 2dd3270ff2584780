/*
 * Previews the picked image. On confirm, it re-encodes the image at a size scaled by screen
 * density, saves it as JPEG under a fresh random path and returns that path. Every other button
 * cancels.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.NewImageUtil;
import com.elmerio.jiaoyou.util.ScreenUtil;
import com.elmerio.jiaoyou.util.StringUtil;

import java.io.File;

/**
 * 确认头像照片：extra "tmpPic" 为拍照或相册选出的图片路径；确认后压缩存成新文件，
 * 以 "c_p" 返回其路径（RESULT_OK），重选则 RESULT_CANCELED
 */
public class ChosePhotoActivity extends BaseActivity implements View.OnClickListener {

	private String tmpPic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// "b_ctl"=false：不参与统一的强制退出和前后台管理
		control = getIntent().getBooleanExtra(CONTROL, true);
		// Runs after control is assigned, so the base onCreate already sees the intent's value.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_chose_photo);
		setStatuebar(this, true);

		((TextView) findViewById(R.id.title_name)).setText("确认照片");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.cancle).setOnClickListener(this);
		findViewById(R.id.ok).setOnClickListener(this);

		tmpPic = getIntent().getStringExtra("tmpPic");
		Bitmap bmp = ImageUtil.getThumbnailBitMapByMaxLength(tmpPic, 1024, 0);
		// A missing image leaves the preview blank but keeps the page open.
		if (bmp == null) {
			showToast("图片未找到");
		} else {
			((ImageView) findViewById(R.id.photo)).setImageBitmap(bmp);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			// The target side is 300 times the integer density from ScreenUtil; for example,
			// density 3 gives 900 by 900.
			int side = 300 * ScreenUtil.getScreenDensity(this);
			Bitmap bitmap = StringUtil.isBlank(tmpPic) ? null : NewImageUtil.zipImage(tmpPic, side, side, 100);
			if (bitmap == null) {
				showToast("图片未找到");
				return;
			}
			String path = StringUtil.getRandomPicUri();
			// Creates the parent folders so the JPEG write has a directory to land in.
			new File(path).getParentFile().mkdirs();
			NewImageUtil.saveJPEG(bitmap, path);
			Intent data = new Intent();
			data.putExtra("c_p", path);
			setResult(RESULT_OK, data);
			finish();
			break;
		// Back and cancel both land here and report RESULT_CANCELED with no data.
		default:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	@Override
	public void receiveMessage(Object msg) {
	}
}
