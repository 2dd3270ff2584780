/*
 * Runs a three-step registration wizard: a nickname panel, a sex panel and a final panel for
 * avatar, birth date and city, swapped with slide animations and tracked by index. Choices
 * accumulate in one UserDo that onClick fills and checks step by step, and the register button
 * hands it to a FastRegisterRunnable whose handler also gets the cropped avatar path, the
 * promotion checkbox state and the first install advert. The avatar comes from the camera or the
 * gallery, passes through a crop activity that writes to a temp file, and is then shrunk and saved
 * back to that file. The back button and the back key both step the wizard backwards before
 * finally finishing the activity.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.AlertDialog;
import com.elmerio.jiaoyou.activity.widget.CityDialog;
import com.elmerio.jiaoyou.activity.widget.CityPicker;
import com.elmerio.jiaoyou.activity.widget.dialog.UpdateDialog;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.advert.util.AdvertUtil;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.handler.JFLoginHandler;
import com.elmerio.jiaoyou.handler.NewFastRegisterHandler;
import com.elmerio.jiaoyou.runnable.FastRegisterRunnable;
import com.elmerio.jiaoyou.runnable.UpdateRunnable;
import com.elmerio.jiaoyou.util.NewImageUtil;
import com.elmerio.jiaoyou.util.ScreenUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;
import com.elmerio.jiaoyou.wheel.DateSelectDialog;
import com.elmerio.jiaoyou.wheel.IDialogOnClickInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * 注册界面
 * 
 */
