/*
 * Registration screen that collects a nickname, sex, city, one highlight and an optional avatar,
 * then creates the account in two background steps. The avatar flow runs through onActivityResult:
 * request 10 (gallery) or 11 (camera) leads to a crop with request 12 into file f, which is then
 * compressed in place. doPost validates the form and asks for confirmation. startThread then runs
 * RegisterRunnable, whose main-thread handler copies the account into register and starts
 * RegisterFinalRunnable. Its handler either shows an error or opens MainActivity with the "reg"
 * extra and finishes.
 */
package com.elmerio.jiaoyou.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.CirclImageView;
import com.elmerio.jiaoyou.activity.widget.CityDialog;
import com.elmerio.jiaoyou.activity.widget.CityPicker;
import com.elmerio.jiaoyou.activity.widget.dialog.ChoseItemDialog;
import com.elmerio.jiaoyou.activity.widget.dialog.IChoseItem;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.domain.AccountDo;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.enums.BrightEnum;
import com.elmerio.jiaoyou.runnable.RegisterFinalRunnable;
import com.elmerio.jiaoyou.runnable.RegisterRunnable;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.DialogUtil;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.NetworkUtil;
import com.elmerio.jiaoyou.util.NewImageUtil;
import com.elmerio.jiaoyou.util.ScreenUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class NewRegisterActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText et_name;
	private TextView tv_merit;
	private Button regist_btn;
	private RelativeLayout agree_btn;
	private ImageView agree_img;
	private Dialog dialog;  
	private CirclImageView face;
	private Uri photoUri;
	private Uri cameraUri;
	private String pwdStr, accountStr;
	public UserDao userDao;
	private String agreement;
	private File f;
	private Handler loginHandler;
	private TextView tv_city;
	/**
	 * Collects every choice made on the screen. doPost checks it for completeness, and it is the
	 * object handed to RegisterFinalRunnable.
	 */
	UserDo register = new UserDo();
	String picturePath = null;
	RelativeLayout rel_city,rel_sex,rel_liangdian;
	ImageView female,male;
	TextView tv_liangdain;
	View back;
	TextView title;
	String asex; 
	String head;
	private InputStream inputStream = null;
	/**
	 * Seeded with 0 in initView. bright is passed to ChoseItemDialog as the current selection.
	 */
	List<Integer> sex = new ArrayList<Integer>();
	List<Integer> bright = new ArrayList<Integer>();
	/**
	 * Toggled by the agreement button: true shows agree_p, false shows agree_n. It starts true.
	 */
	boolean isdownload = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_register);
		setStatuebar(this, true);
		initView();
		initData();
	} 

	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		back = (View) findViewById(R.id.back);
		title.setText("注册账号");
		back.setOnClickListener(this);
		et_name = (EditText) findViewById(R.id.et_nick);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_merit = (TextView) findViewById(R.id.tv_merit);
		regist_btn = (Button) findViewById(R.id.regist_btn);
		face = (CirclImageView) findViewById(R.id.face); 
		female = (ImageView) findViewById(R.id.female);
		male = (ImageView) findViewById(R.id.male);
		female.setOnClickListener(this);
		male.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		tv_merit.setOnClickListener(this);
		agree_btn = (RelativeLayout) findViewById(R.id.download_btn);
		agree_img = (ImageView) findViewById(R.id.download_img);
		agree_btn.setOnClickListener(this);
		sex.add(0);
		bright.add(0);
	}

	private void initData() {
		userDao = new UserDao(this);
		et_name.setOnClickListener(this);
		tv_merit.setOnClickListener(this);
		regist_btn.setOnClickListener(this);
		face.setOnClickListener(this);
		// Reads the bundled agreement text as UTF-8 through getString.
		inputStream=this.getResources().openRawResource(R.raw.agreement);
		agreement = getString(inputStream);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:  
			this.finish();
			break;
		case R.id.face:// 上传头像
			// f is the crop target. photoUri points at it, so the crop in request 12 writes there
			// and onActivityResult reads it back from f.
			f = NewImageUtil.getCaptureTempFile();
			photoUri = Uri.fromFile(f);
			cameraUri = Uri.fromFile(f);
			showConfirmDialog(null, "上传头像", "拍照", "相册", true,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							// The camera writes to temp.jpg under F.USER_PIC_LOCAL, which is the
							// same path the request-11 branch of onActivityResult crops from.
							case R.id.ok:// 拍照
								Intent goCam = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								goCam.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(
												F.USER_PIC_LOCAL,
												"temp.jpg")));
								startActivityForResult(goCam, 11);
								dismissDialog();
								break;
							case R.id.cancle:
								// 相册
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
		case R.id.regist_btn:
			doPost();  
			break;

		case R.id.tv_city:
			new CityDialog(this)
					.builder()
					.setTitle(
							"选择城市"
						)
					.setPositiveButton("确定",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CityPicker cityPicker = (CityPicker) v
											.getTag();
									tv_city.setText(cityPicker
											.getCity_string());
									register.setProvince(cityPicker
											.getProvince_code());
									register.setCity(cityPicker
											.getCity_code());
									register.setDistrict(cityPicker
											.getCouny_code());
								}
							}).show();
			break; 
		case R.id.download_btn:
			if(isdownload){
				agree_img.setImageDrawable(getResources().getDrawable(R.drawable.agree_n));
				isdownload = false;
			}else{
				agree_img.setImageDrawable(getResources().getDrawable(R.drawable.agree_p));
				isdownload = true;
			}
			break;
		case R.id.female:
			// Female is sex code 2 and male is 1. asex feeds the confirmation text, and head is
			// the default face address sent with the profile.
			asex="女";
			register.setSex(2);
			male.setBackgroundResource(R.drawable.xingbie_n_bg);
			female.setBackgroundResource(R.drawable.xingbie_g_bg);
			head="http://img0.appserver.example/res/img/picture/ap/small/png/11/141016/1413456121510.png";
			break;
		case R.id.male: 
			asex="男";
			register.setSex(1);
			male.setBackgroundResource(R.drawable.xingbie_b_bg);
			female.setBackgroundResource(R.drawable.xingbie_n_bg);
			head="http://img0.appserver.example/res/img/picture/ap/small/png/68/141016/1413456120952.png";
			break;
		case R.id.tv_merit:
			new ChoseItemDialog(NewRegisterActivity.this, false, "亮点",
					BrightEnum.DEFAULT, bright, new IChoseItem() {
						@Override
						public void chose(List<Integer> items) {
							if (items.size() == 1) {
								register.setBright(items.get(0));
								tv_merit.setText(BrightEnum.getBright(
										items.get(0)).value);
							}
						}
					}).showTips();
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first problem: network, empty nickname, sex,
	 * province (set only by the city dialog), then highlight. For example, a filled nickname with
	 * no city chosen shows the city toast, and the highlight is not checked yet.
	 */
	public void doPost() {
		String nick = et_name.getText().toString().trim();
		NetworkUtil.NetState netState = NetworkUtil.CheckNetworkState(this);
		if (netState == NetworkUtil.NetState.NONE) {
			DialogUtil.newAlertDialog(NewRegisterActivity.this,
					"网络连接异常,请确认您已经连入互联网");
		} else if (nick.equals("")) {
			Toast.makeText(NewRegisterActivity.this, "昵称不能为空哦", Toast.LENGTH_SHORT)
					.show();
		} else {
			register.setNick(nick);
			if (register.getSex() == null) {
				Toast.makeText(NewRegisterActivity.this, "请选择您的性别", Toast.LENGTH_SHORT)
				.show();
			} else if (register.getProvince() == null) {
				Toast.makeText(NewRegisterActivity.this, "请选择您的城市", Toast.LENGTH_SHORT)
				.show(); 
			} else if (register.getBright() == null) {
				Toast.makeText(NewRegisterActivity.this, "请选择您的亮点", Toast.LENGTH_SHORT)
				.show();
			}else {
				// Warns that sex cannot be changed later. The listener shows the loading dialog,
				// attaches the sex-based default face and starts the registration chain.
				showConfirmDialog("温馨提示", "当前性别为"+asex+",性别确定之后无法修改","注册","修改", new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showClipLoadingDialog("正在注册账号...");
						register.setFace(head);
						startThread();
					}
				});
			}
		}
	}

	/** RegisterRunnable gives the account; RegisterFinalRunnable uploads the face and saves the profile. */
	private void startThread() {
		register.setFaceLocal(picturePath);
		// Created before loginHandler because loginHandler passes it to RegisterFinalRunnable.
		// Both handlers use the current thread's looper, which is the UI thread because
		// startThread runs from a click.
		final Handler finalHandler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				dismissLoadingDialog();
				AusResultDo rst = (AusResultDo) msg.getData().getSerializable(RegisterFinalRunnable.KEY_RST);
				// On failure the user stays on this screen with the form intact, so registration
				// can be retried.
				if (rst.isError()) {
					Toast.makeText(NewRegisterActivity.this, "信息提交失败，请重试", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent(NewRegisterActivity.this, MainActivity.class);
					intent.putExtra("reg", true);
					startActivity(intent);
					finish();
				}
			}
		};
		loginHandler = new Handler(Looper.myLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The account result arrives as JSON. Its uid, skey and password must be on
				// register before the final step starts.
				AusResultDo rst = (AusResultDo) msg.getData().getSerializable(RegisterRunnable.ACCOUNT_INFO);
				AccountDo account = JsonUtil.Json2T(rst.getResut().toString(), AccountDo.class);
				register.setUid(account.getUid());
				register.setSkey(account.getSkey());
				register.setPassword(account.getPassword());
				ThreadUtil.execute(new RegisterFinalRunnable(register, finalHandler));
			}
		};
		ThreadUtil.execute(new RegisterRunnable(loginHandler));
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode,
			final Intent data) {
		// Request 10 comes from the gallery, 11 from the camera and 12 from the crop. Both of the
		// first two crop a square (1:1) into photoUri at 250 by 250.
		switch (requestCode) {
		case 10:
			if (data != null) {
				Intent intent = NewImageUtil.getCropIntent(
						data.getData(), photoUri, true, 1, 1, 250, 250); 
				startActivityForResult(intent, 12);
			} else {
				Toast.makeText(this,"找不到图片，请重试", Toast.LENGTH_SHORT).show();
			}
			break;
		case 11:// 拍照
			File temp = new File(F.USER_PIC_LOCAL
					+ "/temp.jpg");
			Intent takepic = NewImageUtil.getCropIntent(
					Uri.fromFile(temp), photoUri, true, 1, 1, 250, 250);
			startActivityForResult(takepic, 12);
			break;
		case 12:// 截完后
			// The picture is kept only if the crop produced f. It is shrunk to 130 times the
			// screen density per side (260 at density 2) and written back over the same path, so
			// picturePath names the compressed JPEG that startThread attaches.
			if (f != null && f.exists()) {
				picturePath = f.getAbsolutePath();
				Bitmap bitmap = NewImageUtil.zipImage(picturePath, 130
						* ScreenUtil.getScreenDensity(this), 130
						* ScreenUtil.getScreenDensity(this), 20);
				if (bitmap != null) {
					NewImageUtil.saveJPEG(bitmap, picturePath);
					face.setImageBitmap(bitmap);
				}
			}
			break;
		}
	}	
	 
	/**
	 * Reads the stream line by line and appends "\n" after each line, so the result always ends
	 * with a newline when there is any text. An IOException is printed and the text read so far is
	 * returned.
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

	@Override
	public void receiveMessage(Object message) { 
		
	}
	 
	public void closeLogin(){
		
	}
}
