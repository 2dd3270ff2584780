/*
 * Lets the user set a new password. The "保存" title button checks that both entries match, that the
 * new one passes StringUtil.isPassWord and that it is at least six characters long, then runs
 * ChangePassRunnable on a worker thread with a ChangePassHandler. When changeSuccess is called, it
 * passes the uid to setPassWord and clears the local DAO caches and the saved search option. It
 * then opens LoginActivity with the uid and stops the socket. The title back arrow is hidden; the
 * back key instead asks whether to exit the whole app.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.AlertDialog;
import com.elmerio.jiaoyou.dao.ChatDao;
import com.elmerio.jiaoyou.dao.RecommendDao;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.UserPhotoDao;
import com.elmerio.jiaoyou.dao.UserWantDao;
import com.elmerio.jiaoyou.handler.ChangePassHandler;
import com.elmerio.jiaoyou.runnable.ChangePassRunnable;
import com.elmerio.jiaoyou.socket.SocketManager;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

/**
 * 修改密码界面
 * 
 */

public class ChangePassWordActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Static and filled from F.user in initView, so changeSuccess can still read it after F.user
	 * is set to null.
	 */
	private static String uid;
	ImageView back;
	TextView title;
	TextView more;
	EditText password;
	EditText againpass;
	EditText percent;
	RelativeLayout percent_layout;

	ChangePassHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_cpw);
		// 设置状态栏颜色
		setStatuebar(this, true);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		title.setText("修改密码");
		more = (TextView) findViewById(R.id.more);
		back = (ImageView) findViewById(R.id.back);
		// With the arrow hidden, the back key handled in onKeyDown is the only way off this screen
		// besides a successful save.
		back.setVisibility(View.GONE);
		more.setText("保存");
		more.setVisibility(View.VISIBLE);
		more.setOnClickListener(this);
		percent_layout = (RelativeLayout) findViewById(R.id.percent_layout);
		percent_layout.setOnClickListener(this);
		percent = (EditText) findViewById(R.id.percent);
		uid = F.user.getUid().toString();
		percent.setText(uid);
		password = (EditText) findViewById(R.id.password);
		againpass = (EditText) findViewById(R.id.againpass);
		handler = new ChangePassHandler(this);
	}

	/**
	 * The uid is read from the static field, because F.user is nulled partway through.
	 * LoginActivity is started with the uid as the "UID" extra, then clearAll runs, the socket is
	 * stopped, and this activity finishes.
	 */
	public void changeSuccess() {
		PropertiesUtil.getInstance().setPassWord(uid);
		new UserDao(this).clear();
		new UserPhotoDao(this).clear();
		new UserWantDao(this).clear();// 清空我的心愿
		new ChatDao(this).clear();
		new RecommendDao(this).clearRecommendCache();
		PropertiesUtil.getInstance().remove(PropertiesUtil.SpKey.searchOption);
		F.user = null;
		Intent intent = new Intent(this, LoginActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("UID", uid);
		intent.putExtras(bundle);
		startActivity(intent);
		BaseActivity.clearAll();
		SocketManager.getInstance().stop();
		finish();
	}

	@Override
	public void receiveMessage(Object msg) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more:
			// The match check runs first, so entries that differ get that message even if they
			// also break the format rule.
			if (!password.getText().toString()
					.equals(againpass.getText().toString())) {
				new AlertDialog(this).builder().setTitle("提示").setMsgCenter()
						.setMsg("新密码输入不一致")
						.setPositiveButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						}).show();
			} else if (!StringUtil.isPassWord(password.getText().toString())
					|| password.getText().toString().trim().length() < 6) {
				new AlertDialog(this).builder().setTitle("提示").setMsgCenter()
						.setMsg("新密码只能包含数字和字母，并且长度不少于6位")
						.setPositiveButton("确定", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
							}
						}).show();
			} else {
				// Reached only when both entries match, pass isPassWord and have at least six
				// characters after trimming ("abc12 " counts as 5 and is rejected).
				// ChangePassRunnable receives the untrimmed text.
				showLoadingDialog("修改中...");
				ThreadUtil.execute(new ChangePassRunnable(password.getText()
						.toString(), handler));

			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		Log.d("ChangePassWordActivity", "keydown:" + keyCode);
		boolean result = false;

		switch (keyCode) {

		// Returns true so the back key is consumed and the activity is not finished the default
		// way; confirming stops the socket, calls clearAll and ends the process with
		// System.exit(0). Other keys return false.
		case android.view.KeyEvent.KEYCODE_BACK:
			showConfirmDialog(null, "你确定退出寻爱吗？", null, null,
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							SocketManager.getInstance().stop();
							clearAll();
							System.exit(0);
						}
					});
			result = true;
			break;
		}
		return result;
	}


}
