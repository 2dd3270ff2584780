/*
 * Sends free-text feedback from the logged-in user. A non-blank entry is passed to
 * ReportService.addReport on a worker thread, using F.user's uid and skey. The outcome goes to
 * ReportHandler as message what 1 on success or -1 on error, and a blank entry only shows a
 * prompt.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.handler.ReportHandler;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.ReportService;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

public class ReportActivity extends BaseActivity implements View.OnClickListener{
   
    TextView title;                 //title
    View back;                      //返回按钮
    
    EditText content;               //意见
    Button submit;                  //提交
    
    ReportHandler handler;          //提交结果处理
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.report);
	
	setStatuebar(this, true);
	
	initView();
	initData();
    }
    
    /**
     * 设置view
     */
    private void initView(){
	//title
	title=(TextView)findViewById(R.id.title_name);
	back=findViewById(R.id.back);
	
	content=(EditText)findViewById(R.id.content);
	// The hint includes the app name read from resources.
	content.setHint("您对"+getResources().getString(R.string.app_name)+"提出的建议和意见是我们前进的动力~~~");
	
	//提交
	submit=(Button)findViewById(R.id.submit);
	// Created before initData registers the click listeners, so it already exists by the first
	// submit.
	handler=new ReportHandler(this);
    }
    
    private void initData(){
	back.setOnClickListener(this);
	submit.setOnClickListener(this);
	
	title.setText("意见反馈");
    }
    
    @Override
    protected void onStart() {
	super.onStart();
    }

    @Override
    protected void onResume() {
	super.onResume();
    }
    
    @Override
    public void onClick(View v) {
	switch(v.getId()){
	    case R.id.back:
		finish();
		break;
	    case R.id.submit:
		// The text is read on the UI thread and captured as final for the worker thread.
		final String report=content.getText().toString();
		if(StringUtil.isNotBlank(report)){
		    ThreadUtil.execute(new Runnable() {
			
			@Override
			public void run() {
			    Message message=new Message();
			    // A blocking service call that runs off the main thread; the handler passes the
			    // result back to the UI.
			    AusResultDo rst=ReportService.getInstance().addReport(F.user.getUid(), F.user.getSkey(), report);
			    if(!rst.isError()){
				// ReportHandler distinguishes the outcome only by what: 1 means success and -1
				// means an error result.
				message.what=1;
			    }else{
				message.what=-1;
			    }
			    handler.sendMessage(message);
			}
		    });
		}else{
		    // Nothing is sent for an empty entry; the user only sees a prompt.
		    showToast(this, "真的没有什么话对我说么~");
		}
		break;
	    default:
		break;
	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	super.onActivityResult(requestCode, resultCode, data);
	Log.d("RegisterActivity", requestCode + "/" + resultCode);
    }
    
    /**
     * 接收消息
     * @param msg
     */
    @Override
    public void receiveMessage(Object msg){
	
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
    } 
    @Override
    protected void onDestroy() {
	super.onDestroy();
	Log.d("register", "destory");
    }
}
