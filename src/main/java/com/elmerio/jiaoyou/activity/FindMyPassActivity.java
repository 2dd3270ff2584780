/*
 * Runs the forgotten-password screen: the user enters a phone number, confirms it in a dialog, and
 * a FindMyPassRunnable carrying the number and a FindMyPassHandler is queued on ThreadUtil.
 * success() then swaps the input for a message and a resend button and starts a 60-second
 * countdown. A Timer ticks once a second off the main thread, and the Handler updates the button
 * on the main thread until the count reaches zero. At zero it re-enables the button and resets the
 * count.
 */
package com.elmerio.jiaoyou.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.AlertDialog;
import com.elmerio.jiaoyou.handler.FindMyPassHandler;
import com.elmerio.jiaoyou.runnable.FindMyPassRunnable;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.util.Timer;
import java.util.TimerTask;

public class FindMyPassActivity extends BaseActivity implements View.OnClickListener{
	TextView title,textView;
	EditText phone;
	Button again,getcode;
	ImageView back;
	LinearLayout phone_layout;
	FindMyPassHandler findhandler;
	Timer timer;
    /**
     * Seconds left before a resend is allowed; decremented by the timer task and set back to 60
     * when the countdown ends.
     */
    int secondCount = 60;
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0 is handled. While the count is above zero the button stays gray and
            // shows the seconds left, for example 59 one second after success(). At zero it gets
            // white text and its normal background, is enabled, and the timer is stopped.
            if (msg.what==0) {
            	if (secondCount>0){
            		again.setBackgroundResource(R.drawable.button_gray);
					again.setText(String.format("%d秒后重新获取",secondCount));
            	}else{
            		again.setTextColor(FindMyPassActivity.this.getResources().getColor(R.color.white));
            		again.setBackgroundResource(R.drawable.aus_btn_bg);
            		again.setEnabled(true);
            		again.setText("重新获取");
            		timer.cancel();
            		timer.purge();
            		secondCount = 60;
           		 }
            }
        }};						
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_findmypass);
		setStatuebar(this,true);
		initView();
	}
	private void initView() {
		title = (TextView)findViewById(R.id.title_name);
		title.setText("忘记密码");
		textView=(TextView)findViewById(R.id.textView);
		phone  = (EditText)findViewById(R.id.phone);
		again=(Button)findViewById(R.id.again);
		getcode = (Button)findViewById(R.id.getcode);
		back =(ImageView)findViewById(R.id.back);
		again.setOnClickListener(this);
		getcode.setOnClickListener(this);
		back.setOnClickListener(this);
		phone_layout = (LinearLayout)findViewById(R.id.phone_layout);
		// Created once and shared by every runnable queued from this screen, whether from the
		// dialog or from the resend button.
		findhandler = new FindMyPassHandler(this);
		
	}
	@Override
	public void receiveMessage(Object msg) {
		
	}

    /**
     * The layout swap runs only while the resend button is hidden, that is on the first success;
     * later calls only disable the button and restart the countdown.
     */
    public void success(){
    	again.setEnabled(false);
    	if(!again.isShown()){
    		phone_layout.setVisibility(View.GONE);
    		getcode.setVisibility(View.GONE);
    		again.setVisibility(View.VISIBLE);
    		textView.setText("我们已经发送账号和密码到这个手机号码\n"+"+86"+phone.getText().toString().trim());
    		textView.setGravity(Gravity.CENTER);
    	}
    	// A new Timer is made on each call; an earlier one (a number confirmed twice) is cancelled
    	// first, so only one timer ticks at a time.
    	if (timer != null)
    		timer.cancel();
    	timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                secondCount--;
                handler.sendEmptyMessage(0);
            }
        },1000,1000);
    }
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.getcode:
			// The number is validated before any dialog is shown, so an invalid number only
			// produces a toast and nothing is queued.
			if(StringUtil.isMobileNO(phone.getText().toString().trim())==false){
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			
			new AlertDialog(this).builder().setTitle("确认手机号码").
			setMsg("我们将发送账号及密码到这个号码：\n"+"+86"+phone.getText().toString().trim()).
			setNegativeButton("取消", new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
				}
			}).setPositiveButton("确认", new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ThreadUtil.execute(new FindMyPassRunnable(phone.getText().toString().trim(),findhandler));
				}
			}).show();
			
			break;
		case R.id.again:
			// Resending skips the confirmation dialog; the button stays disabled from success()
			// until the countdown reaches zero.
			ThreadUtil.execute(new FindMyPassRunnable(phone.getText().toString().trim(),findhandler));
			break;
		}
	}

}
