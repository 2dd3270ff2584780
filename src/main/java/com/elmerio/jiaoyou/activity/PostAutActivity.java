/*
 * Shows a certification screen whose title, two highlighted lines and icon are chosen by the int
 * extra "aut" (3, 4 or 5). It then lets the user take or pick one photo and uploads it at once.
 * The photo moves through a chain of results: the camera (request 11, writing to temp.jpg under
 * F.USER_PIC_LOCAL) or the gallery (request 10) hands the image to a crop activity (request 12).
 * That crop writes into tempFile. Only on request 12 is the file shrunk, saved back as JPEG,
 * previewed and sent by AutRunnable on a background thread, with an AutHandler bound to the main
 * looper.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.handler.AutHandler;
import com.elmerio.jiaoyou.runnable.AutRunnable;
import com.elmerio.jiaoyou.util.NewImageUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.io.File;

public class PostAutActivity extends BaseActivity implements OnClickListener {
	ImageView back, aut_icon, aut_add_photo;
	TextView title, aut_name, aut_tv_1, aut_tv_2;
	/**
	 * photoUri and tempFile point at the same capture temp file, which is renewed on every photo
	 * tap. The crop writes to photoUri, and request 12 reads it back through tempFile.
	 */
	private Uri photoUri, cameraUri;
	private File tempFile;
	String picturePath;
	/**
	 * Read from the "aut" extra with a default of 0, which matches no case in changeAut, so the
	 * layout's own texts stay. The value is also sent with the upload.
	 */
	int autId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_aut);
		setStatuebar(this, true);
		autId = this.getIntent().getIntExtra("aut", 0);
		initView();
		initData();
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title_name);
		aut_icon = (ImageView) findViewById(R.id.aut_icon);
		aut_add_photo = (ImageView) findViewById(R.id.aut_add_photo);
		aut_name = (TextView) findViewById(R.id.aut_name);
		aut_tv_1 = (TextView) findViewById(R.id.aut_tv_1);
		aut_tv_2 = (TextView) findViewById(R.id.aut_tv_2);
	}

	private void initData() {
		changeAut(autId);
		aut_add_photo.setOnClickListener(this);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	/**
	 * Fills all five header views for ids 3, 4 and 5; any other id leaves them untouched.
	 * Html.fromHtml turns the font tag into a red span, so only the key word and the multiplier
	 * are coloured.
	 */
	private void changeAut(int id) {
		switch (id) {
		case 3:
			title.setText("学历认证");
			aut_name.setText("学历认证");
			aut_tv_1.setText(Html
					.fromHtml("学历认证可点亮<font color='#ff4d40'>学历</font>图标"));
			aut_tv_2.setText(Html
					.fromHtml("收信率提高<font color='#ff4d40'>5</font>倍"));
			aut_icon.setImageResource(R.drawable.aut_edu);
			break;
		case 4:
			title.setText("房产认证");
			aut_name.setText("房产认证");
			aut_tv_1.setText(Html
					.fromHtml("房产认证可点亮<font color='#ff4d40'>房产</font>图标"));
			aut_tv_2.setText(Html
					.fromHtml("收信率提高<font color='#ff4d40'>10</font>倍"));
			aut_icon.setImageResource(R.drawable.aut_house);
			break;
		case 5:
			title.setText("车产认证");
			aut_name.setText("车产认证");
			aut_tv_1.setText(Html
					.fromHtml("车产认证可点亮<font color='#ff4d40'>车产</font>图标"));
			aut_tv_2.setText(Html
					.fromHtml("收信率提高<font color='#ff4d40'>10</font>倍"));
			aut_icon.setImageResource(R.drawable.aut_car);
			break;

		default:
			break;
		}

	}

	/*
	 * 获得图片后进行处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10:
			// data is null when the picker returns nothing. Otherwise the picked image becomes the
			// crop source and photoUri the crop output, and the crop reports back as request 12.
			if (data != null) {
				// 相册选择结果
				Intent intent = NewImageUtil.getCropIntent(data.getData(),
						photoUri, false, 1, 1, 250, 250);
				startActivityForResult(intent, 12);

			} else {
				Toast.makeText(PostAutActivity.this, "找不到图片，请重试",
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
			// If getSmallBitmap returns null nothing happens, no loading dialog is shown and no
			// upload starts.
			if (tempFile != null && tempFile.exists()) {
				picturePath = tempFile.getAbsolutePath();
				Bitmap bitmap = NewImageUtil.getSmallBitmap(picturePath);
				if (bitmap != null) {
					NewImageUtil.saveJPEG(bitmap, picturePath);
					aut_add_photo.setImageBitmap(bitmap);
					showClipLoadingDialog("上传中");
					// onActivityResult runs on the main thread, so Looper.myLooper() makes
					// AutHandler deliver its messages back to the UI thread.
					ThreadUtil.execute(new AutRunnable(new AutHandler(
							Looper.myLooper(), PostAutActivity.this),
							picturePath, autId));
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void receiveMessage(Object obj) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aut_add_photo:
			// A fresh temp file is made before the dialog opens, so the crop output for either
			// choice exists before any result arrives. In the dialog, "ok" means camera and
			// "cancle" means gallery.
			tempFile = NewImageUtil.getCaptureTempFile();
			photoUri = Uri.fromFile(tempFile);
			cameraUri = Uri.fromFile(tempFile);
			showConfirmDialog(null, "上传图片", "拍照", "相册", true,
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
		default:
			break;
		}
	}
	
	public void closeActivity(){
		// new Handler() binds to the calling thread's looper, so this must be called from a thread
		// with one. The isFinishing check keeps a screen the user already left with back from
		// being finished twice.
		new Handler().postDelayed(new Runnable() {
            public void run() {
            	if(!PostAutActivity.this.isFinishing()){
            		PostAutActivity.this.finish();
            	}
            }
        }, 1500);
	}

}
