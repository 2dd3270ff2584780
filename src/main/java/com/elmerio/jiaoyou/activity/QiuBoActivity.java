/*
 * Sends one text through SnsService.bomb for the current user. onClick validates the trimmed text
 * and runs the request on a background thread, which posts SUCCESS or FAIL to BombHandler. success
 * is the callback that toasts and closes the page.
 */
package com.elmerio.jiaoyou.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.handler.BombHandler;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.SnsService;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

/**
 * 求博轰炸：把一段话群发给异性用户，每天一次；结果由 BombHandler 处理
 */
public class QiuBoActivity extends BaseActivity implements View.OnClickListener {

	private EditText content;
	private BombHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_qiubo);
		setStatuebar(this, true);

		((TextView) findViewById(R.id.title_name)).setText("求博轰炸");
		findViewById(R.id.back).setOnClickListener(this);
		content = (EditText) findViewById(R.id.content);
		findViewById(R.id.submit).setOnClickListener(this);
		// Created once with the activity; the worker thread only posts message codes to it and
		// never touches views.
		handler = new BombHandler(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			// Final so the worker thread reads the text taken at click time.
			final String text = content.getText().toString().trim();
			if (StringUtil.isBlank(text)) {
				Toast.makeText(this, "请输入要发送的内容", Toast.LENGTH_SHORT).show();
				return;
			}
			ThreadUtil.execute(new Runnable() {
				@Override
				public void run() {
					AusResultDo rst = SnsService.getInstance().bomb(F.user.getUid(), F.user.getSkey(), text);
					// A null result and an error result both count as FAIL.
					handler.sendEmptyMessage(rst != null && !rst.isError() ? BombHandler.SUCCESS : BombHandler.FAIL);
				}
			});
			break;
		}
	}

	/** 发送成功 */
	public void success() {
		Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void receiveMessage(Object msg) {
	}
}