public class TgLoginActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Holds the most recently created instance; onCreate sets it and nothing in this class clears
	 * it.
	 */
	public static TgLoginActivity instance = null;

	private LinearLayout register_1;
	private LinearLayout register_2;
	private LinearLayout register_3;

	private Animation disappear;
	private Animation appear;
	private Animation appear_right;
	private Animation disappear_left;

	/**
	 * Current wizard step, 1 to 3; onClick raises it after each step passes validation and onBack
	 * uses it to pick the panel to restore or to finish.
	 */
	private int index = 1;

	private TextView title_name;
	ImageView face;
	private TextView birth, location;
	private TextView ad_message;
    private TextView tv_xingbie;
	ImageView iv_nanxing, iv_nvxing;
	private Button btn_next_1, btn_next_2, btn_register;

	private CheckBox check_tiyan;  //推广产品  勾选框
	

	EditText et_name;

    RelativeLayout layout_birth;
	RelativeLayout layout_location;

	/**
	 * Last confirmed birth date parts, used to preset DateSelectDialog; they start at 1988, 1, 1
	 * and are replaced on each confirm.
	 */
	String dyear = "1988", dmonth = "1", dday = "1";
	/**
	 * First install advert, if any; it is passed to the registration handler and can be replaced
	 * through setAdvert.
	 */
	private AdvertsDo advert;

	String asex;

	private String agreement;
	private boolean IsAgree = true;

	// 用户相关
	UserDao userDao;
	/**
	 * Registration data built up across the wizard steps; created in initData with bright preset
	 * to 6.
	 */
	UserDo register;
	Handler loginHandler;

	// 图片
	private File captureFile;
	/**
	 * Crop output target pointing at captureFile, used by both the camera and the gallery flow.
	 */
	private Uri photoUri;
	private Uri cameraUri;
	private InputStream inputStream = null;
	String picturePath = null;
	/**
	 * Default avatar URL chosen by the sex selection and copied into register in doPost.
	 */
	String head;

	/** 是否同时体验推广产品 */
	private boolean IsCheck = true;

	// Intent
	Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance = this;
		setContentView(R.layout.tg_register);
		setStatuebar(this, true);
		// initView must run first, since initData attaches listeners to the views it looks up and
		// showAD or hideAD touch check_tiyan.
		initView();
		initData();
	}

	private void initView() {
		// disappear and appear are used by onBack, while disappear_left and appear_right are used
		// when moving forward a step.
		disappear = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_to_right);
		appear = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
		disappear_left = AnimationUtils.loadAnimation(this,
				R.anim.slide_left_out);
		appear_right = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);

		register_1 = (LinearLayout) findViewById(R.id.register_1);
		register_2 = (LinearLayout) findViewById(R.id.register_2);
		register_3 = (LinearLayout) findViewById(R.id.register_3);

		title_name = (TextView) findViewById(R.id.title_name);
		birth = (TextView) findViewById(R.id.birth);
		location = (TextView) findViewById(R.id.location);
		ad_message = (TextView) findViewById(R.id.ad_message);
		tv_xingbie = (TextView) findViewById(R.id.tv_xingbie);

		face = (ImageView) findViewById(R.id.face);
		iv_nanxing = (ImageView) findViewById(R.id.iv_nanxing);
		iv_nvxing = (ImageView) findViewById(R.id.iv_nvxing);

		btn_next_1 = (Button) findViewById(R.id.btn_next_1);
		btn_next_2 = (Button) findViewById(R.id.btn_next_2);
		btn_register = (Button) findViewById(R.id.btn_register);

		et_name = (EditText) findViewById(R.id.et_name);

		layout_birth = (RelativeLayout) findViewById(R.id.layout_birth);
		layout_location = (RelativeLayout) findViewById(R.id.layout_location);
		check_tiyan = (CheckBox) findViewById(R.id.check_tiyan);
		// Mirrors the checkbox into IsCheck, which showAD and hideAD also overwrite.
		check_tiyan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				IsCheck = arg1;
			}
		});
	}

	private void initData() {
		// 点击事件
		findViewById(R.id.back).setOnClickListener(this);
		face.setOnClickListener(this);

		btn_next_1.setOnClickListener(this);
		btn_next_2.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		iv_nanxing.setOnClickListener(this);
		iv_nvxing.setOnClickListener(this);
		layout_birth.setOnClickListener(this);
		layout_location.setOnClickListener(this);
		ad_message.setOnClickListener(this);

		ad_message.setText("《" + getResources().getString(R.string.app_name)
				+ "用户协议》");

		// Only the first install advert is used: it is reported through sendAdExport, named in the
		// checkbox label and kept for the registration handler; with no adverts the checkbox is
		// hidden and IsCheck becomes false.
		List<AdvertsDo> list = AdvertUtil.getInstance().getInstallAD();
		// 有推广产品
		if (list != null && list.size() != 0) {
			final List<AdvertsDo> showList = new ArrayList<AdvertsDo>();
			advert = list.get(0);
			showList.add(advert);
			AdvertUtil.getInstance().sendAdExport(this, showList);
			check_tiyan.setText("  同时体验" + advert.getAppName());
			showAD();
		} else {
			hideAD();
		}
		
		// Reads the agreement text once here; clicking ad_message shows this cached string in a
		// dialog.
		agreement = getString(inputStream);

		// The crop step writes into this file, and onActivityResult case 12 reads it back.
		captureFile = NewImageUtil.getCaptureTempFile();
		photoUri = Uri.fromFile(captureFile);

		register = new UserDo();
		register.setBright(6);

		loginHandler = new JFLoginHandler(Looper.myLooper(), this);

		userDao = new UserDao(this);

	}

	// 开启线程快速注册
	private void startThread() {
		// Reached from a click on the UI thread, so Looper.myLooper() binds the result handler to
		// that thread while the runnable is handed to ThreadUtil.
		ThreadUtil.execute(new FastRegisterRunnable(new NewFastRegisterHandler(
				Looper.myLooper(), this, picturePath, IsCheck, advert),
				register));
	}

	// 快速注册
	public void doPost() {
		// Shows a loading dialog and copies the sex-dependent avatar URL into register before
		// starting the thread; a cropped picture, if one exists, travels separately as
		// picturePath.
		showClipLoadingDialog("正在注册账号...");
		register.setFace(head);
		startThread();
	}

	@Override
	public void receiveMessage(Object data) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBack();
			break;
		case R.id.face:
			// Reuses the confirm dialog's two buttons: ok launches the camera with request 11,
			// writing temp.jpg under F.USER_PIC_LOCAL, and cancle opens the gallery with request
			// 10.
			showConfirmDialog(null, "上传头像", "拍照", "相册", true,
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							switch (arg0.getId()) {
							case R.id.ok:
								// 如果是拍照
								Intent goCam = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								goCam.putExtra(MediaStore.EXTRA_OUTPUT, Uri
										.fromFile(new File(F.USER_PIC_LOCAL,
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
		case R.id.ad_message:
			new AlertDialog(this).builder().setTitle("用户使用协议").setMsg(agreement)
					.show();
			break;
		case R.id.btn_next_1:
			// A nickname that is empty after trimming keeps the wizard on step 1; otherwise it is
			// stored and step 2 is shown.
			String nick = et_name.getText().toString().trim();
			if (nick.equals("")) {
				Toast.makeText(TgLoginActivity.this, "昵称不能为空哦", Toast.LENGTH_SHORT)
						.show();
				return;
			} else {
				register.setNick(nick);
			}

			index = 2;
			register_1.startAnimation(disappear_left);
			register_1.setVisibility(View.GONE);
			register_2.startAnimation(appear_right);
			register_2.setVisibility(View.VISIBLE);
			title_name.setText("选择性别");

			break;
		case R.id.iv_nvxing:
			// Sex code 2 is stored here and 1 in the next case; each choice also swaps which icon
			// is highlighted and sets the default avatar URL.
			register.setSex(2);
			tv_xingbie.setText("您当前选择了：女性");
			iv_nanxing.setImageResource(R.drawable.nanxing);
			iv_nvxing.setImageResource(R.drawable.nvxing_p);
			asex = "女";
			head = "http://img0.avatar.example/res/img/picture/ap/small/png/11/141016/1413456121510.png";
			break;
		case R.id.iv_nanxing:
			register.setSex(1);
			tv_xingbie.setText("您当前选择了：男性");
			iv_nanxing.setImageResource(R.drawable.nanxing_p);
			iv_nvxing.setImageResource(R.drawable.nvxing);
			asex = "男";
			head = "http://img0.avatar.example/res/img/picture/ap/small/png/68/141016/1413456120952.png";
			
			break;
		case R.id.btn_next_2:
			// Sex stays null until one of the two icons is tapped, which blocks the move to step
			// 3.
			if (register.getSex() == null) {
				Toast.makeText(TgLoginActivity.this, "请选择您的性别", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			index = 3;
			register_2.startAnimation(disappear_left);
			register_2.setVisibility(View.GONE);
			register_3.startAnimation(appear_right);
			register_3.setVisibility(View.VISIBLE);
			title_name.setText("上传头像");

			break;
		case R.id.layout_location:
			// The confirm button receives the CityPicker through the view tag and stores its
			// province, city and district codes together; the negative button does nothing.
			new CityDialog(this).builder().setTitle("选择城市")
					.setPositiveButton("确定", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CityPicker cityPicker = (CityPicker) v.getTag();
							location.setText(cityPicker.getCity_string());
							register.setProvince(cityPicker.getProvince_code().intValue());
							register.setCity(cityPicker.getCity_code().intValue());
							register.setDistrict(cityPicker.getCouny_code().intValue());
						}
					}).setNegativeButton("", new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
						}
					}).show();

			break;
		case R.id.layout_birth:
			// Opens preset to the last confirmed date; confirming stores ltm in register and keeps
			// the parts for the next opening.
			new DateSelectDialog(this, new IDialogOnClickInterface() {
				@Override
				public void onConfirmClick(String year, String month,
						String day, long ltm) {
					dyear = year;
					dmonth = month;
					dday = day;
					register.setBirth(ltm);
					birth.setText(dyear + "年" + dmonth + "月" + dday + "日");
				}
			}, dyear, dmonth, dday).show();
			break;
		case R.id.btn_register:
			// Birth and province stay null until set in their dialogs; checking province alone
			// covers the city, because all three location codes are set in the same step.
			if (register.getBirth() == null) {
				Toast.makeText(TgLoginActivity.this, "请选择您的出生年月",
						Toast.LENGTH_SHORT).show();
				return;
			} else if (register.getProvince() == null) {
				Toast.makeText(TgLoginActivity.this, "请选择您的城市",
						Toast.LENGTH_SHORT).show();
				return;
			}

			doPost();

			break;

		}

	}

	/**
	 * 隐藏推广勾选框
	 */
	public void hideAD() {
		// Besides hiding the box, forces IsCheck to false, so false is what reaches the
		// registration handler even though the box starts checked.
		check_tiyan.setVisibility(View.GONE);
	
		IsCheck = false;
	}

	public void setAdMessage(String url) {
	}

	/**
	 * 显示推广勾选框
	 */
	public void showAD() {
		check_tiyan.setVisibility(View.VISIBLE);
		IsCheck = true;
	}

	public void setAdvert(AdvertsDo d) {
		advert = d;
	}

	/**
	 * Chains requests: 10 from the gallery and 11 from the camera both start a 1:1 crop to 250 by
	 * 250 into photoUri under request 12, and 12 takes the cropped file as the avatar.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bitmap;
		switch (requestCode) {
		case 10:
			if (data != null) {
				// A null intent means the picker returned nothing, so no crop is started and a
				// toast asks the user to retry.
				Intent intent1 = NewImageUtil.getCropIntent(data.getData(),
						photoUri, true, 1, 1, 250, 250);
				startActivityForResult(intent1, 12);
			} else {
				Toast.makeText(this, "找不到图片，请重试", Toast.LENGTH_SHORT).show();
			}
			break;
		case 11:
			File temp = new File(F.USER_PIC_LOCAL + "/temp.jpg");
			Intent takepic = NewImageUtil.getCropIntent(Uri.fromFile(temp),
					photoUri, true, 1, 1, 250, 250);
			startActivityForResult(takepic, 12);
			break;
		case 12:
			if (captureFile != null && captureFile.exists()) {
				picturePath = captureFile.getAbsolutePath();
				// Targets about 130 density-scaled pixels per side, for example 260 by 260 at
				// density 2, then overwrites the same file so picturePath points at the compressed
				// image.
				bitmap = NewImageUtil.zipImage(picturePath,
						ScreenUtil.getScreenDensity(this) * 130,
						ScreenUtil.getScreenDensity(this) * 130, 20);
				if (bitmap != null) {
					NewImageUtil.saveJPEG(bitmap, picturePath);
					face.setImageBitmap(bitmap);
				}
			}
			break;
		}
	}
	
	/**
	 * 读取用户协议文本
	 * @param inputStream
	 * @return
	 */
	public String getString(InputStream inputStream) {
		// Opens the raw agreement resource itself, replacing the stream passed in, and reads it as
		// UTF-8 with a newline after every line; a file with lines a and b yields "a\nb\n".
		InputStreamReader inputStreamReader = null;
		try {
			inputStream = getResources().openRawResource(R.raw.agreement);
			inputStreamReader = new InputStreamReader(inputStream, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				
				sb.append(line);
				sb.append("\n");
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	private void onBack() {
		// Steps back one panel with the rightward animations and restores that step's title; from
		// step 1, the default case, the activity finishes.
		switch (index) {
		case 2:
			register_2.startAnimation(disappear);
			register_2.setVisibility(View.GONE);
			register_1.startAnimation(appear);
			register_1.setVisibility(View.VISIBLE);
			index = 1;
			title_name.setText("请输入昵称");
			break;
		case 3:
			register_3.startAnimation(disappear);
			register_3.setVisibility(View.GONE);
			register_2.startAnimation(appear);
			register_2.setVisibility(View.VISIBLE);
			index = 2;
			title_name.setText("选择性别");
			break;
		default:
			finish();
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("MainActivity", "keydown:" + keyCode);
		boolean ret = false;
		// The back key is consumed and routed to onBack, so it steps through the wizard instead of
		// leaving at once; the search key and every other key return false.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBack();
			ret = true;
			break;
		case KeyEvent.KEYCODE_SEARCH:
			break;
		}
		return ret;
	}

	// 升级
	public void initLoading(boolean infoBn, String result) {
		// Only when infoBn is true: makes sure the APK directory exists, removes any old file with
		// the same name and starts the download on an UpdateRunnable.
		if (infoBn == true) {
			File dirFile = new File(F.USER_APK_LOCAL);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			String url = result;
			String fileName = UpdateDialog.getApkName(url);
			// Caps the name taken from the URL at 20 characters, so a 25-character name keeps only
			// its first 20.
			if (fileName.length() >= 20) {
				fileName = fileName.substring(0, 20);
			}

			File downLoadApk = new File(F.USER_APK_LOCAL, fileName);
			if (downLoadApk.exists()) {
				downLoadApk.delete();
			}
			ThreadUtil.execute(new UpdateRunnable(url, fileName, this));

		}
	}

}
