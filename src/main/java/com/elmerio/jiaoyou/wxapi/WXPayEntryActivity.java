/*
 * Receives the WeChat SDK's callback after a payment and shows the outcome on a small dialog-style
 * screen. Both onCreate and onNewIntent hand the incoming intent to the SDK API, which dispatches
 * it to onReq or onResp on this activity. A successful pay response starts a background VIP-info
 * refresh, calls autoLogin on MainActivity, shows a success toast and closes the screen. Any other
 * error code shows a failure message and closes.
 */
package com.elmerio.jiaoyou.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.MainActivity;
import com.elmerio.jiaoyou.handler.VipInfoHandler;
import com.elmerio.jiaoyou.runnable.VipInfoRunnable;
import com.elmerio.jiaoyou.util.ThreadUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends BaseActivity implements
		IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;
	private TextView content;
	private BaseActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lovetree_dialog);
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		content = (TextView) findViewById(R.id.content);
		content.setText("");
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		// The SDK reads the launching intent here and calls back onReq or onResp below.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent() pointing at the newest callback when this activity is reused
		// instead of recreated.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		 Log.d(TAG, "weixin_onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);
		// 5: response type of a WeChat pay request
		if (resp.getType() == 5) {
			// errCode 0 is success, and every other code takes the failure branch. Responses of
			// other types fall through, so the screen stays open until OK is tapped.
			switch (resp.errCode) {
			case 0:
				content.setText("购买成功");
				// The handler is bound to the main looper, so VIP results from the worker thread
				// are handled on the UI thread.
				ThreadUtil.execute(new VipInfoRunnable(new VipInfoHandler(Looper.getMainLooper(), this)));
				BaseActivity.getActivity(MainActivity.class).autoLogin();
				Toast.makeText(this, "购买成功", Toast.LENGTH_SHORT).show();
				finish();
				break;
			default:
				content.setText("购买失败");
				Toast.makeText(this, "购买失败", Toast.LENGTH_SHORT).show();
				finish();
				break;
			}

		}
	}

	@Override
	public void receiveMessage(Object message) {
	}
}
