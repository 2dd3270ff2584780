/*
 * Shows the signed-in user's own profile, read from the static F.user and the local photo and
 * preference tables, and lets the user change their avatar or open the screens that edit it.
 * onCreate finds the views and fills them once, and onResume fills them again each time the screen
 * returns, so changes made on the edit screens show up. Changing the avatar is a chain of activity
 * results: request 10 (gallery) or 11 (camera) leads to a crop, request 12, which writes into the
 * temp file f. From there picturePath holds the new image until updateFaceSuccess or
 * updateFaceFail clears it.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.adapter.PersonInfoGalleryAdpter;
import com.elmerio.jiaoyou.activity.widget.CircularImage;
import com.elmerio.jiaoyou.activity.widget.GalleryFlow;
import com.elmerio.jiaoyou.dao.ChatDao;
import com.elmerio.jiaoyou.dao.LocationDao;
import com.elmerio.jiaoyou.dao.RecommendDao;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.UserPhotoDao;
import com.elmerio.jiaoyou.dao.UserWantDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.domain.UserPhotoDo;
import com.elmerio.jiaoyou.dao.domain.UserWantDo;
import com.elmerio.jiaoyou.dao.enums.EduEnum;
import com.elmerio.jiaoyou.dao.enums.IncomeEnum;
import com.elmerio.jiaoyou.handler.VipInfoHandler;
import com.elmerio.jiaoyou.runnable.AmUserInfoRunnable;
import com.elmerio.jiaoyou.runnable.VipInfoRunnable;
import com.elmerio.jiaoyou.socket.SocketManager;
import com.elmerio.jiaoyou.util.AusUtil;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.NewImageUtil;
import com.elmerio.jiaoyou.util.NumericUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.ScreenUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;
import com.elmerio.jiaoyou.util.VipUtil;

import java.io.File;
import java.util.ArrayList;

public class TGMeActivity extends BaseActivity implements View.OnClickListener ,GalleryFlow.IOnItemClickListener{
	ImageView back;
	CircularImage face;
	TextView name,want1,want2,want3,want4,want5,hint1,hint2,hint3,wealth;
	ImageView vid,vphone,vip1,vip2,vip3,vip4,more;
	RelativeLayout rl1,rl2,rl3;
	LinearLayout ll_want;
	HorizontalScrollView hz_sc;
	/**
	 * Path of the cropped avatar between the crop result and the upload outcome; set in
	 * onActivityResult case 12 and reset to null by both updateFace methods.
	 */
	String picturePath;
	GalleryFlow gallery;
	ImageView iv_add_photo;
	TextView nophoto,add_photo;
	PersonInfoGalleryAdpter adapter;
	/**
	 * Photos backing the gallery; also passed whole to PhotoFlowActivity on a tap, so it must stay
	 * in step with the adapter.
	 */
	ArrayList<UserPhotoDo> data;
	LocationDao locationDao;
	PropertiesUtil props;
	UserWantDao userWantDao;
	UserWantDo want;
	/**
	 * Temp file made on each avatar tap; photoUri points at it, so the crop writes here and
	 * request 12 reads it back.
	 */
	private File f;
	private Uri photoUri;
	private Uri cameraUri;
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tg_me);
		setStatuebar(this, false);
		initView();
		// Runs after initView because it writes straight into the views found there.
		initData();
	}

	// 为控件设值 适配器
	private void initData() {
		// Rebuilds the wish tags first; hint1 keeps its layout text when the summary is blank.
		want();
		if(StringUtil.isNotBlank(F.user.getSummary())){
			hint1.setText(F.user.getSummary());
		}
		// 相册的适配器
		data = (ArrayList<UserPhotoDo>) new UserPhotoDao(this).getUserPhotos(F.user.getUid());
		// A null result from the DAO is turned into an empty list so the size check and
		// onItemClick never see null.
		if (data == null) {
			data = new ArrayList<UserPhotoDo>();
		} 
		// With no photos the gallery is hidden and the add-photo prompt shown instead; the adapter
		// and listener are only set when there is something to show.
		if (data.size() > 0) {
			adapter = new PersonInfoGalleryAdpter(this, data);
			gallery.setAdapter(adapter);
			gallery.setOnItemClickListener(this);
			gallery.setVisibility(View.VISIBLE);
			nophoto.setVisibility(View.GONE);
			iv_add_photo.setVisibility(View.GONE);
		}else {
			gallery.setVisibility(View.GONE);
			nophoto.setVisibility(View.VISIBLE);
			iv_add_photo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs initData again so edits saved on PersonalEditActivity, PersonalPhotoActivity or
		// PersonalWantActivity appear on return.
		initData();
		ImageUtil.setViewImage(face, F.user.getFace(), R.drawable.default_avatar);
		name.setText(F.user.getNick());
		// Draws VIP state from the cached user first; the background task then fetches fresh VIP
		// data and hands it to a handler on this thread's looper, together with this activity.
		refreshVipInfo(F.user.getVip(), F.user.getCoin());
		ThreadUtil.execute(new VipInfoRunnable(new VipInfoHandler(Looper.myLooper(), this)));
	}
	
	/**
	 * 刷新vip等级和我的钱包信息
	 */
	public void refreshVipInfo(Integer vipp, Integer totalCoin) {
		// Each of the four badges is shown or hidden on its own test, so a user can carry several
		// badges at once.
		if (VipUtil.isVipUser(vipp)) {
			vip1.setVisibility(View.VISIBLE);
		} else {
			vip1.setVisibility(View.GONE);
		}
		if (VipUtil.isMonthUser(vipp)) {
			vip2.setVisibility(View.VISIBLE);
		} else {
			vip2.setVisibility(View.GONE);
		}
		if (VipUtil.isCoinUser(vipp)) {
			vip3.setVisibility(View.VISIBLE);
		} else {
			vip3.setVisibility(View.GONE);
		}
		if (VipUtil.isSvipUser(vipp)) {
			vip4.setVisibility(View.VISIBLE);
		} else {
			vip4.setVisibility(View.GONE);
		}
		
		wealth.setText(AusUtil.getWealthTip(totalCoin));
		if (NumericUtil.isNullOr0(totalCoin) && !VipUtil.isMonthUser(vipp)) {
		}
		// The Boolean flags may be null, so they are tested before unboxing; these badges are only
		// ever turned visible here, never hidden.
		if (F.user.getVId() != null && F.user.getVId()) {
			vid.setVisibility(View.VISIBLE);
		}
		if (F.user.getVPhone() != null && F.user.getVPhone()) {
			vphone.setVisibility(View.VISIBLE);
		}
		// Preference keys are made per user by appending the uid, e.g. EndTime plus uid 42. The
		// IsUsed flag is only set when a stored end time above 0 exists and HasSvip is not yet
		// true for that uid.
		if (VipUtil.isSvipUser(vipp) ){
			long  svipEndTime = PropertiesUtil.getInstance().getLong(PropertiesUtil.SpKey.EndTime + F.user.getUid().toString(), 0L);
			if(svipEndTime > 0L && !PropertiesUtil.getInstance().getBoolean(PropertiesUtil.SpKey.HasSvip + F.user.getUid().toString(), false)){
				PropertiesUtil.getInstance().setBoolean(PropertiesUtil.SpKey.IsUsed + F.user.getUid().toString(), true);
			}
		}
	}
	
	// 把XML中的控件找出来
	private void initView() {
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);
		face = (CircularImage) findViewById(R.id.face);
		face.setOnClickListener(this);
		name = (TextView) findViewById(R.id.name);
		vip1 = (ImageView) findViewById(R.id.vip1);
		vip2 = (ImageView) findViewById(R.id.vip2);
		vip3 = (ImageView) findViewById(R.id.vip3);
		vip4 = (ImageView) findViewById(R.id.vip4);
		vid = (ImageView) findViewById(R.id.vid);
		vphone = (ImageView) findViewById(R.id.vphone);
		wealth = (TextView) findViewById(R.id.wealth);
		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl3 = (RelativeLayout) findViewById(R.id.rl3);
		ll_want = (LinearLayout) findViewById(R.id.ll_want);
		hz_sc = (HorizontalScrollView) findViewById(R.id.hz_sc);
		want1 = (TextView) findViewById(R.id.want1);
		want2 = (TextView) findViewById(R.id.want2);
		want3 = (TextView) findViewById(R.id.want3);
		want4 = (TextView) findViewById(R.id.want4);
		want5 = (TextView) findViewById(R.id.want5);
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		ll_want.setOnClickListener(this);
		hint1 = (TextView) findViewById(R.id.hint1);
		hint2 = (TextView) findViewById(R.id.hint2);
		hint3 = (TextView) findViewById(R.id.hint3);
		hint1.setOnClickListener(this);
		gallery = (GalleryFlow) findViewById(R.id.gallery);
		iv_add_photo = (ImageView) findViewById(R.id.iv_add_photo);
		nophoto = (TextView) findViewById(R.id.nophoto);
		add_photo = (TextView) findViewById(R.id.add_photo);
		more = (ImageView) findViewById(R.id.more);
		more.setOnClickListener(this);
		add_photo.setOnClickListener(this);
		iv_add_photo.setOnClickListener(this);
	}

	/**
	 * Fills the five wish tags from the stored wish; a null wish hides the tag row and shows hint3
	 * instead.
	 */
	private void want(){
		locationDao = new LocationDao(this);
		userWantDao = new UserWantDao(this);
		want = userWantDao.getUserWant(F.user.getUid());
		if(want != null){
			hint3.setVisibility(View.GONE);
			ll_want.setVisibility(View.VISIBLE);
			hz_sc.setVisibility(View.VISIBLE);
			// A province id of null or 0 means no choice, so want1 is hidden; each tag below that
			// has no choice is hidden as well.
			if (NumericUtil.isNotNullOr0(want.getProvince())){
				want1.setText(locationDao.getLocation(want.getProvince()).getName());
				want1.setVisibility(View.VISIBLE);
			} else {
				want1.setVisibility(View.GONE);
			}
			// Ages are shown one-sided when only one bound is set. With min 0 and max 30 the tag
			// reads "<30岁"; with min 20 and max 0 it reads ">20岁"; with min 20 and max 30 the last
			// branch gives "20-30岁".
			if (NumericUtil.isNotNullOr0(want.getMinAge()) || NumericUtil.isNotNullOr0(want.getMaxAge())) {
				want2.setVisibility(View.VISIBLE);
				if(!NumericUtil.isNotNullOr0(want.getMinAge()) && NumericUtil.isNotNullOr0(want.getMaxAge())){
					want2.setText("<" + want.getMaxAge() + "岁");
				}else if (NumericUtil.isNotNullOr0(want.getMinAge()) && (!NumericUtil.isNotNullOr0(want.getMaxAge()))) {
					want2.setText(">" + want.getMinAge() + "岁");
				} else if (NumericUtil.isNotNullOr0(want.getMinAge()) | NumericUtil.isNotNullOr0(want.getMaxAge())) {
					want2.setText(want.getMinAge() + "-" + want.getMaxAge() + "岁");
				}
			} else {
				want2.setVisibility(View.GONE);
			}
			// Heights follow the same rules as ages, with "cm" in place of "岁"; e.g. min 160 and
			// max 0 gives ">160cm".
			if (NumericUtil.isNotNullOr0(want.getMinHeight()) || NumericUtil.isNotNullOr0(want.getMaxHeight())) {
				want3.setVisibility(View.VISIBLE);
				if(!NumericUtil.isNotNullOr0(want.getMinHeight()) && NumericUtil.isNotNullOr0(want.getMaxHeight())){
					want3.setText("<" + want.getMaxHeight() + "cm");
				}else if (NumericUtil.isNotNullOr0(want.getMinHeight()) && (!NumericUtil.isNotNullOr0(want.getMaxHeight()))) {
					want3.setText(">" + want.getMinHeight() + "cm");
				} else if (NumericUtil.isNotNullOr0(want.getMinHeight()) | NumericUtil.isNotNullOr0(want.getMaxHeight())) {
					want3.setText(want.getMinHeight() + "-" + want.getMaxHeight() + "cm");
				}
			} else {
				want3.setVisibility(View.GONE);
			}
			if(NumericUtil.isNotNullOr0(want.getMinEdu())){
				want4.setVisibility(View.VISIBLE);
				want4.setText(EduEnum.getEdu(want.getMinEdu()).value);
			} else {
				want4.setVisibility(View.GONE);
			}
			if(NumericUtil.isNotNullOr0(want.getMinIncome())){
				want5.setVisibility(View.VISIBLE);
				want5.setText(IncomeEnum.getIncome(want.getMinIncome()).value);
			} else {
				want5.setVisibility(View.GONE);
			}
			hz_sc.fullScroll(View.FOCUS_DOWN);
		}else{
			hint3.setVisibility(View.VISIBLE);
			ll_want.setVisibility(View.GONE);
			hz_sc.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void receiveMessage(Object message) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.face:
			// Each tap makes a fresh temp file; both URIs point at it, and the crop step writes
			// its output there.
			f = NewImageUtil.getCaptureTempFile();// 拍照获取图片文件名及缓存
			photoUri = Uri.fromFile(f);// 相册与剪切图片文件名及缓存
			cameraUri = Uri.fromFile(f);
			showConfirmDialog(null,"上传头像","拍照","相册",true,new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									switch (view.getId()) {
									case R.id.ok:
										Intent goCam = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// The camera writes to a fixed temp.jpg, not to f; case 11
										// in onActivityResult reads this same path back.
										goCam.putExtra(
												MediaStore.EXTRA_OUTPUT,
												Uri.fromFile(new File(
														F.USER_PIC_LOCAL,
														"temp.jpg")));
										startActivityForResult(goCam, 11);
										dismissDialog();
										break;
									case R.id.cancle:
										Intent goPic = new Intent(
												Intent.ACTION_PICK, null);
										goPic.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"image/*");// 开启Pictures画面Type设定为image
										// Request codes must match onActivityResult: 10 is the
										// gallery pick, 11 the camera, 12 the crop.
										startActivityForResult(goPic, 10);
										dismissDialog();
										break;
									}
								}
							});
			break;
		case R.id.rl1:
		case R.id.rl2:
		case R.id.hint1:
			Intent edit_intent= new Intent(TGMeActivity.this,PersonalEditActivity.class);
			startActivity(edit_intent);
			break;
		case R.id.cancle:
			showConfirmDialog(null, "请确保已记住账号密码\n再继续此操作","确认注销",  null,new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissDialog();
					// Logging out wipes the local user, photo, wish, chat and recommendation data
					// and the saved search option. F.user is nulled before the login screen
					// starts, then the other activities are closed and the socket stopped.
					new UserDao(TGMeActivity.this).clear();
					new UserPhotoDao(TGMeActivity.this).clear();
					new UserWantDao(TGMeActivity.this).clear();
					new ChatDao(TGMeActivity.this).clear();
					new RecommendDao(TGMeActivity.this).clearRecommendCache();
					PropertiesUtil.getInstance().remove(PropertiesUtil.SpKey.searchOption);
					F.user = null;
					Intent intent10 = new Intent(
							TGMeActivity.this, LoginActivity.class);
					startActivity(intent10);
					BaseActivity.clearAll();
					SocketManager.getInstance().stop();
				}
			});
			break;
		case R.id.add_photo:
		case R.id.iv_add_photo:
			Intent add_photo_intent = new Intent(TGMeActivity.this,PersonalPhotoActivity.class);
			startActivity(add_photo_intent);
			break;
		case R.id.rl3:
			Intent want_intent = new Intent(TGMeActivity.this,PersonalWantActivity.class);
			startActivity(want_intent);
			break;
		case R.id.more:
			Intent intent_more = new Intent(TGMeActivity.this,BuyActivity.class);
			intent_more.putExtra("buyActivity_more",true);
			startActivity(intent_more);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 10:
			// A gallery pick that returns no intent shows a retry toast instead of cropping.
			if (data != null) {
				Uri uri_photo = data.getData();
				// Crops the picked image to a square 250 by 250 result written to photoUri, that
				// is, into file f.
				Intent intent = NewImageUtil.getCropIntent(uri_photo,
						photoUri, true, 1, 1, 250, 250);
				startActivityForResult(intent, 12);
			} else {
				Toast.makeText(this, "找不到图片，请重试",Toast.LENGTH_SHORT).show();
			}
			break;
		case 11:
			// The camera result intent is not read; the photo is taken from the temp.jpg path
			// given as EXTRA_OUTPUT. A cancelled camera crops nothing.
			if (resultCode != RESULT_OK) {
				break;
			}
			File temp = new File(F.USER_PIC_LOCAL + "/temp.jpg");
			Intent takepic = NewImageUtil.getCropIntent(
					Uri.fromFile(temp), photoUri, true, 1, 1, 250, 250);
			startActivityForResult(takepic, 12);
			break;
		case 12:
			// Nothing happens unless the crop actually wrote file f.
			if (f != null && f.exists()) {
				picturePath = f.getAbsolutePath();// 取出图片路径
				// Shrinks the image to a 130 dp box scaled by screen density, e.g. 260 by 260
				// pixels at density 2, then saves it over the same path.
				Bitmap thumb = NewImageUtil.zipImage(picturePath,
						130 * ScreenUtil.getScreenDensity(this),
						130 * ScreenUtil.getScreenDensity(this), 20);
				if (thumb != null) {
					NewImageUtil.saveJPEG(thumb, picturePath);
					face.setImageBitmap(thumb);
					showLoadingDialog("照片上传中...");
					UserDo user=new UserDo();
					user.setUid(F.user.getUid());
					user.setFaceLocal(picturePath);
					ThreadUtil.execute(new AmUserInfoRunnable(user, null, null, new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 1) {
								updateFaceSuccess();
							} else {
								updateFaceFail();
							}
						}
					}));
				}
			}
			break;
		}
	}
	
	@Override
	public void onItemClick(int position) {//点击相册
		// Taps beyond the list are ignored so the photo viewer never gets an out-of-range index.
		if(position < data.size()){
			Intent intent = new Intent(TGMeActivity.this,PhotoFlowActivity.class);
			intent.putExtra("KD", data);
			intent.putExtra("KP", position);
			startActivity(intent);
		}
	}
	
	/**
	 * 刷新头像
	 */
	public void updateFaceSuccess() {
		dismissLoadingDialog();
		showToast(this, "上传成功！审核中");
		// Redraws from picturePath before clearing it, and stores it as the local face so later
		// screens use the new file.
		face.setImageBitmap(ImageUtil.getBitmap(picturePath));
		F.user.setFaceLocal(picturePath);
		picturePath = null;
	}
	/**
	 * 头像刷新异常
	 */
	public void updateFaceFail() {
		dismissLoadingDialog();
		showToast(this, "上传失败");
		picturePath = null;
		// Falls back to the local face file if one exists, else to the face from the server, with
		// the default avatar as placeholder.
		if(StringUtil.isNotBlank(F.user.getFaceLocal())){
			ImageUtil.setLocalImage(face, F.user.getFaceLocal(), R.drawable.default_avatar);
		}else{
			ImageUtil.setViewImage(face, F.user.getFace(), R.drawable.default_avatar);
		}
	}
}
