/*
 * Runs a three-step registration wizard: a nickname panel, then a sex panel, then a birth date and
 * city panel, with `index` recording which panel is visible. Each step checks its input and writes
 * it into the shared `register` UserDo before moving on. The back button and the back key both
 * step back one panel through onBack, and finish the activity on the first panel. Avatar picking
 * goes from camera (request 11) or gallery (request 10) into a crop (request 12) that writes to
 * the temp file `f`, which is then shrunk and shown. The agreement text is read from a raw
 * resource once, in initData.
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

import cn.sharesdk.framework.ShareSDK;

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
import com.elmerio.jiaoyou.handler.ThirdRegisterHandler;
import com.elmerio.jiaoyou.runnable.RegisterThirdRunnable;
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

public class ThridRegisterActivity extends BaseActivity implements View.OnClickListener{
	ImageView face;
	ImageView iv_nanxing;
	ImageView iv_nvxing;
	private Button btn_register;
	private Button btn_next_1;
	private Button btn_next_2;
	/**
	 * Holds 1, 2 or 3. The forward buttons set it, and onBack uses it to decide which panels to
	 * swap or whether to finish.
	 */
	private int index=1;
	EditText et_name;
	private TextView birth;
	private TextView location;
	/**
	 * Initial selection for DateSelectDialog. It is replaced on each confirm, so reopening the
	 * dialog starts at the last chosen date.
	 */
	String dyear="1988";
	String dmonth="1";
	String dday="1";
	private boolean IsAgree = true;
	private TextView ad_message;
	private String agreement;
	private InputStream inputStream=null;
	RelativeLayout layout_birth;
	RelativeLayout layout_location;
	private Uri cameraUri;
	private Uri photoUri;
	private File f;
	String picturePath=null;
	UserDo register;
	String head;
	private LinearLayout register_1;
	private LinearLayout register_2;
	private LinearLayout register_3;
	private TextView title_name;
	private CheckBox check_tiyan;
	private AdvertsDo advert;
	/**
	 * Mirrors the checkbox state. initData forces it to false when there is no ad, since the
	 * checkbox is then hidden.
	 */
	private boolean IsCheck = true;
	String asex;
	/**
	 * Set in onCreate, so it always refers to the most recently created instance.
	 */
	public static ThridRegisterActivity instance=null;
	private Animation disappear,appear;
	private Animation disappear_left,appear_right;
	Handler loginHandler;
	UserDao userDao;
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ShareSDK.initSDK(this);
		instance = this;
		setContentView(R.layout.tg_register);
		setStatuebar(this,true);
		initView();
		initData();


	}

	private void initView() {

		// Loaded once and reused. disappear/appear slide toward the right for going back, and
		// disappear_left/appear_right are used for going forward.
		disappear = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_right);
		appear = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_right);
		disappear_left = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		appear_right = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
		register_1=(LinearLayout)findViewById(R.id.register_1);
		register_2=(LinearLayout)findViewById(R.id.register_2);
		register_3=(LinearLayout)findViewById(R.id.register_3);
		title_name=(TextView)findViewById(R.id.title_name);
		birth=(TextView)findViewById(R.id.birth);
		location=(TextView)findViewById(R.id.location);
		ad_message = (TextView)findViewById(R.id.ad_message);
		face=(ImageView)findViewById(R.id.face);
		iv_nanxing=(ImageView)findViewById(R.id.iv_nanxing);
		iv_nvxing=(ImageView)findViewById(R.id.iv_nvxing);
		btn_next_1=(Button)findViewById(R.id.btn_next_1);
		btn_next_2=(Button)findViewById(R.id.btn_next_2);
		btn_register=(Button)findViewById(R.id.btn_register);
		et_name=(EditText)findViewById(R.id.et_name);
		layout_birth=(RelativeLayout)findViewById(R.id.layout_birth);
		layout_location=(RelativeLayout)findViewById(R.id.layout_location);
		check_tiyan = (CheckBox)findViewById(R.id.check_tiyan);
		check_tiyan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				IsCheck = arg1;
			}
		});
	}

	private void initData() {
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
		// LoginThirdHandler passes the open ids and the QQ/WeChat name
		et_name.setText(getIntent().getStringExtra("OPEN_NAME"));
		// Only the first ad in the list is used. It is wrapped in a one-element list for
		// sendAdExport, and its app name labels the checkbox.
		List<AdvertsDo> list =   AdvertUtil.getInstance().getInstallAD();
		if(list != null && list.size() != 0){
			List<AdvertsDo> showList = new ArrayList<AdvertsDo>();
			advert = list.get(0);
			showList.add(advert);
			AdvertUtil.getInstance().sendAdExport(this, showList);
			check_tiyan.setText("  同时体验" + advert.getAppName());
			check_tiyan.setVisibility(View.VISIBLE);
			IsCheck = true;
		}else{
			check_tiyan.setVisibility(View.GONE);
			IsCheck = false;
		}
		// Read once here so the agreement dialog can show the text without touching the resource
		// again.
		inputStream =getResources().openRawResource(R.raw.agreement);
		agreement = ThridRegisterActivity.getString(inputStream);
		// `f` is the crop output file and photoUri points at it. Request 12 in onActivityResult
		// reads the cropped image back from `f`.
		f = NewImageUtil.getCaptureTempFile();
		photoUri = Uri.fromFile(f);
		register = new UserDo();
		register.setBright(6);
		userDao = new UserDao(this);
	}
	private void startThread(){
		ThreadUtil.execute(new RegisterThirdRunnable(getIntent().getStringExtra("QQ_OPEN_ID"),
				getIntent().getStringExtra("WX_OPEN_ID"), new ThirdRegisterHandler(Looper.myLooper(), this, picturePath),
				register));
	}
	@Override
	public void receiveMessage(Object my) {
	}
	/**
	 * `head` is set only by the sex images, and btn_next_2 requires a sex before panel 3 is shown.
	 * So `head` is non-null by the time btn_register can call this.
	 */
	public void doPost(){
		showClipLoadingDialog("正在注册账号...");
		register.setFace(head);
		startThread();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBack();
			break;
		case R.id.face:
			// The dialog's ok button opens the camera (request 11) and cancle opens the gallery
			// (request 10). Both results are passed on to the crop step.
			showConfirmDialog(null, "上传头像" , "拍照", "相册", true,new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.ok:
						Intent takepic = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// The camera writes temp.jpg under F.USER_PIC_LOCAL. Case 11 of
						// onActivityResult rebuilds the same path, so the two must stay in step.
						takepic.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(F.USER_PIC_LOCAL,"temp.jpg")));
						startActivityForResult(takepic, 11);
						dismissDialog();
						break;
					case R.id.cancle:
						Intent goPic = new Intent(Intent.ACTION_PICK, null);
						goPic.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
						startActivityForResult(goPic, 10);
						dismissDialog();
						break;
					}
				}
			});
			break;
		case R.id.ad_message:
			new AlertDialog(this).builder()
			.setTitle("用户使用协议")
			.setMsg(agreement)
			.show();
			break;
		case R.id.btn_next_1:
			// Trimmed before the check, so a nickname made only of spaces counts as empty.
			String nick=et_name.getText().toString().trim();
			if(nick.equals("")){
				Toast.makeText(this, "昵称不能为空哦", Toast.LENGTH_SHORT).show();
			}else{
				register.setNick(nick);
				index = 2;
				register_1.startAnimation(disappear_left);
				register_1.setVisibility(View.GONE);
				register_2.startAnimation(appear_right);
				register_2.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_nvxing:
			// Female is stored as 2 and male as 1. Setting any sex makes getSex non-null, which is
			// what btn_next_2 checks.
			register.setSex(2);
			asex = "女";
			head = "http://img0.images.example/res/img/picture/ap/small/png/11/141016/1413456121510.png";
			break;
		case R.id.iv_nanxing:
			register.setSex(1);
			asex = "男";
			head = "http://img0.images.example/res/img/picture/ap/small/png/68/141016/1413456120952.png";
			break;
		case R.id.btn_next_2:
			// getSex stays null until one of the sex images is tapped.
			if(null == register.getSex()){
				Toast.makeText(this, "请选择您的性别", Toast.LENGTH_SHORT).show();
			}else{
				index = 3;
				register_2.startAnimation(disappear_left);
				register_2.setVisibility(View.GONE);
				register_3.startAnimation(appear_right);
				register_3.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.layout_location:
			new CityDialog(this).builder()
			.setTitle("选择城市")
			.setPositiveButton(
					"确定",
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The dialog hands its CityPicker over through the clicked view's tag.
							// The province code stored here is the value btn_register checks.
							CityPicker cityPicker = (CityPicker)v.getTag();
							location.setText(cityPicker.getCity_string());
							register.setProvince(cityPicker.getProvince_code());
							register.setCity(cityPicker.getCity_code());
							register.setDistrict(cityPicker.getCouny_code());
						}
					})
					.setNegativeButton(
							"",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							})
							.show();
			break;
		case R.id.layout_birth:
			new DateSelectDialog(this, new IDialogOnClickInterface() {
				@Override
				public void onConfirmClick(String year, String month,
						String day, long date) {
					dyear=year;
					dmonth = month;
					dday=day;
					register.setBirth(date);
					birth.setText(dyear+"年"+dmonth+"月"+dday+"日");
				}
			}, dyear, dmonth, dday).show();
			break;
		case R.id.btn_register:
			// Birth date is checked before province, so only the first missing field is reported.
			if(null == register.getBirth()){
				Toast.makeText(this, "请选择您的出生年月", Toast.LENGTH_SHORT).show();
			}else if(null == register.getProvince()){
				Toast.makeText(this, "请选择您的城市", Toast.LENGTH_SHORT).show();
			}else{
				doPost();
			}

			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10:
			if(data !=null){
				// data is null when the picker returns nothing. The crop is 1:1 with a 250x250
				// output written to photoUri, which is file `f`.
				Intent intent = NewImageUtil.getCropIntent(data.getData(), photoUri, true, 1, 1, 250,250);
				startActivityForResult(intent, 12);
			}else{
				Toast.makeText(this, "找不到图片，请重试", Toast.LENGTH_SHORT).show();
			}
			break;
		// The resultCode is not checked, so the crop is started on temp.jpg even if the camera was
		// cancelled.
		case 11:
			File temp = new File(F.USER_PIC_LOCAL+"/temp.jpg");
			Intent takepic = NewImageUtil.getCropIntent(Uri.fromFile(temp), photoUri, true, 1, 1, 250, 250);
			startActivityForResult(takepic, 12);
			break;
		case 12:
			// If the crop wrote nothing, `f` does not exist and the avatar is left unchanged.
			if(f !=null && f.exists()){
				picturePath = f.getAbsolutePath();
				// The bounds scale with density: at density 2 the limits are 260 by 260 pixels.
				// The shrunk bitmap then overwrites the cropped file at the same path.
				Bitmap bitmap = NewImageUtil.zipImage(picturePath, 130 * ScreenUtil.getScreenDensity(this), 130 * ScreenUtil.getScreenDensity(this), 20);
				if(bitmap != null){
					NewImageUtil.saveJPEG(bitmap, picturePath);
					face.setImageBitmap(bitmap);
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Reads the stream as UTF-8, one line at a time, and adds "\n" after every line. For example,
	 * "a\r\nb" becomes "a\nb\n", so non-empty output always ends with a newline.
	 */
	public static String getString(InputStream inputStream) {
		InputStreamReader inputStreamReader = null;
		try {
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
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	/**
	 * Reverses one forward step. Panel 3 goes to 2, panel 2 goes to 1, and on panel 1 the activity
	 * finishes. It uses the right-sliding animations.
	 */
	private void onBack() {
		switch (index) {
		case 2:
			register_2.startAnimation(disappear);
			register_2.setVisibility(View.GONE);
			register_1.startAnimation(appear);
			register_1.setVisibility(View.VISIBLE);
			index=1;
			break;
		case 3:
			register_3.startAnimation(disappear);
			register_3.setVisibility(View.GONE);
			register_2.startAnimation(appear);
			register_2.setVisibility(View.VISIBLE);
			index=2;
			break;
		default:
			finish();
			break;
		}
	}

	/**
	 * Does nothing when IsLoad is false. Otherwise it makes sure the download directory exists,
	 * then cuts the name from getApkName to its first 20 characters (a 25-character name keeps
	 * 20). It deletes any old file of that name before starting UpdateRunnable through ThreadUtil.
	 */
	public void initLoading(boolean IsLoad,String message) {
		if(IsLoad){
			File dirFile=new File(F.USER_APK_LOCAL);
			if(!dirFile.exists()){
				dirFile.mkdirs();
			}
			String fileName = UpdateDialog.getApkName(message);
			if(fileName.length()>=20){
				fileName=fileName.substring(0, 20);
			}
			File downLoadApk=new File(F.USER_APK_LOCAL,fileName);
			if(downLoadApk.exists()){
				downLoadApk.delete();
			}
			ThreadUtil.execute(new UpdateRunnable(message, fileName, this));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("MainActivity", "keydown:" + keyCode);
		boolean result = false;

		switch(keyCode) {
		// The back key is consumed and routed to onBack, so it steps through the panels instead of
		// closing at once. Other keys return false.
		case KeyEvent.KEYCODE_BACK:
			onBack();
			result = true;
		}

		return result;
	}
}
