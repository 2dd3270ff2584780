/*
 * Verifies the user's phone number in two steps shown as two layouts: the first takes the number
 * and requests a code through SendTask, and the second takes the code and submits it through
 * MobileVerifyRunnable on ThreadUtil, with MobileVerifyHandler receiving the result. After a
 * successful send, a Timer ticks every second, decrementing secondCount and messaging the inner
 * handler, which shows the resend countdown and re-enables the resend button at zero. The back
 * button and back key both return from the second layout to the first, stopping the timer, and
 * otherwise close the activity. success() records the verified number locally and in F.user.
 */
package com.elmerio.jiaoyou.activity;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.dao.UserDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.handler.MobileVerifyHandler;
import com.elmerio.jiaoyou.runnable.MobileVerifyRunnable;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.UserService;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.util.Timer;
import java.util.TimerTask;

public class MobileVerifyActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	TextView title;
	TextView textView;
	ImageView back;
	Button getcode;
	Timer timer;
	EditText phone, vaild;
	Button getVerifi,post;
	TextView msg_text;
	LinearLayout first_layout, second_layout;
	TextView tv_phone;
	MobileVerifyHandler verifyHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_mobile);
		setStatuebar(this, true);
		initView();
	}
	
	
	private void initView() {

		textView = (TextView) findViewById(R.id.textView);
		// The hint text gets an image appended at its end: "[smile]" is added as placeholder text
		// and an ImageSpan over exactly those seven characters draws the phone icon in their
		// place.
		textView.setText("验证手机号码将为您获得更多曝光及回复，验证成功后你将获得专属图标展示");

		Drawable d = getResources().getDrawable(R.drawable.phone_small);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		SpannableString spannable = new SpannableString(textView.getText().toString()+"[smile]");
		ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
		spannable.setSpan(span, textView.getText().length(), textView.getText().length() + "[smile]".length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		textView.setText(spannable);
		title = (TextView) findViewById(R.id.title_name);
		title.setText("手机验证");
		back = (ImageView) findViewById(R.id.back);
		phone = (EditText) findViewById(R.id.phone);
		phone.addTextChangedListener(this);
		vaild = (EditText) findViewById(R.id.vaild);
		getcode = (Button) findViewById(R.id.getcode);
		getVerifi = (Button) findViewById(R.id.getVerifi);
		post = (Button) findViewById(R.id.post);
		msg_text = (TextView) findViewById(R.id.msg_text);
		first_layout = (LinearLayout) findViewById(R.id.first_layout);
		second_layout = (LinearLayout) findViewById(R.id.second_layout);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		back.setOnClickListener(this);
		getcode.setOnClickListener(this);
		getVerifi.setOnClickListener(this);
		post.setOnClickListener(this);
		// The handler gets this activity so the outcome of the code check can be delivered back to
		// it.
		verifyHandler = new MobileVerifyHandler(this);
	}

	@Override
	public void receiveMessage(Object msg) {

	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.back:
			// In the code-entry step, back returns to number entry instead of leaving the screen.
			if(second_layout.isShown()){
				goBack();
			}else{
				finish();
			}
			break;
		case R.id.getcode:
			// The number is validated only on this first request; the resend path below sends
			// whatever number is in the field.
			if (!StringUtil.isMobileNO(phone.getText().toString().trim())) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			new SendTask().execute();
			break;
		case R.id.getVerifi:
			Toast.makeText(this, "获取验证码", Toast.LENGTH_SHORT).show();
			new SendTask().execute();
			break;
		case R.id.post:
			if(StringUtil.isNotBlank(vaild.getText().toString().trim())){
				// Both values are trimmed before sending, and a blank code never starts the
				// request.
				ThreadUtil.execute(new MobileVerifyRunnable(phone.getText().toString().trim(), vaild.getText().toString().trim(), verifyHandler));
			}else{
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			}
			break;

		}
	}

	/**
	 * The UserDo written to the database carries only the uid, the verified flag and the number,
	 * and the in-memory F.user is updated to match. The timer is cancelled so countdown ticks stop
	 * once the activity finishes.
	 */
	public void success() {
		UserDo update = new UserDo();
		update.setUid(F.user.getUid());
		update.setVPhone(true);
		update.setPhone(phone.getText().toString().trim());
		new UserDao(F.APPLICATION).updateUser(update);
		F.user.setVPhone(true);
		F.user.setPhone(phone.getText().toString().trim());
		if (timer != null)
			timer.cancel();
		finish();
	}
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				if(secondCount >0){
					getVerifi.setBackgroundResource(R.drawable.button_gray);
					getVerifi.setText(String.format("%d秒后重新获取", secondCount));
				}else{
					getVerifi.setTextColor(getResources().getColor(R.color.white));
					getVerifi.setBackgroundResource(R.drawable.aus_btn_bg);
					getVerifi.setEnabled(true);
					getVerifi.setText("重新获取");
					timer.cancel();
					timer.purge();
					secondCount = 60;
				}
			}
		}
	};
	int secondCount = 60;
	private void goBack() {
		second_layout.setVisibility(View.GONE);
		// Resets the countdown so a later send starts again from 60.
		if(timer != null){
			timer.cancel();
			timer.purge();
			secondCount = 60;
		}
		first_layout.setVisibility(View.VISIBLE);
		
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flags = false;
		Log.d("MainActivity", "keydown:" + keyCode);
		switch (keyCode) {
		// The back key is consumed (returns true) and follows the same rule as the back button;
		// any other key returns false as unhandled.
		case KeyEvent.KEYCODE_BACK:
			if(second_layout.isShown()){
				goBack();
			}else{
				finish();
			}
			flags = true;
			break;
		default:
			break;
		}

		return flags;
	}
	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Echoes the number in tv_phone with two spaces after each character at index i where i %
		// 4 == 2. Example: "13812345678" gets spaces after indices 2, 6 and 10, giving "138  1234
		// 5678  ".
		if(s.toString().length() >0){
			tv_phone.setVisibility(View.VISIBLE);
			char[] c = s.toString().toCharArray();
			StringBuffer buff = new StringBuffer();
			for (int i = 0; i < c.length; i++) {
				if(i%4 ==2){
					buff.append(c[i]+"  ");
				}else{
					buff.append(c[i]);
				}
			}
			tv_phone.setText(buff.toString());
		}else{
			tv_phone.setVisibility(View.GONE);
		}
		
	}
	
	class SendTask extends AsyncTask<Void, Integer, AusResultDo>{

		@Override
		protected AusResultDo doInBackground(Void... arg0) {
			// Runs off the UI thread; the number is read from the field at the moment the task
			// executes.
			AusResultDo r = UserService.getInstance().requestVaild(F.user.getUid(), F.user.getSkey(), phone.getText().toString().trim());
			return r;
		}
		@Override
		protected void onPostExecute(AusResultDo result) {
			super.onPostExecute(result);
			dismissLoadingDialog();
			// A null result means the request failed; a result whose isError() is true is always
			// reported as the number being already bound.
			if(result !=null){
				if(!result.isError()){
					first_layout.setVisibility(View.GONE);
					second_layout.setVisibility(View.VISIBLE);
					getVerifi.setEnabled(false);
					msg_text.setText("已发送验证码至"+phone.getText().toString().trim()+"，请耐心等待");
					timer = new Timer();
					// The first tick comes one second after the send and then repeats every
					// second, on the Timer's own thread.
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							secondCount--;
							handler.sendEmptyMessage(0);
						}
					}, 1000,1000);
				}else{
					Toast.makeText(MobileVerifyActivity.this, "该手机号码已被绑定，请更换重试", Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(MobileVerifyActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shown before the request starts and dismissed at the start of onPostExecute,
			// whatever the result.
			showLoadingDialog("加载中...");
		}
		
	}
}
