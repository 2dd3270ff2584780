/*
 * Turns one recommended sale into a ConfirmDialog. Confirming shows a loading dialog and runs a
 * PayRunnable on a worker thread through ThreadUtil, with Alipay as the pay type.
 */
package com.elmerio.jiaoyou.activity.widget.dialog;

import android.os.Looper;
import android.view.View;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.ChatActivity;
import com.elmerio.jiaoyou.dao.domain.SellUpdateDo;
import com.elmerio.jiaoyou.dao.enums.JumpEnum;
import com.elmerio.jiaoyou.dao.enums.PayType;
import com.elmerio.jiaoyou.handler.PayHandler;
import com.elmerio.jiaoyou.runnable.PayRunnable;
import com.elmerio.jiaoyou.util.ThreadUtil;

/**
 * 聊天里的升级服务推荐（/pay/jumpSell 的结果）：确定后按推荐的 sellId 用支付宝下单，与购买页默认的支付方式相同。
 */
public class UpgradeServiceDialog {

	private ChatActivity activity;
	private SellUpdateDo sell;
	private int jumpId;

	public UpgradeServiceDialog(ChatActivity activity, SellUpdateDo sell, int jumpId) {
		this.activity = activity;
		this.sell = sell;
		this.jumpId = jumpId;
	}

	public void showDialog() {
		JumpEnum jump = JumpEnum.getJumpById(jumpId);
		// Shows getPrice() / 100 followed by 元, while PayRunnable receives the undivided price. A
		// null description becomes an empty line.
		String content = sell.getTitle() + "  " + sell.getPrice() / 100 + "元\n" + (sell.getDesc() == null ? "" : sell.getDesc());
		// The title falls back to fixed text when jumpId matches no JumpEnum. The later button is
		// not routed to the listener, so it only closes the dialog.
		new ConfirmDialog(activity).showTips(jump == null ? "升级服务" : jump.desc, content, true, "立即升级", "以后再说",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.ok) {
							activity.showLoadingDialog("请求中...");
							// Click listeners run on the main thread, so myLooper() here is the
							// main looper, and PayHandler is built on it.
							ThreadUtil.execute(new PayRunnable(sell.getTitle(), sell.getPrice(), sell.getSellId(),
									PayType.ALIPAY, new PayHandler(Looper.myLooper(), activity), activity));
						}
					}
				});
	}
}
