/*
 * Turns payment outcomes posted from worker code into UI actions on a BaseActivity. Each message
 * code picks a branch that closes the loading dialog, shows a toast, opens a payment page or
 * starts a charge through the JPay SDK. Payloads travel in the message Bundle under KEY_URL (page
 * address) or KEY_ALIPAY_RST (result text or order note). Several success paths start a
 * VipInfoRunnable on ThreadUtil, whose VipInfoHandler is bound to the main looper and brings the
 * VIP state up to date.
 */
package com.elmerio.jiaoyou.handler;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.jpay.sdk.JPay;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.MainActivity;
import com.elmerio.jiaoyou.activity.RechargeableActivity;
import com.elmerio.jiaoyou.activity.WebViewActivity;
import com.elmerio.jiaoyou.runnable.VipInfoRunnable;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.SystemUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

public class PayHandler extends Handler {
	private BaseActivity activity;
	/**
	 * Bundle key for the payment page address carried by SUCCESS messages.
	 */
	public static final String KEY_URL="ku";
    /**
     * Bundle key for result text: ALIPAY_OK shows it in a toast, NONBANK_OK reads it, and JPAY_OK
     * passes it to the charge call.
     */
    public static final String KEY_ALIPAY_RST="alipay_rst";
	/**
	 * Message codes compared with msg.what. The negative values are failures or a missing app, and
	 * the positive values are outcomes.
	 */
	public static final int FAIL = -1;
	public static final int SUCCESS = 1;
	public static final int ALIPAY_OK= 2;
	public static final int JPAY_OK= 3;
	public static final int NO_WECHAT=-2;
	public static final int NONBANK_OK=4;
	public static final int NO_ALIPAY=-3;
	public static final int NO_WECHATPAY=-4;
	public static final int WECHAT_OK=5;
	/**
	 * The looper decides which thread runs handleMessage. The branches touch dialogs, toasts and
	 * activities, so it has to be the main looper.
	 */
	public PayHandler(Looper loop, BaseActivity activity) {
		super(loop);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case FAIL:
			activity.dismissLoadingDialog();
			activity.showToast(activity, "请求失败,请稍后重试");
			break;
		case SUCCESS:
			activity.dismissLoadingDialog();
			// Devices that SystemUtil reports as older Vivo models get the page in an external
			// viewer through ACTION_VIEW. Other devices load it in WebViewActivity with title and
			// url extras.
			if(SystemUtil.isLowVivo()){
				Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(msg.getData().getString(KEY_URL)));
				activity.startActivity(intent);
			}else{
				Intent i=new Intent(activity, WebViewActivity.class);
				i.putExtra("title", "支付");
				i.putExtra("url", msg.getData().getString(KEY_URL));
				activity.startActivity(i);
			}
			break;
		case ALIPAY_OK:
			ThreadUtil.execute(new VipInfoRunnable(new VipInfoHandler(
					Looper.getMainLooper(), activity)));
			activity.dismissLoadingDialog();
			((MainActivity) activity.getActivity(MainActivity.class))
					.autoLogin();
			// A blank or missing result falls back to a generic completion text.
			String x=msg.getData().getString(KEY_ALIPAY_RST);
			activity.showToast(activity,StringUtil.isBlank(x)?"请求完成":x);
			break;
		case NO_ALIPAY:
			activity.dismissLoadingDialog();
			Toast.makeText(activity, "您还没有安装支付宝喔~~", Toast.LENGTH_SHORT).show();
			break;
		case NO_WECHAT:
			activity.dismissLoadingDialog();
			Toast.makeText(activity, "您还没有安装微信喔~~", Toast.LENGTH_SHORT).show();
			break;
		case NO_WECHATPAY:
			activity.dismissLoadingDialog();
			Toast.makeText(activity, "暂不支持微信支付喔,敬请期待~~", Toast.LENGTH_SHORT).show();
			break;
		case JPAY_OK:
			final String jpayMsg=msg.getData().getString(KEY_ALIPAY_RST);
			// The charge result comes back later through the IChargeResult callback rather than
			// from this call.
			JPay.getInstance().charge("5014", "TQVR", "200", "", jpayMsg, "1金豆",
					"2.00元", new JPay.IChargeResult() {
						@Override
						public void onChargeResult(int retCode, String retMsg) {
							Log.d("测试程序收到计费结果：", "retCode = " + retCode + ",retMsg = " + retMsg);
							// Code 0 grants the item, refreshes VIP info and closes the love-tree
							// dialog. Codes 1 to 3 show the SDK's own message, and any other code
							// is ignored.
							switch (retCode) {
								case 0:
									Toast.makeText(activity, "您已获得1金豆", Toast.LENGTH_SHORT).show();
									ThreadUtil.execute(new VipInfoRunnable(new VipInfoHandler(
											Looper.getMainLooper(), activity)));
									activity.dismissLoveTreeDialog();
									break;
							    case 1:
							    case 2:
							    case 3:
							    	Toast.makeText(activity, retMsg, Toast.LENGTH_SHORT).show();
							    	break;
							}
						}
					});
					break;
			case NONBANK_OK:
				ThreadUtil.execute(new VipInfoRunnable(new VipInfoHandler(
						Looper.getMainLooper(), activity)));
				activity.dismissLoadingDialog();
				// The cast on the following call needs the host to be a RechargeableActivity; any
				// other BaseActivity throws ClassCastException.
				String retMsg=msg.getData().getString(KEY_ALIPAY_RST);
				((RechargeableActivity) activity).RechargeFinish();
				
			// There is no break after RechargeFinish, so NONBANK_OK runs on into this case. The
			// case only leaves the switch, and WECHAT_OK itself does nothing.
			case WECHAT_OK:
				break;
		}
	}

}
