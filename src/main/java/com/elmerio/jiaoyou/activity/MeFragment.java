/*
 * Builds the personal "me" tab. It inflates the layout and points the listed entries at one click
 * handler. It then fills the avatar, ID, membership and verification icons from F.user, and shows
 * up to two list adverts. Most clicks just start another activity. An avatar click runs a chain
 * through onActivityResult (pick or shoot, crop, compress) and then uploads on a worker thread;
 * the outcome comes back as an EventBus Message handled in onEventMainThread. The fragment
 * registers with EventBus when its view is created and unregisters in onDestroy.
 */
package com.elmerio.jiaoyou.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.RoundedCornerImageView;
import com.elmerio.jiaoyou.activity.widget.dialog.ConfirmDialog;
import com.elmerio.jiaoyou.activity.widget.dialog.VipIconDialog;
import com.elmerio.jiaoyou.advert.NewRecommendAppActivity;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.advert.util.AdvertUtil;
import com.elmerio.jiaoyou.dao.ChatDao;
import com.elmerio.jiaoyou.dao.RecommendDao;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.UserPhotoDao;
import com.elmerio.jiaoyou.dao.UserWantDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.handler.MeUploadFaceHandler;
import com.elmerio.jiaoyou.runnable.AmUserInfoRunnable;
import com.elmerio.jiaoyou.runnable.CheckUpdateRunnable;
import com.elmerio.jiaoyou.socket.SocketManager;
import com.elmerio.jiaoyou.util.DialogUtil;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.NewImageUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.ScreenUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;
import com.elmerio.jiaoyou.util.VipUtil;
import com.elmerio.jiaoyou.util.glide.GlideRoundTransform;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the single click listener for every view wired in onCreateView, so onClick tells them
 * apart only by view id.
 */
public class MeFragment extends Fragment implements View.OnClickListener {

	RoundedCornerImageView iv_heard_face;
	private ImageView iv_icon1, iv_icon2;
	private View layout_ad, rl_ad1, rl_ad2;
	private TextView tv_name1, tv_name2, tv_desc1, tv_desc2;
	TextView tv_id;
	ImageView iv_id, iv_phone, iv_edu, iv_house, iv_car, iv_baoyue, iv_vip,
			iv_coins, iv_svip;
	private Dialog loadingDialog;
	/**
	 * Read only by the update-check branch in onClick, for the last-check timestamp.
	 */
	PropertiesUtil props;

	/**
	 * No arguments Bundle is set, so what the fragment shows comes only from F.user and the
	 * singletons it queries.
	 */
	public static MeFragment newInstance() {
		final MeFragment fragment = new MeFragment();
		return fragment;
	}

