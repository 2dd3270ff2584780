/*
 * Handles real-name verification. The user shoots or picks one photo, it is cropped, compressed
 * and previewed in image, and the submit button uploads it through PostIdCardRunnable with a
 * PostIdcardHandler on the main looper. The photo uses the same request chain as the other
 * screens: gallery 10 or camera 11 leads to crop 12, and only request 12 sets picturePath. The
 * header "more" button is hidden, so the Button with id submit is the visible way to upload.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.handler.PostIdcardHandler;
import com.elmerio.jiaoyou.runnable.PostIdCardRunnable;
import com.elmerio.jiaoyou.util.NewImageUtil;
import com.elmerio.jiaoyou.util.ScreenUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.io.File;

public class PostIdcardActivity extends BaseActivity implements OnClickListener {
	Button submit;
	ImageView image, back;
	TextView title, more;
	private Uri photoUri, cameraUri;
	private File tempFile;
	String picturePath;
	private PostIdcardHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_new_idcard);
		setStatuebar(this, true);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		title.setText("实名验证");
		more = (TextView) findViewById(R.id.more);
		more.setText("提交");
		// It stays registered as a listener, but R.id.more has no case in onClick, so a tap does
		// nothing.
		more.setVisibility(View.INVISIBLE);
		more.setOnClickListener(this);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		image = (ImageView) findViewById(R.id.image);
		image.setOnClickListener(this);
		handler = new PostIdcardHandler(Looper.myLooper(), this);
	}

	/**
	 * Type 1 opens the camera, writing to temp.jpg under F.USER_PIC_LOCAL, and type 2 opens the
	 * gallery. Any other type only renews the temp file and URIs.
	 */
	private void takePic(int type) {
		// 上传头像
		tempFile = NewImageUtil.getCaptureTempFile();
		cameraUri = Uri.fromFile(tempFile);
		photoUri = Uri.fromFile(tempFile);

		switch (type) {
		case 1:
			// 从相机拍照
			Intent goCam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			goCam.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(F.USER_PIC_LOCAL, "temp.jpg")));
			startActivityForResult(goCam, 11);
			dismissDialog();
			break;
		case 2:
			// 从相册选择
			Intent goPic = new Intent(Intent.ACTION_PICK, null);
			goPic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			startActivityForResult(goPic, 10);
			dismissDialog();
			break;

		}
	}

	@Override
	public void receiveMessage(Object obj) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image:
			// The temp file is renewed before the dialog so the later crop has a fresh output.
			// "ok" opens the camera and "cancle" opens the gallery.
			tempFile = NewImageUtil.getCaptureTempFile();
			photoUri = Uri.fromFile(tempFile);
			cameraUri = Uri.fromFile(tempFile);
			showConfirmDialog(null, "上传头像", "拍照", "相册", true,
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
							}
						}
					});
			break;
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			doPost();
			break;
		}
	}

	private void doPost() {
		// Unlike a text post, the only check is the picture path; nothing is checked about the
		// network before the loading dialog and the runnable start.
		if (picturePath == null) {
			Toast.makeText(this, "图片不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (picturePath == null || picturePath.trim().equals("")) {
			return;
		}
		showClipLoadingDialog("提交中...");
		ThreadUtil.execute(new PostIdCardRunnable(picturePath, handler));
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
				Toast.makeText(PostIdcardActivity.this, "找不到图片，请重试",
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
				// Stored before compression, so a null result from zipImage still leaves a
				// submittable path, only without a preview.
				picturePath = tempFile.getAbsolutePath();
				// Limits are F.MAX_WIDTH and F.MAX_HEIGHT times screen density, so on a
				// density-3.0 screen each is tripled, with F.MAX_SIZE_KB as the size cap.
				Bitmap bitmap = NewImageUtil.zipImage(picturePath, F.MAX_WIDTH
						* ScreenUtil.getScreenDensity(PostIdcardActivity.this),
						F.MAX_HEIGHT
								* ScreenUtil.getScreenDensity(PostIdcardActivity.this),
						F.MAX_SIZE_KB);
				if (bitmap != null) {
					// 压缩成功
					NewImageUtil.saveJPEG(bitmap, picturePath);
					image.setImageBitmap(bitmap);
				}
			}

			break;
		}
	}
}
