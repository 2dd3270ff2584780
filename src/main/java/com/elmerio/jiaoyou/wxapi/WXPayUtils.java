/*
 * Sends a prepared WeChat PayReq. execute closes the caller's loading dialog, registers the app id
 * on a new SDK API and dispatches the request. The result comes back through
 * WXPayEntryActivity.onResp.
 */
package com.elmerio.jiaoyou.wxapi;

import com.elmerio.jiaoyou.activity.BaseActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayUtils {
	private BaseActivity mActivity;
	private PayReq req;
	
	public WXPayUtils(BaseActivity mActivity, PayReq req){
		this.mActivity = mActivity;
		this.req = req;
	}
	
	public void execute(){
		mActivity.dismissLoadingDialog();
		IWXAPI msgApi = WXAPIFactory.createWXAPI(mActivity, null);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		msgApi.sendReq(req);
	}
}
