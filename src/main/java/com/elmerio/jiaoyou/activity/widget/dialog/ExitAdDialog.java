/*
 * Shows an advertisement dialog when leaving a screen (BACK) or the whole app (EXIT). The type
 * passed to the constructor picks the behaviour. Tapping the ad image or the action button opens
 * the ad link in a web view when its tag is 2, or otherwise starts a download through
 * DownloadService, and then hides the dialog. The close icon finishes the activity for BACK, or
 * stops the socket and ends the process for EXIT.
 */
package com.elmerio.jiaoyou.activity.widget.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.LoginActivity;
import com.elmerio.jiaoyou.advert.DownloadService;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.advert.util.AdvertUtil;
import com.elmerio.jiaoyou.socket.SocketManager;
import com.elmerio.jiaoyou.util.AusUtil;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.ScreenUtil;
import com.elmerio.jiaoyou.util.StringUtil;

public class ExitAdDialog implements View.OnClickListener {

	private BaseActivity activity;
	private TxDialog txDialog;
	private Button buttonOk;
	private ImageView exit;
	private ImageView image;
	private int size;
	private AdvertsDo ad;
	private int type;

	/**
	 * Values for type; any value other than BACK takes the exit-app path in initData, onClick and
	 * closeCurrent.
	 */
	public static final int BACK = 0;
	public static final int EXIT = 1;

	String apkUrl;

	public ExitAdDialog(BaseActivity activity, AdvertsDo ad,int type) {
		this.activity = activity;
		size = ScreenUtil.getScreenWidth(activity);
		this.ad = ad;
		this.type=type;
	}

	public ExitAdDialog(BaseActivity activity) {
		this.activity = activity;
		size = ScreenUtil.getScreenWidth(activity);

	}

	/**
	 * Cancels any dialog still held before inflating a new one, so this object holds at most one
	 * TxDialog.
	 */
	public void showTips() {
		if (txDialog != null) {
			txDialog.cancel();
			txDialog = null;
		}
		LinearLayout layout = (LinearLayout) activity.getLayoutInflater()
				.inflate(R.layout.dialog_exit_ad, null);
		initView(layout);

		initData();

		txDialog = new TxDialog(activity);
		txDialog.setMyContentView(layout);
		txDialog.show();

	}

	private void initView(LinearLayout layout) {
	
		buttonOk = (Button) layout.findViewById(R.id.btn_yes);
		exit = (ImageView) layout.findViewById(R.id.btn_exit);
		image=(ImageView) layout.findViewById(R.id.img_exit_ad);
		
		exit.setOnClickListener(this);
		buttonOk.setOnClickListener(this);
		image.setOnClickListener(this);
	
	}

	private void initData() {
	
		// BACK hides the action button; otherwise it is shown, and labelled with the app name when
		// that name is not blank.
		if(type==BACK){
			buttonOk.setVisibility(View.GONE);
		}else{
		buttonOk.setVisibility(View.VISIBLE);
		if(!StringUtil.isBlank(ad.getAppName()))
			buttonOk.setText("退出并体验【"+ad.getAppName()+"】");
		}
		
		buttonOk.setTextColor(activity.getResources().getColorStateList(R.drawable.edit_ad_text_color));
		// Without an image URL, a placeholder background is used instead.
		if (ad.getImageUrl() != null) {
			ImageUtil.setImageFast(ad.getImageUrl(), image,
					ImageUtil.PhotoType.BIG);
		} else {
			image.setBackgroundResource(R.drawable.photo_default);
		}
		apkUrl=ad.getLinkUrl();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_exit_ad:
		case R.id.btn_yes:
			
			// Any tag other than 2 downloads the ad's file through DownloadService.
			if(ad.getTag()==2)//网页
			{
				AusUtil.goWebView(activity, ad.getLinkUrl())   ;
			}else{
				DownloadService.downNewFile(ad, activity);
			}
			
			// hide() keeps txDialog referenced; the next showTips cancels it before building a new
			// one.
			txDialog.hide();
			break;
		case R.id.btn_exit:
			if(type==BACK){
				if (activity != null) {
					activity.finish();
				}
			}else
			{
				// The socket is stopped before System.exit so the connection is closed first.
				SocketManager.getInstance().stop();
				System.exit(0);
			}
			
			break;

		default:
			break;
		}

	}

	/**
	 * For BACK, finishes the activity; otherwise asks for confirmation, and on confirm destroys
	 * the advert instance, stops the socket, finishes a live login activity and exits the process.
	 */
	private void closeCurrent() {
		if (type==BACK) {
			
			if (activity != null) {
				activity.finish();
			}
		} else {
			activity.showConfirmDialog(null,activity.getString(R.string.exit_app), null, null, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AdvertUtil.dstoryInstance();
					SocketManager.getInstance().stop();
					BaseActivity ac = BaseActivity
							.getActivity(LoginActivity.class);
					if (ac != null && !ac.isFinishing()) {
						ac.finish();
					}
					SocketManager.getInstance().stop();
					System.exit(0);
				}
			})  ;
			
		}
	}

}
