/*
 * Shows the installed version name and checks for an update on request. The check first tests for
 * a network, then runs SendTask, which sends the installed versionCode to ComService.checkUpdate
 * off the main thread. An error result means there is no newer version. Otherwise the payload is
 * parsed into an UpdateDo, the time of the check is saved, and an UpdateDialog is shown.
 */
package com.elmerio.jiaoyou.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.dialog.UpdateDialog;
import com.elmerio.jiaoyou.dao.domain.UpdateDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.ComService;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.NetworkUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;

public class VersonInfoActivity extends BaseActivity implements View.OnClickListener{
	View back;
	TextView title;
	TextView verson_level;
	Handler handler;
	PackageInfo packageInfo;
	/**
	 * Installed versionCode sent to the server. It stays 0 if the package lookup fails.
	 */
	int code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_information);
		setStatuebar(this,true);
		back = findViewById(R.id.back);
		back.setOnClickListener(this);
		title = (TextView)findViewById(R.id.title_name);
		title.setText("版本信息");
		verson_level = (TextView)findViewById(R.id.verson_level);
		findViewById(R.id.check_update).setOnClickListener(this);
		initData();
	}

	private void initData() {
		handler = new Handler();
		try {
			packageInfo = this.getApplicationContext().getPackageManager()
					.getPackageInfo(this.getPackageName(), 0);
			code = packageInfo.versionCode;
			verson_level.setText("当前版本 V" + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
	}


	@Override
	public void receiveMessage(Object my) {
	}
	private void CheckUpdate(){
		// With no network the task is never started, so no loading dialog appears.
		if(NetworkUtil.CheckNetworkState(getApplicationContext())==NetworkUtil.NetState.NONE){
			Toast.makeText(this, "您的网络不给力哦", Toast.LENGTH_SHORT).show();
		}else{
			new SendTask().execute();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.check_update:
			CheckUpdate();
			break;
		default:
			break;
		}
	}
	/**
	 * The loading dialog opens in onPreExecute and closes in onPostExecute, whatever the result.
	 */
	class SendTask extends AsyncTask<Void, Integer, AusResultDo>{
		@Override
		protected AusResultDo doInBackground(Void... arg0) {
			return ComService.getInstance().checkUpdate(code);
		}
		@Override
		protected void onPostExecute(AusResultDo result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// A null result only closes the loading dialog and shows nothing.
			if(result!=null){
				if(result.isError()){
					//没有更新
					Toast.makeText(VersonInfoActivity.this, "当前版本已是最新版本",Toast.LENGTH_SHORT).show();
				}else{
					//更新
					final UpdateDo update = JsonUtil.Json2T(result.getResut().toString(), UpdateDo.class);
					// The time is saved under CheckUpdate only when an update is found.
					PropertiesUtil.getInstance().setLong(PropertiesUtil.SpKey.CheckUpdate, System.currentTimeMillis());
					// Posting puts the dialog on the main thread's queue, so it is built after
					// onPostExecute returns.
					handler.post(new Runnable() {
						@Override
						public void run() {
							UpdateDialog dialog=new UpdateDialog(VersonInfoActivity.this,handler,update);
							dialog.showDialog();
						}
					});
				}
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoadingDialog("加载中...");
		}

	}
}