	/**
	 * Recomputed from F.user's vip value each time initdata runs.
	 */
	boolean isVipUser = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.new_me, container, false);
		// Paired with the unregister in onDestroy, so upload results posted on the bus reach
		// onEventMainThread while the fragment lives.
		EventBus.getDefault().register(this);
		props = PropertiesUtil.getInstance();
		glideRequest = Glide.with(getActivity()); // support-v4 r7 has no child fragment manager for Glide.with(Fragment)
		iv_heard_face = (RoundedCornerImageView) rootView
				.findViewById(R.id.iv_heard_face);
		layout_ad = rootView.findViewById(R.id.layout_ad);
		rl_ad1 = rootView.findViewById(R.id.rl_ad1);
		rl_ad2 = rootView.findViewById(R.id.rl_ad2);
		iv_icon1 = (ImageView) rootView.findViewById(R.id.iv_icon1);
		iv_icon2 = (ImageView) rootView.findViewById(R.id.iv_icon2);
		tv_name1 = (TextView) rootView.findViewById(R.id.tv_name1);
		tv_name2 = (TextView) rootView.findViewById(R.id.tv_name2);
		tv_desc1 = (TextView) rootView.findViewById(R.id.tv_desc1);
		tv_desc2 = (TextView) rootView.findViewById(R.id.tv_desc2);
		// Only the container is clickable, so either advert row opens the same
		// NewRecommendAppActivity list.
		layout_ad.setOnClickListener(this);
		tv_id = (TextView) rootView.findViewById(R.id.tv_id);

		iv_id = (ImageView) rootView.findViewById(R.id.iv_id);
		iv_phone = (ImageView) rootView.findViewById(R.id.iv_phone);
		iv_edu = (ImageView) rootView.findViewById(R.id.iv_edu);
		iv_house = (ImageView) rootView.findViewById(R.id.iv_house);
		iv_car = (ImageView) rootView.findViewById(R.id.iv_car);

		iv_baoyue = (ImageView) rootView.findViewById(R.id.iv_baoyue);
		iv_vip = (ImageView) rootView.findViewById(R.id.iv_vip);
		iv_coins = (ImageView) rootView.findViewById(R.id.iv_coins);
		iv_svip = (ImageView) rootView.findViewById(R.id.iv_svip);

		iv_heard_face.setOnClickListener(this);
		rootView.findViewById(R.id.tv_qiubohongzha).setOnClickListener(this);
		rootView.findViewById(R.id.tv_xiangqinshuy).setOnClickListener(this);
		rootView.findViewById(R.id.tv_huhuandianhua).setOnClickListener(this);
		rootView.findViewById(R.id.tv_shuikanguowo).setOnClickListener(this);
		rootView.findViewById(R.id.tv_xiangce).setOnClickListener(this);
		rootView.findViewById(R.id.tv_ziliao).setOnClickListener(this);
		rootView.findViewById(R.id.tv_zhengyoutiaojian).setOnClickListener(
				this);
		rootView.findViewById(R.id.tv_renzheng).setOnClickListener(this);
		rootView.findViewById(R.id.tv_gengduo).setOnClickListener(this);

		rootView.findViewById(R.id.tv_baoyue).setOnClickListener(this);
		rootView.findViewById(R.id.tv_goumaijindou).setOnClickListener(this);
		rootView.findViewById(R.id.tv_jiaoyoutequan).setOnClickListener(this);
		rootView.findViewById(R.id.tv_svip).setOnClickListener(this);

		rootView.findViewById(R.id.tv_yijianfankui).setOnClickListener(this);
		rootView.findViewById(R.id.tv_banbengengxin).setOnClickListener(this);
		rootView.findViewById(R.id.tv_zhuxiao).setOnClickListener(this);

		// Must run after glideRequest and every view lookup above, because initAdData loads icons
		// through glideRequest and initdata writes into all of these views.
		initdata();
		return rootView;
	}

	private void initdata() {
		initAdData();
		if (VipUtil.isVipUser(F.user.getVip())) {
			isVipUser = true;
		} else {
			isVipUser = false;
		}
		ImageUtil.setViewImage(iv_heard_face, F.user.getFace(),
				R.drawable.default_avatar);
		tv_id.setText("ID:" + F.user.getUid());

		// 初始化会员图标信息
		if (VipUtil.isMonthUser(F.user.getVip())) {
			iv_baoyue.setImageResource(R.drawable.fw_love_p);
		} else {
			iv_baoyue.setImageResource(R.drawable.fw_love_n);
		}
		if (VipUtil.isCoinUser(F.user.getVip())) {
			iv_coins.setImageResource(R.drawable.fw_couins_p);
		} else {
			iv_coins.setImageResource(R.drawable.fw_couins_n);
		}

		if (VipUtil.isSvipUser(F.user.getVip())) {
			iv_svip.setImageResource(R.drawable.fw_svip_p);
		} else {
			iv_svip.setImageResource(R.drawable.fw_svip_n);
		}
		if (VipUtil.isVipUser(F.user.getVip())) {
			iv_vip.setImageResource(R.drawable.fw_vip_p);
		} else {
			iv_vip.setImageResource(R.drawable.fw_vip_n);
		}

		// 初始化认证图标信息
		if (F.user.getVPhone() != null) {
			iv_phone.setImageResource(R.drawable.aut_phone_p);
		}
		if (F.user.getVVId() != null && F.user.getVVId() == 3) {
			iv_id.setImageResource(R.drawable.aut_vid_p);
		}
		if (F.user.getVCar() != null && F.user.getVCar() == 3) {
			iv_car.setImageResource(R.drawable.aut_car_p);
		}
		if (F.user.getVEdu() != null && F.user.getVEdu() == 3) {
			iv_edu.setImageResource(R.drawable.aut_edu_p);
		}
		if (F.user.getVHouse() != null && F.user.getVHouse() == 3) {
			iv_house.setImageResource(R.drawable.aut_house_p);
		}

	}

	/**
	 * Shows layout_ad when either list has entries, but the rows are filled only from adList.
	 * Example: three list ads and no banners show both rows with items 0 and 1, and the third is
	 * ignored.
	 */
	private void initAdData() {
		// 加载广告位
		List<AdvertsDo> adList = AdvertUtil.getInstance().getListAD();
		List<AdvertsDo> bList = AdvertUtil.getInstance().getBannerAD();
		if ((adList == null || adList.size() == 0)
				&& (bList == null || bList.size() <= 0)) {
		} else {
			layout_ad.setVisibility(View.VISIBLE);
			if (adList == null || adList.size() == 0) {
			} else {
				rl_ad1.setVisibility(View.VISIBLE);
				// Collects exactly the ads drawn on screen, so sendAdExport reports only those
				// entries, one or two.
				List<AdvertsDo> showList = new ArrayList<AdvertsDo>();

				showList.add(adList.get(0));

				glideRequest.load(adList.get(0).getIconUrl())
						.transform(new GlideRoundTransform(getActivity()))
						.into(iv_icon1);
				tv_name1.setText(adList.get(0).getAppName());
				// The download count is wrapped in a coloured font tag and rendered with
				// Html.fromHtml, then the fixed suffix follows. A count of 1200 shows "1200人在玩"
				// with only the number coloured.
				tv_desc1.setText(Html.fromHtml("<font color='#01B8FC'>"
						+ adList.get(0).getDownloads() + "</font>人在玩"));
				if (adList.size() > 1) {
					rl_ad2.setVisibility(View.VISIBLE);
					showList.add(adList.get(1));
					glideRequest.load(adList.get(1).getIconUrl())
							.transform(new GlideRoundTransform(getActivity()))
							.into(iv_icon2);
					tv_name2.setText(adList.get(1).getAppName());
					tv_desc2.setText(Html.fromHtml("<font color='#01B8FC'>"
							+ adList.get(1).getDownloads() + "</font>人在玩"));
				}
				AdvertUtil.getInstance().sendAdExport(getActivity(), showList);
			}

		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_heard_face:// 上传头像
			uploadFace();
			break;
		case R.id.tv_qiubohongzha:// 求博轰炸
			Intent goQiuBo = new Intent(getActivity(), QiuBoActivity.class);
			startActivity(goQiuBo);
			break;
		case R.id.tv_xiangqinshuy://相亲说
			Intent goLove = new Intent(getActivity(), Tab5LoveActivity.class);
			startActivity(goLove);
			break;
		case R.id.tv_huhuandianhua:
			Intent goExchangePhone = new Intent(getActivity(),
					ExchangePhoneActivity.class);
			startActivity(goExchangePhone);
			break;
		case R.id.tv_shuikanguowo:
			Intent goLookedme = null;
			// The VIP check runs on every click rather than using the cached isVipUser. VIP users
			// reach LookmeVipActivity, everyone else LookmeActivity.
			if (VipUtil.isVipUser(F.user.getVip())) {
				goLookedme = new Intent(getActivity(), LookmeVipActivity.class);
			} else {
				goLookedme = new Intent(getActivity(), LookmeActivity.class);
			}
			startActivity(goLookedme);
			break;
		case R.id.tv_xiangce:
			Intent goPhoto = new Intent(getActivity(),
					PersonalPhotoActivity.class);
			startActivity(goPhoto);
			break;
		case R.id.tv_ziliao:
			Intent goData = new Intent(getActivity(), PersonalEditActivity.class);
			startActivity(goData);
			break;
		case R.id.tv_zhengyoutiaojian:
			Intent goWant = new Intent(getActivity(), PersonalWantActivity.class);
			startActivity(goWant);
			break;
		case R.id.tv_renzheng:
			// A new VipIconDialog is built on each click and replaces whatever the dialog field
			// held.
			dialog = new VipIconDialog(getActivity(), false);
			dialog.showDialog();

			break;
		case R.id.layout_ad:
			Intent goAd = new Intent(getActivity(), NewRecommendAppActivity.class);
			startActivity(goAd);
			break;
		case R.id.tv_baoyue:
			Intent goMonth = new Intent(getActivity(), BuyMonthActivity.class);
			startActivity(goMonth);
			break;
		case R.id.tv_goumaijindou:
			Intent goCoin = new Intent(getActivity(), BuyCoinActivity.class);
			startActivity(goCoin);
			break;
		case R.id.tv_jiaoyoutequan:
			Intent goVip = new Intent(getActivity(), BuyVipActivity.class);
			startActivity(goVip);
			break;
		case R.id.tv_svip:
			Intent goSvip = new Intent(getActivity(), BuySvipActivity.class);
			startActivity(goSvip);
			break;
		case R.id.tv_yijianfankui:
			Intent goJubao = new Intent(getActivity(), ReportActivity.class);
			startActivity(goJubao);
			break;
		case R.id.tv_banbengengxin:
			// 检查更新 24小时检查一次
			long time = props.getLong(PropertiesUtil.SpKey.CheckUpdate, 0);
			if (System.currentTimeMillis() - time > 24 * 60 * 60 * 1000) {
				// 每间隔大于24小时，检查一次
				try {
					PackageInfo info = getActivity().getPackageManager()
							.getPackageInfo(getActivity().getPackageName(), 0);
					// Passes the installed package's versionCode and the handler field to
					// CheckUpdateRunnable, which runs on the worker pool rather than the UI
					// thread.
					ThreadUtil.execute(new CheckUpdateRunnable(info.versionCode,
							handler, getActivity()));
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.tv_zhuxiao:
			// Passes iscancle false, with "确认注销" as the only label supplied.
			showConfirmDialog(null, "请确保已记住账号密码\n再继续此操作", "确认注销", null, false,
					new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							// Once F.user is nulled, nothing here that reads F.user may run again;
							// initdata, for example, would throw a NullPointerException.
							confirmDialog.dismiss();
							new UserDao(getActivity()).clear();
							new UserPhotoDao(getActivity()).clear();
							new UserWantDao(getActivity()).clear();
							new ChatDao(getActivity()).clear();
							new RecommendDao(getActivity())
									.clearRecommendCache();
							PropertiesUtil.getInstance().remove(
									PropertiesUtil.SpKey.searchOption);
							F.user = null;
							Intent loginActivityIntent = new Intent(
									getActivity(), LoginActivity.class);
							startActivity(loginActivityIntent);
							BaseActivity.clearAll();
							SocketManager.getInstance().stop();
						}

					});
			break;

		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Reads picturePath, which case 12 of onActivityResult set, and stores it as FaceLocal so
	 * later redraws prefer it. It then clears the path, so it must run before another crop sets a
	 * new one.
	 */
	public void updateFaceSuccess() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		Toast.makeText(getActivity(), "上传成功！审核中", Toast.LENGTH_SHORT).show();
		iv_heard_face.setImageBitmap(ImageUtil.getBitmap(picturePath));
		F.user.setFaceLocal(picturePath);// 本地保存上传的头像
		picturePath = null;

	}

	/**
	 * Falls back to the last local face if F.user holds one, otherwise to the remote face URL,
	 * with the default avatar as placeholder.
	 */
	public void updateFaceFail() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		Toast.makeText(getActivity(), "上传失败", Toast.LENGTH_SHORT).show();
		picturePath = null;

		if (StringUtil.isNotBlank(F.user.getFaceLocal())) {
			// 本地有新的头像
			ImageUtil.setLocalImage(iv_heard_face, F.user.getFaceLocal(),
					R.drawable.default_avatar);
		} else {
			ImageUtil.setViewImage(iv_heard_face, F.user.getFace(),
					R.drawable.default_avatar);
		}
	}

	private RequestManager glideRequest;

	/**
	 * Both are recreated on each avatar tap. photoUri is the crop output target and captureFile is
	 * checked in case 12, so they must be set before any result arrives.
	 */
	private void uploadFace() {
		captureFile = NewImageUtil.getCaptureTempFile();
		photoUri = Uri.fromFile(captureFile);
		showConfirmDialog(null, "上传头像", "拍照", "相册", true, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {
				// The camera writes to temp.jpg under F.USER_PIC_LOCAL, the same path case 11
				// reads back.
				case R.id.ok:// 打开相机
					Intent goCam = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					goCam.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
							F.USER_PIC_LOCAL, "temp.jpg")));
					startActivityForResult(goCam, 11);
					confirmDialog.dismiss();
					break;
				// The cancle button is the second button, labelled "相册" here, and opens the
				// gallery picker.
				case R.id.cancle:// 打开相册
					Intent goPic = new Intent(
							Intent.ACTION_PICK, null);
					goPic.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					startActivityForResult(goPic, 10);
					confirmDialog.dismiss();
					break;
				default:
					break;
				}
			}
		});
	}

	private ConfirmDialog confirmDialog;

	/**
	 * One ConfirmDialog is created lazily and reused. Each call resets its cancel flag, texts and
	 * listener, which is why the uploadFace and logout listeners both dismiss this same instance.
	 */
	public void showConfirmDialog(String tip, String content, String ok,
			String cancle, boolean iscancle, View.OnClickListener onclick) {
		if (confirmDialog == null) {
			confirmDialog = new ConfirmDialog(getActivity());
		}
		confirmDialog.IsCancle(iscancle);
		confirmDialog.showTips(tip, content, true, ok, cancle, onclick);
	}

	private File captureFile;
	private Uri photoUri;
	String picturePath;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 10 is the gallery and 11 the camera. Both feed getCropIntent with a 1:1 aspect
		// and a 250x250 output written to photoUri, and the crop returns as request 12.
		switch (requestCode) {
		case 10:// 相册选择
			// A null result Intent means no picture, so a toast is shown and the chain stops.
			if (data != null) {
				Intent intent = NewImageUtil.getCropIntent(data.getData(),
						photoUri, true, 1, 1, 250, 250);
				startActivityForResult(intent, 12);
			} else {
				Toast.makeText(getActivity(), "找不到图片，请重试",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 11:// 照相机
			// Rebuilds the same temp.jpg path that uploadFace passed as EXTRA_OUTPUT.
			File temp = new File(F.USER_PIC_LOCAL + "/temp.jpg");
			Intent takepic = NewImageUtil.getCropIntent(Uri.fromFile(temp),
					photoUri, true, 1, 1, 250, 250);
			startActivityForResult(takepic, 12);
			break;
		case 12:// 裁切图片之后的数据
			// The cropped image is read from captureFile, not from the result Intent; if the file
			// is absent nothing happens.
			if (captureFile != null) {
				if (captureFile.exists()) {
					picturePath = captureFile.getAbsolutePath();

					// The target side is 130 times the screen density, so a density of 3 asks for
					// about 390 by 390.
					Bitmap bitmap = NewImageUtil.zipImage(picturePath,
							130 * ScreenUtil.getScreenDensity(getActivity()),
							130 * ScreenUtil.getScreenDensity(getActivity()),
							20);
					if (bitmap != null) {
						// Overwrites the cropped file with the compressed JPEG, so the upload and
						// updateFaceSuccess both use the smaller file at the same path.
						NewImageUtil.saveJPEG(bitmap, picturePath);// 压缩好比例大小与质量,浏览图片使用
						iv_heard_face.setImageBitmap(bitmap);
						showLoadingDialog("照片上传中...");
						// The new UserDo carries only uid and the local face path. The handler is
						// bound to Looper.myLooper(), the main looper, since onActivityResult runs
						// on the main thread.
						UserDo user = new UserDo();
						user.setUid(F.user.getUid());
						user.setFaceLocal(picturePath);
						ThreadUtil.execute(new AmUserInfoRunnable(user, null,
								null, new MeUploadFaceHandler(
										Looper.myLooper(), getActivity())));
					}
				}
			}
			break;
		}
	}

	/**
	 * Takes any Message posted to the bus, so every such Message arrives here; any what value
	 * other than these two is ignored.
	 */
	public void onEventMainThread(Message event) {
		switch (event.what) {
		case 5101740:// 头像上传成功
			updateFaceSuccess();
			break;
		case 5101741:// 头像上传失败
			updateFaceFail();
			break;
		}
	}

	/**
	 * Replaces any open loading dialog. Back closes it and consumes the key, but the upload keeps
	 * going, and both result methods null-check loadingDialog before dismissing it.
	 */
	public void showLoadingDialog(String content) {
		if (this.loadingDialog != null) {
			this.loadingDialog.dismiss();
			this.loadingDialog = null;
		}
		this.loadingDialog = DialogUtil.newLoadingDialog(getActivity(), content);
		this.loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (loadingDialog != null) {
						loadingDialog.dismiss();
						loadingDialog = null;
					}
					result = true;
				}
				return result;
			}
		});
		this.loadingDialog.show();
	}

	/**
	 * Created with the no-argument constructor, so it is bound to the looper of the thread that
	 * built the fragment.
	 */
	private Handler handler = new Handler();
	VipIconDialog dialog;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops bus delivery, so upload results that arrive later no longer reach
		// onEventMainThread.
		EventBus.getDefault().unregister(this);
	}

}
