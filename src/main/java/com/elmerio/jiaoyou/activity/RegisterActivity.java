/*
 * Drives the quick-registration screen, collecting a profile into the shared UserDo and then
 * submitting it. onCreate builds the status bar and views, and initData seeds the user from the
 * AccountDo passed under KEY_ACCOUNT. Each click fills one field: dialogs for height and income, a
 * date picker for birth, another activity for the region, and a photo chain that goes camera or
 * gallery, then ChosePhotoActivity, then finalUri. submit checks every field in order and hands
 * the user to RegisterFinalRunnable on a worker thread. The outcome comes back through
 * RegisterFinalHandler on this thread's looper.
 */
package com.elmerio.jiaoyou.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.dialog.ChoseItemDialog;
import com.elmerio.jiaoyou.activity.widget.dialog.ChosePhotoDialog;
import com.elmerio.jiaoyou.activity.widget.dialog.IChoseItem;
import com.elmerio.jiaoyou.activity.widget.dialog.TxMainDialog;
import com.elmerio.jiaoyou.dao.LocationDao;
import com.elmerio.jiaoyou.dao.domain.AccountDo;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.enums.HeightSelector;
import com.elmerio.jiaoyou.dao.enums.IncomeEnum;
import com.elmerio.jiaoyou.dao.enums.SexEnum;
import com.elmerio.jiaoyou.handler.RegisterFinalHandler;
import com.elmerio.jiaoyou.runnable.RegisterFinalRunnable;
import com.elmerio.jiaoyou.util.DialogUtil;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.NumericUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RegisterActivity extends Activity implements View.OnClickListener, TextView.OnEditorActionListener, IChosePhotoActivity, View.OnTouchListener {
    /**
     * Intent extra key under which the caller passes the AccountDo whose uid, skey and password
     * seed the user.
     */
    public static final String KEY_ACCOUNT="AC";         //上个界面传来的key
    
    TextView title;                 //title
    View back;                      //返回按钮
    
    View faceLayout;                //照片区域
    ImageView face;                 //照片
    View faceCover;                 //如果未取到照片时 显示的遮罩
    
    EditText name;                  //昵称
    TextView sexM;                  //性别 - 男
    TextView sexFm;                 //性别 - 女
    TextView birth;                 //出生
    TextView locate;                //所在地区
    
    TextView height;                //身高
    TextView income;                //收入
    
    Button submit;                  //提交按钮
    
    Dialog dialog;                  //进度等待框
    /**
     * Filled field by field as the user picks values; submit validates it and hands it to
     * RegisterFinalRunnable.
     */
    UserDo user=new UserDo();       //用户item
    
    ChosePhotoDialog chosePhotoDialog;  //ChosePhoto dialog
    
    /**
     * Picture path handed to ChosePhotoActivity: either a fresh file the camera writes into, or
     * the gallery item's file path.
     */
    String tmpUri=null;             //照片临时存放地
    /**
     * Path that ChosePhotoActivity returns under "c_p"; submit refuses to continue while it is
     * blank.
     */
    String finalUri=null;           //最终上传的照片
    
    TxMainDialog mainDialog;        //统一风格dialog
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.aus_register);
	// Must run after setContentView, because setColor reads the first child of the content view.
	setColor(this);
	initView();
	initData();
    }
    
    /**
     * 沉浸式状态栏
     * @param activity
     */
    @SuppressLint("NewApi")
    public void setColor(Activity activity) {
        // From API 19 the status bar is made translucent and a view of the system
        // status_bar_height, filled with maincolor, is added to the decor view to colour the area
        // behind it.
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//防遮挡
            int resourceId = activity.getResources().getIdentifier("status_bar_height","dimen", "android");
            int statusBarHeight  = activity.getResources().getDimensionPixelSize(resourceId);
            View statusView     = new View(activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight);
            statusView.setLayoutParams(params);
            statusView.setBackgroundResource(R.color.maincolor);
            ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();
            decorView.addView(statusView);
            // fitsSystemWindows pads the layout root so its content starts below the translucent
            // status bar instead of under it.
            ViewGroup rootView  = (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
            rootView.setFitsSystemWindows(true);
            rootView.setClipToPadding(true);
        }
    }
    
    /**
     * 设置view
     */
    private void initView(){
	//title
	title=(TextView)findViewById(R.id.title_name);
	back=findViewById(R.id.back);
	
	//照片
	faceLayout=findViewById(R.id.faceLayout);
	face=(ImageView)findViewById(R.id.face);
	faceCover=findViewById(R.id.faceCover);
	
	//昵称 性别 身高 生日
	name=(EditText)findViewById(R.id.name);
	sexM=(TextView)findViewById(R.id.sexM);
	sexFm=(TextView)findViewById(R.id.sexFm);
	height=(TextView)findViewById(R.id.height);
	birth=(TextView)findViewById(R.id.birth);
	
	//收入 所在地
	income=(TextView)findViewById(R.id.income);
	locate=(TextView)findViewById(R.id.locate);
	
	//提交
	submit=(Button)findViewById(R.id.submit);
	
	//原始化
	title.setText("快速注册");
	back.setOnClickListener(new View.OnClickListener() {
	    
	    @Override
	    public void onClick(View arg0) {
		finish();
	    }
	});
	
	//添加监听
	faceLayout.setOnClickListener(this);
	sexM.setOnClickListener(this);
	sexFm.setOnClickListener(this);
	birth.setOnClickListener(this);
	locate.setOnClickListener(this);
	height.setOnClickListener(this);
	submit.setOnClickListener(this);
	income.setOnClickListener(this);
	
	//收键盘
	findViewById(R.id.page).setOnTouchListener(this);
	
    }
    
    private void initData(){
	AccountDo account=(AccountDo)getIntent().getSerializableExtra(KEY_ACCOUNT);
	// Only the credentials come from the account; every profile field is filled on this screen.
	user.setUid(account.getUid());
	user.setSkey(account.getSkey());
	user.setPassword(account.getPassword());
	
	// Defaults to male, so tapping the male option does nothing until female has been chosen.
	user.setSex(SexEnum.MALE.key);
    }
    
    @Override
    protected void onStart() {
	super.onStart();
    }

    @Override
    protected void onResume() {
	super.onResume();
	//地区
	if(SetCountryActivity.provinceId>0&&SetCountryActivity.cityId>0&&SetCountryActivity.countryId>0){
	    user.setProvince(SetCountryActivity.provinceId);
	    user.setCity(SetCountryActivity.cityId);
	    user.setDistrict(SetCountryActivity.countryId);
	    // Resetting to 0 keeps a later onResume from applying the same choice again.
	    SetCountryActivity.provinceId=0;
	    SetCountryActivity.cityId=0;
	    SetCountryActivity.countryId=0;
	    
	    //显示
	    LocationDao locationDao=new LocationDao(this);
	    // The three names are looked up by id and joined with full-width spaces.
	    locate.setText(locationDao.getLocation(user.getProvince()).getName()+"　"
		    		+locationDao.getLocation(user.getCity()).getName()+"　"
		    		+locationDao.getLocation(user.getDistrict()).getName());
	    locate.setTextColor(Color.BLACK);
	}
	// Paired with TCAgent.onPause in onPause.
	TCAgent.onResume(this);
    }
    
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	    case R.id.submit:
		submit();
		break;
		
	    case R.id.birth: 
		datePick();
		break;
	    
	    case R.id.height:
		// Preselects the current height; the value is applied only when exactly one item is
		// chosen, and the label gets a "cm" suffix.
		new ChoseItemDialog(this, false, "身高", new HeightSelector(), NumericUtil.intToArray(user.getHeight()), 
			new IChoseItem() {
			    
			    @Override
			    public void chose(List<Integer> selected) {
				if(selected.size()==1){
				    user.setHeight(selected.get(0));
				    height.setText(String.valueOf(selected.get(0))+"cm");
				    height.setTextColor(Color.BLACK);
				}
			    }
			}, 15).showTips();
		break;
	    
	    //当前收入
	    case R.id.income:
		// Same single-selection rule as height; the stored key is shown through
		// IncomeEnum.getIncome.
		new ChoseItemDialog(this, false, "月收入", IncomeEnum.DEFAULT, NumericUtil.intToArray(user.getIncome()), 
			new IChoseItem() {
			    
			    @Override
			    public void chose(List<Integer> selected) {
				if(selected.size()==1){
				    user.setIncome(selected.get(0));
				    income.setText(IncomeEnum.getIncome(selected.get(0)).value);
				    income.setTextColor(Color.BLACK);
				}
			    }
			}).showTips();
		break;
	    
	    //地区选择
	    case R.id.locate:
		// No result is requested here; the choice returns through SetCountryActivity's static
		// fields, which onResume reads.
		Intent intent=new Intent(this, SetProvinceActivity.class);
		startActivity(intent);
		break;
	    
	    //头像获取
	    case R.id.faceLayout:
		// One ChosePhotoDialog is created and reused; its choices call back onTakePhoto or
		// onLocalPhoto.
		if(chosePhotoDialog==null){
		    chosePhotoDialog=new ChosePhotoDialog(this, this);
		}
		chosePhotoDialog.showTips();
		break;
	    
	    case R.id.sexM:
		sexMale();
		break;
		
	    case R.id.sexFm:
		sexFemale();
		break;
	    
	    default:
		break;
    	    }
        }

    /**
     * 性别 - 男
     */
    private void sexMale() {
	// Only a real change updates the model and swaps the two buttons' backgrounds and text
	// colours.
	if(!user.getSex().equals(SexEnum.MALE.key)){
	    user.setSex(SexEnum.MALE.key);
	    sexM.setBackgroundResource(R.drawable.aus_bg_m);
	    sexM.setTextColor(Color.WHITE);
	    sexFm.setBackgroundResource(R.drawable.aus_border);
	    sexFm.setTextColor(Color.argb(255, 155, 154, 154));
	}
    }
    
    /**
     * 性别 - 女
     */
    private void sexFemale() {
	if(!user.getSex().equals(SexEnum.FEMALE.key)){
	    user.setSex(SexEnum.FEMALE.key);
	    sexM.setBackgroundResource(R.drawable.aus_border);
	    sexM.setTextColor(Color.argb(255, 155, 154, 154));
	    sexFm.setBackgroundResource(R.drawable.aus_bg_fm);
	    sexFm.setTextColor(Color.WHITE);
	}
    }

    /**
     * 提交
     */
    private void submit() {
	// Checks run in a fixed order (photo, nickname, birth, region, height, income), and only the
	// first failure is reported.
	if(StringUtil.isBlank(finalUri)){
	    showToast("请选择头像哦~");
	    return;
	}
	
	user.setFaceLocal(finalUri);
	
	user.setNick(name.getText().toString().trim());
	// The nickname is trimmed and must have a length between 2 and 10 inclusive, as measured by
	// StringUtil.ignoreBlankLength.
	if(StringUtil.isBlank(user.getNick())||StringUtil.ignoreBlankLength(user.getNick())<2||StringUtil.ignoreBlankLength(user.getNick())>10){
	    showToast("姓名4-10字符~");
	    return;
	}
	
	// Birth is set only when a date that is not in the future is picked, so null here means no
	// valid pick yet.
	if(user.getBirth()==null||user.getBirth()<1){
	    showToast("请选择生日哦~");
	    return;
	}
	
	if(NumericUtil.isNullOr0(user.getProvince())||NumericUtil.isNullOr0(user.getCity())||NumericUtil.isNullOr0(user.getDistrict())){
	    showToast("请选择地区哦~");
	    return;
	}
	
	if(NumericUtil.isNullOr0(user.getHeight())){
	    showToast("请选择身高~");
	    return;
	}
	
	if(NumericUtil.isNullOr0(user.getIncome())){
	    showToast("请选择收入~");
	    return;
	}
	
	// The dialog cannot be cancelled, so it stays up until the handler reacts to the result.
	showRequestDialog("请稍等~");
	// onClick runs on the main thread, so Looper.myLooper() binds the result handler to the UI
	// thread.
	ThreadUtil.execute(new RegisterFinalRunnable(user, new RegisterFinalHandler(Looper.myLooper(), this)));
    }
    
    /**
     * 显示生日选择
     */
    private void datePick(){
	DatePickerDialog datePickerDialog=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
	    
	    @Override
	    public void onDateSet(DatePicker arg0, int year, int month, int day) {
		Date date = new Date();
		int nowYear=date.getYear()+1900;
		int nowMonth=date.getMonth();
		int nowDay=date.getDate();
		
		Calendar cal = null;
		// A date after today is rejected by comparing year, then month, then day; for example, if
		// today is month 4 day 10 of the current year, picking month 4 day 11 fails. A rejected
		// date leaves any earlier birth value unchanged.
		if(nowYear-year<0||(nowYear-year==0&&nowMonth<month)||(nowYear-year==0&&nowMonth==month&&nowDay<day)){
		    birth.setText("无效时间");
		    birth.setTextColor(Color.argb(255, 155, 154, 154));
		}else{
		    // DatePicker months are zero-based, so the label adds 1; month 4 is shown as 5.
		    birth.setText(String.valueOf(year)+" . "+String.valueOf(month+1)+" . "+String.valueOf(day));
		    birth.setTextColor(Color.BLACK);
		    
		    cal=Calendar.getInstance();
		    cal.set(Calendar.YEAR, year); 
		    cal.set(Calendar.MONTH, month);
		    cal.set(Calendar.DAY_OF_MONTH, day);
		    // Only the date fields are set, so the stored millis keep the current time of day.
		    user.setBirth(cal.getTimeInMillis());
		}
	    }
	}, 1988, 4, 24);
	
	datePickerDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	Log.d("RegisterActivity", requestCode + "/" + resultCode);
	// 根据上面发送过去的请求吗来区别,抓拍相片
	switch (requestCode) {
	    case 0:
		if (resultCode == RESULT_OK) {
		    // The camera has already written into tmpUri, so the only remaining step is to hand
		    // that path on.
		    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Intent intent = new Intent(this, ChosePhotoActivity.class);
			intent.putExtra("b_ctl", false);
			intent.putExtra("tmpPic", tmpUri);
			startActivityForResult(intent, 2);
		    } else {
			showToast("SD卡不可用");
		    }
	    	}
	    	break;
	    case 1:
		if (data != null) {
		    if (resultCode == RESULT_OK) {
			 if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			    Uri uri = data.getData();
				
			    String[] proj = { MediaStore.Images.Media.DATA };
			    // The gallery returns a content Uri; its DATA column gives the file path that
			    // ChosePhotoActivity expects.
			    Cursor cursor = managedQuery(uri, proj, null, null, null);
			    if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				if (cursor.getCount() > 0 && cursor.moveToFirst()) { // 若要获取第一行数据
				    tmpUri = cursor.getString(column_index);
				    if (tmpUri != null) {
					Log.d("GetPicActivity", "localPic:" + tmpUri);
					Intent intent = new Intent(this, ChosePhotoActivity.class);
					intent.putExtra("b_ctl", false);
					intent.putExtra("tmpPic", tmpUri);
					startActivityForResult(intent, 2);
				    } else {
					showToast("图片未找到");
				    }
				} else {
				    showToast("图片未找到");
				}
			    } else {
				showToast("图片未找到");
			    }
			} else {
			    showToast("SD卡不可用");
			}
		    } else {
			showToast("获取错误");
		    }
		}
		break;

	    case 2:
		if (resultCode == RESULT_OK) {
		    // Only a non-blank path replaces the avatar and removes the cover.
		    finalUri = data.getStringExtra("c_p");
		    if(StringUtil.isNotBlank(finalUri)){
			face.setImageBitmap(ImageUtil.getBitmap(finalUri));
			faceCover.setVisibility(View.GONE);
		    }
		}else{
		    // Any result other than OK from ChosePhotoActivity is reported as the photo not being
		    // the user's own face.
		    showToast("系统检测照片非您本人,请上传一张本人正面照");
		}
		break;

	    default:
		break;
	}
    }
    
    /**
     * 显示进度框,在dismiss时设置dialog=null
     * @param src
     */
    public void showRequestDialog(String src){
	// Any earlier dialog is dismissed first, so at most one loading dialog is shown.
	if(dialog!=null){
	    dialog.dismiss();
	    dialog=null;
	}
	
	dialog=DialogUtil.newLoadingDialog(this, src);
	dialog.setCancelable(false);
	dialog.show();
    }
    
    /**
     * 关闭进度框
     */
    public void dismissDialog(){
	if(dialog!=null){
	    dialog.dismiss();
	    dialog=null;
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
	TCAgent.onPause(this);
    } 
    @Override
    protected void onDestroy() {
	super.onDestroy();
	Log.d("register", "destory");
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	// Logs the action and the event as JSON; returning false leaves the default editor handling in
	// place.
	Log.d("register", "key:"+actionId + "/" + JsonUtil.Object2Json(event));
	return false;
    }
    
    @Override
    public void onTakePhoto() {
	// 启动摄像头
	Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
	File pic;
	// The picture directory is created on demand before the camera is given a file path inside it.
	File dir = new File(F.USER_PIC_LOCAL);
	if (!dir.exists()) {
	    dir.mkdirs();
	}
	// Each capture gets a new random path, which is kept in tmpUri so request 0 can pass it on.
	tmpUri = StringUtil.getRandomPicUri();
	Log.d("GetPicActivity", "PIC_TMP:" + tmpUri);

	pic = new File(tmpUri);
	// If creating the file throws, the camera is still launched with the same path.
	if (!pic.exists()) {
	    try {
		pic.createNewFile();
	    } catch (IOException e) {
	    }
	}
	intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(pic));
	// EXTRA_OUTPUT makes the camera write the full image to tmpUri instead of returning it in the
	// result.
	startActivityForResult(intent, 0);
    }

    @Override
    public void onLocalPhoto() {
	// 触发本地相册
	Intent intent = new Intent(Intent.ACTION_PICK, null);
	// The result arrives as request 1 with the picked item's Uri in data.
	intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
	startActivityForResult(intent, 1);
    }

    public void showToast(String content) {
	// A single TxMainDialog is created once and reused for every message.
	if(mainDialog==null){
	    mainDialog=new TxMainDialog(this);
	}
	mainDialog.showTips(content, false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
	switch (v.getId()) {
	    case R.id.page:
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
		    // This hides the soft keyboard on a touch of the page background while the IME is
		    // active. Returning false lets the touch continue to other handlers.
		    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		break;
	}
	// Returning false lets the touch continue to other handlers after the keyboard is hidden.
	return false;
    }

}
