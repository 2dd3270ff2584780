/*
 * Shows the current user's photos from `UserPhotoDao` in a grid, adds new ones and toggles a
 * delete mode. Any grid position at or past `data.size()` starts an add. It uses the same
 * camera/gallery, crop and request-12 chain as the avatar screen, but with a free-aspect crop and
 * the `F.MAX_*` limits. A new photo is appended to `data` before its upload starts, and
 * `uploadSuccess` or `uploadFail` later keeps or drops it. `isShowDelete` is shared by the header
 * button, long press, the add cell and the back key, and each of them pushes the new state into
 * the adapter.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.adapter.PersonalPhotoCellAdpter;
import com.elmerio.jiaoyou.dao.UserPhotoDao;
import com.elmerio.jiaoyou.dao.domain.UserPhotoDo;
import com.elmerio.jiaoyou.handler.PersonalPhotoHandler;
import com.elmerio.jiaoyou.runnable.AmUserInfoRunnable;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.NewImageUtil;
import com.elmerio.jiaoyou.util.ScreenUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class PersonalPhotoActivity extends BaseActivity implements
		View.OnClickListener, TextView.OnEditorActionListener, View.OnTouchListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	public static final String KEY_ACCOUNT = "AC";

	TextView title, more;
	View back, photoNone;
	GridView photos;

	String tmpUri;
	String picturePath;

	private File captureFile;

	private Uri photoUri;
	private Uri cameraUri;

	ArrayList<UserPhotoDo> data;
	PersonalPhotoCellAdpter adapter;

	/**
	 * The adapter does not read this field, so every change must be followed by
	 * `adapter.setIsShowDelete`.
	 */
	private boolean isShowDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_personal_photo);
		setStatuebar(this, true);
		initView();
		initData();

	}

	private void initView() {

		title = (TextView) findViewById(R.id.title_name);
		more = (TextView) findViewById(R.id.more);
		more.setVisibility(View.VISIBLE);
		back = findViewById(R.id.back);
		photoNone = findViewById(R.id.photoNone);
		photos = (GridView) findViewById(R.id.photos);

		title.setText("我的相册");
		more.setText("删除");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The header label shows the action that the next tap takes: "删除" enters delete mode and
		// "取消" leaves it.
		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (isShowDelete) {
					more.setText("删除");
					isShowDelete = false;
				} else {
					more.setText("取消");
					isShowDelete = true;
				}
				adapter.setIsShowDelete(isShowDelete);
			}
		});

		// Colour 0 is fully transparent, so a pressed cell shows no selector highlight.
		photos.setSelector(new ColorDrawable(0));
	}

	private void initData() {
		UserPhotoDao userPhotoDao = new UserPhotoDao(this);
		// A null result becomes an empty list, so the adapter, `onResume` and `onItemClick` can
		// always call `size()`.
		data = (ArrayList<UserPhotoDo>) userPhotoDao
				.getUserPhotos(F.user.getUid());
		if (data == null) {
			data = new ArrayList<UserPhotoDo>();
		}
		adapter = new PersonalPhotoCellAdpter(this, data);
		photos.setAdapter(adapter);
		photos.setOnItemClickListener(this);
		photos.setOnItemLongClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every return to the screen, so the empty placeholder matches the list as it
		// was last loaded or changed.
		if (data == null || data.size() == 0) {
			photoNone.setVisibility(View.VISIBLE);
		} else {
			photoNone.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10:
			if (data != null) {
				Intent intent = NewImageUtil.getCropIntent(data.getData(),
						photoUri, false, 1, 1, 250, 250);
				startActivityForResult(intent, 12);
			} else {
				Toast.makeText(this, "找不到图片，请重试", Toast.LENGTH_SHORT).show();
			}
			break;

		case 11:
			if (resultCode != RESULT_OK) {
				break;
			}
			File temp = new File(F.USER_PIC_LOCAL + "/temp.jpg");
			Intent takepic = NewImageUtil.getCropIntent(Uri.fromFile(temp),
					photoUri, false, 1, 1, 250, 250);
			startActivityForResult(takepic, 12);

			break;
		case 12:
			if (null != captureFile && captureFile.exists()) {
				picturePath = captureFile.getAbsolutePath();
				// Bounds come from `F.MAX_WIDTH` and `F.MAX_HEIGHT` scaled by screen density, with
				// `F.MAX_SIZE_KB` as the size limit.
				Bitmap bitmap = NewImageUtil.zipImage(picturePath, F.MAX_WIDTH
						* ScreenUtil.getScreenDensity(this), F.MAX_HEIGHT
						* ScreenUtil.getScreenDensity(this), F.MAX_SIZE_KB);
				if (bitmap != null) {
					showLoadingDialog("照片上传中...");
					NewImageUtil.saveJPEG(bitmap, picturePath);
					UserPhotoDo userPhoto = new UserPhotoDo();
					userPhoto.setUid(F.user.getUid());
					userPhoto.setPhotoLocal(picturePath);
					userPhoto.setCtime(System.currentTimeMillis());
					// The photo is appended before the upload finishes; `uploadFail` counts on it
					// still being the last element.
					this.data.add(userPhoto);
					ThreadUtil.execute(new AmUserInfoRunnable(null, null,
							Arrays.asList(userPhoto),
							new PersonalPhotoHandler(Looper.myLooper(), this)));
				} else {
					Toast.makeText(this, "上传失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}

			break;

		}
	}

	/**
	 * The grid is refreshed only here, so a photo appended in request 12 appears only after a
	 * successful upload.
	 */
	public void uploadSuccess() {
		adapter.notifyDataSetChanged();
	}

	/**
	 * Undoes the optimistic append from request 12 by removing the last element.
	 */
	public void uploadFail() {
		data.remove(data.size() - 1);
	}

	/**
	 * After removing the photo, the stored list is rebuilt from what remains: clear, then re-add
	 * all. An empty list just clears it.
	 */
	public void deleteSuccess(UserPhotoDo photo) {
		UserPhotoDao userPhotoDao = new UserPhotoDao(F.APPLICATION);
		data.remove(photo);
		adapter.notifyDataSetChanged();
		if (null != data && data.size() > 0) {
			userPhotoDao.clear();
			userPhotoDao.addUserPhotos(data);
		} else if (data.size() == 0) {
			userPhotoDao.clear();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("register", "restart");

	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("register", "stop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("register", "pause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("register", "destory");
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

		Log.d("register", "key:" + actionId + "/"
				+ JsonUtil.Object2Json(event));
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		v.getId();
		return false;
	}

	@Override
	public void receiveMessage(Object obj) {

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		// With 3 photos, positions 0 to 2 open `PhotoFlowActivity` at that index with the whole
		// list, and position 3 starts an add.
		if (arg2 < data.size()) {
			Intent intent = new Intent(PersonalPhotoActivity.this,
					PhotoFlowActivity.class);
			intent.putExtra("KD", data);
			intent.putExtra("KP", arg2);
			startActivity(intent);
		} else {

			// A fresh file per add, so the request-12 check looks at this attempt's crop output.
			captureFile = NewImageUtil.getCaptureTempFile();
			photoUri = Uri.fromFile(captureFile);
			cameraUri = Uri.fromFile(captureFile);

			// Leaves delete mode before adding, without changing the header label.
			if (isShowDelete) {
				isShowDelete = false;
				adapter.setIsShowDelete(isShowDelete);
			}

			showConfirmDialog(null, "上传照片", "拍照", "相册",
					true, new View.OnClickListener() {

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
		}

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {

		// A long press toggles delete mode, and returning true keeps a click from following it.
		if (isShowDelete) {
			isShowDelete = false;
		} else {
			isShowDelete = true;
		}
		adapter.setIsShowDelete(isShowDelete);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("MainActivity", "keydown:" + keyCode);
		switch (keyCode) {
		// Back first leaves delete mode and resets the label; only a second press closes the
		// screen.
		case KeyEvent.KEYCODE_BACK:
			if (isShowDelete) {
				isShowDelete = false;
				more.setText("删除");
				adapter.setIsShowDelete(isShowDelete);
			} else {
				finish();
			}
			return true;
		}
		return false;
	}

}
