/*
 * Builds a new post made of required text plus one required photo and submits it on a background
 * thread through LoveTreeDoPostRunnable. The photo uses the same request chain as the other
 * screens: gallery 10 or camera 11, then crop 12. After the crop, the image is compressed by
 * zipImage to density-scaled size limits and F.MAX_SIZE_KB, and the preview replaces the add
 * button. One LoveTreeDoPostHandle is created on the main looper in initView and passed to each
 * submission. doPostResult and showMessage are the public outcome callbacks: they finish the
 * screen or report the failure.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.AlertDialog;
import com.elmerio.jiaoyou.handler.LoveTreeDoPostHandle;
import com.elmerio.jiaoyou.runnable.LoveTreeDoPostRunnable;
import com.elmerio.jiaoyou.util.DialogUtil;
import com.elmerio.jiaoyou.util.NetworkUtil;
import com.elmerio.jiaoyou.util.NewImageUtil;
import com.elmerio.jiaoyou.util.ScreenUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.io.File;

/**
 * 新建爱情树帖子界面逻辑
 */
public class PostEditActivity extends BaseActivity implements OnClickListener {
	private EditText content;
	private ImageView addImageView;
	private ImageView showImageView;
	ImageView back;
	TextView title;
	TextView option;
	String picturePath;

	private Uri photoUri, cameraUri;
	private File tempFile;
	private LoveTreeDoPostHandle handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_edit);
		setStatuebar(this, true);
		initView();
	}

	private void initView() {
		content = (EditText) findViewById(R.id.content);
		addImageView = (ImageView) findViewById(R.id.add_photo);
		showImageView = (ImageView) findViewById(R.id.show_image);
		option = (TextView) findViewById(R.id.more);
		option.setVisibility(View.VISIBLE);
		// Created in initView, which runs from onCreate on the main thread, so Looper.myLooper()
		// is the UI looper.
		handler = new LoveTreeDoPostHandle(Looper.myLooper(), this);
		option.setText("提交");
		addImageView.setOnClickListener(this);
		option.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title_name);
		title.setText("发表");
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		showImageView.setOnClickListener(this);
	}

	@Override
	public void receiveMessage(Object msg) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.add_photo:
		// Tapping the preview reopens the same choice, and a new crop result replaces the current
		// picture.
		case R.id.show_image:
			tempFile = NewImageUtil.getCaptureTempFile();
			photoUri = Uri.fromFile(tempFile);
			cameraUri = Uri.fromFile(tempFile);
			showConfirmDialog(null, "上传照片", "拍照", "相册", true,
					new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							switch (arg0.getId()) {
							case R.id.ok:
								Intent goCam = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								goCam.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(F.USER_PIC_LOCAL,
												"temp.jpg")));
								startActivityForResult(goCam, 11);
								dismissDialog();
								break;
							case R.id.cancle:
								Intent goPic = new Intent(Intent.ACTION_PICK,
										null);
								goPic.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								startActivityForResult(goPic, 10);
								dismissDialog();
								break;
							default:
								break;

							}
						}
					});
			break;
		case R.id.more:
			doPost();
			break;
		}
	}

	/**
	 * 提交发帖
	 */
	private void doPost() {
		// Checks run in this order: network first, then non-blank text, then a picture path. The
		// first failing check shows its message and stops.
		String contentString = content.getText().toString();
		NetworkUtil.NetState netState = NetworkUtil.CheckNetworkState(this);
		if (netState == NetworkUtil.NetState.NONE) {
			DialogUtil.newAlertDialog(this,
					"网络连接异常,请确认您已经连入互联网");
			return;
		}
		// 发帖内容不能为空
		if (contentString.trim().equals("")) {
			Toast.makeText(this, "发帖内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}

		// 图片不能为空
		if (picturePath == null) {
			Toast.makeText(this, "图片不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// A path that is empty or only spaces is rejected silently, with no toast.
		if (picturePath == null || picturePath.trim().equals("")) {
			return;
		}
		// Shown before the runnable starts; doPostResult dismisses it on both outcomes.
		showClipLoadingDialog("提交审核中...");
		ThreadUtil.execute(new LoveTreeDoPostRunnable(contentString,
				picturePath, handler));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10:
			if (data != null) {
				// 相册选择结果
				Intent intent = NewImageUtil.getCropIntent(data.getData(),
						photoUri, false, 1, 1, 250, 250);
				startActivityForResult(intent, 12);

			} else {
				Toast.makeText(PostEditActivity.this, "找不到图片，请重试",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 11:
			if (resultCode != RESULT_OK) {
				break;
			}
			// 照片返回结果
			File temp = new File(F.USER_PIC_LOCAL + "/temp.jpg");
			Intent takepic = NewImageUtil.getCropIntent(Uri.fromFile(temp),
					photoUri, false, 1, 1, 250, 250);
			startActivityForResult(takepic, 12);
			break;
		case 12:
			if (tempFile != null && tempFile.exists()) {
				// The path is stored as soon as the crop file exists, even if compression below
				// returns null and no preview appears.
				picturePath = tempFile.getAbsolutePath();
				// Both limits scale with screen density. With density 2.0, for example, the
				// allowed width and height are twice F.MAX_WIDTH and F.MAX_HEIGHT.
				Bitmap bitmap = NewImageUtil.zipImage(picturePath, F.MAX_WIDTH
						* ScreenUtil.getScreenDensity(PostEditActivity.this),
						F.MAX_HEIGHT
								* ScreenUtil.getScreenDensity(PostEditActivity.this),
						F.MAX_SIZE_KB);
				if (bitmap != null) {
					NewImageUtil.saveJPEG(bitmap, picturePath);
					showImageView.setImageBitmap(bitmap);
					// Swapping visibility leaves the preview as the only photo control, and it is
					// still clickable for a retake.
					showImageView.setVisibility(View.VISIBLE);
					addImageView.setVisibility(View.GONE);
				}
			}

			break;
		}
	}

	/**
	 * 发帖返回结果
	 * 
	 * @param isSucceed
	 */
	public void doPostResult(boolean isSucceed) {
		// Success sets result code 1 and closes the screen. Failure sets code 2, keeps the screen
		// open and pushes message 2 to the parent. getParent() must be a MainActivity here, or the
		// cast fails.
		if (isSucceed) {
			setResult(1);
			dismissLoadingDialog();
			finish();
		} else {
			setResult(2);
			dismissLoadingDialog();
			((MainActivity) this.getParent()).pushPressMessage(2);
		}

	}

	/**
	 * 重复发帖判重返回结果
	 * 
	 */
	public void showMessage() {
		// Used for a duplicate-post reply; its only button closes the screen.
		new AlertDialog(this)
				.builder()
				.setTitle("温馨提示")
				.setMsg("您已发布过征友帖，请勿重复操作")
				.setNegativeButton("确定",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								finish();
							}
						}).show();
	}

}
