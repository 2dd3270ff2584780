/*
 * Lets the user pick or shoot a new avatar, crop it square, shrink it and upload it. A tap on the
 * avatar makes a fresh capture file, then offers camera (request 11) or gallery (request 10). Both
 * paths start a 1:1, 250×250 crop whose output goes to that file (request 12). The request-12
 * result compresses the file in place, shows it and fills `user` and `picturePath`. The button
 * then uploads on a worker thread through `AmUserInfoRunnable`, and `PerfectfaceHandler`, bound to
 * this thread's looper, carries the outcome back.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.CirclImageView;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.handler.PerfectfaceHandler;
import com.elmerio.jiaoyou.runnable.AmUserInfoRunnable;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.NewImageUtil;
import com.elmerio.jiaoyou.util.ScreenUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.io.File;

public class PerfectFaceActivity extends BaseActivity implements View.OnClickListener {
	CirclImageView face;
	ImageView bigface;
	TextView tv;

	TextView title;
	ImageView back;

	/**
	 * Set only when a request-12 result yields a compressed bitmap, and cleared after a successful
	 * upload; null means there is nothing to upload.
	 */
	String picturePath;

	private Uri photoUri;
	private Uri cameraUri;

	/**
	 * Chosen fresh on every avatar tap so the crop output and the request-12 check use the same
	 * file.
	 */
	private File captureFile;

	/**
	 * Built together with `picturePath` in request 12, so it is non-null whenever the button
	 * starts an upload.
	 */
	UserDo user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aus_perfect_face);
		setStatuebar(this, true);

		face = (CirclImageView) findViewById(R.id.face);
		bigface = (ImageView) findViewById(R.id.big_face);
		tv = (TextView) findViewById(R.id.tv);
		face.setOnClickListener(this);
		bigface.setOnClickListener(this);
		findViewById(R.id.btn).setOnClickListener(this);

		tv();

		title = (TextView) findViewById(R.id.title_name);
		title.setText("上传头像");

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
	}

	/**
	 * Colours characters 15 to 19, the last five of the text, red on yellow; the end index 20 is
	 * exclusive and equals the text length.
	 */
	private void tv() {
		tv.setText("他们都上传了头像，有头像就会有更多关注！");
		Spannable span = new SpannableString(tv.getText());
		span.setSpan(new ForegroundColorSpan(Color.RED), 15, 20,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new BackgroundColorSpan(Color.YELLOW), 15, 20,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(span);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10:
			if (data != null) {
				Intent intent = NewImageUtil.getCropIntent(data.getData(),
						photoUri, true, 1, 1, 250, 250);
				startActivityForResult(intent, 12);
			} else {
				Toast.makeText(this, "找不到图片，请重试", Toast.LENGTH_SHORT).show();
			}
			break;

		// Camera results carry no data because the photo was written to `temp.jpg` under
		// `F.USER_PIC_LOCAL`, so the crop reads that file directly.
		case 11:
			File temp = new File(F.USER_PIC_LOCAL + "/temp.jpg");
			Intent takepic = NewImageUtil.getCropIntent(Uri.fromFile(temp),
					photoUri, true, 1, 1, 250, 250);
			startActivityForResult(takepic, 12);
			break;
		case 12:
			if (null != captureFile && captureFile.exists()) {
				picturePath = captureFile.getAbsolutePath();
				// The bound scales with screen density; at density 3 both sides are 130 × 3 = 390.
				Bitmap bitmap = NewImageUtil.zipImage(picturePath,
						130 * ScreenUtil.getScreenDensity(this),
						130 * ScreenUtil.getScreenDensity(this), 20);
				if (null != bitmap) {
					// Writes the compressed bitmap over the cropped file, so the upload sends the
					// smaller image.
					NewImageUtil.saveJPEG(bitmap, picturePath);

					face.setImageBitmap(bitmap);
					face.setVisibility(View.VISIBLE);
					bigface.setVisibility(View.GONE);
					user = new UserDo();
					user.setUid(F.user.getUid());

					user.setFaceLocal(picturePath);
				}
			}
			break;
		}
	}

	public void updateFaceSuccess() {

		dismissLoadingDialog();
		showToast(this, "上传成功！审核中");
		face.setImageBitmap(ImageUtil.getBitmap(picturePath));

		F.user.setFaceLocal(picturePath);
		// Clearing the path makes the button show its prompt again instead of re-uploading.
		picturePath = null;
		// The 1000 ms delay keeps the success toast on screen before the activity closes.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 1000);

	}

	public void updateFaceFail() {
		dismissDialog();
		showToast(this, "上传失败");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissToast();
	}

	@Override
	public void receiveMessage(Object obj) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.face:
		case R.id.big_face:
			captureFile = NewImageUtil.getCaptureTempFile();
			photoUri = Uri.fromFile(captureFile);
			cameraUri = Uri.fromFile(captureFile);

			showConfirmDialog(null, "上传头像", "拍照",
					"相册", true, new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							switch (arg0.getId()) {

							case R.id.ok:
								Intent goCam = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);

								goCam.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(
												F.USER_PIC_LOCAL, "temp.jpg")));
								startActivityForResult(goCam, 11);
								dismissDialog();
								break;
							case R.id.cancle:
								Intent goPic = new Intent(
										Intent.ACTION_PICK, null);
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
		case R.id.btn:

			// Without a picked image the button only shows a prompt.
			if (null != picturePath) {
				ThreadUtil
						.execute(new AmUserInfoRunnable(user, null, null,
								new PerfectfaceHandler(Looper.myLooper(), this)));
			} else {
				Toast.makeText(PerfectFaceActivity.this,
						"点击添加照片显示自己的魅力吧~~", 0).show();
			}
			break;

		}
	}
}
