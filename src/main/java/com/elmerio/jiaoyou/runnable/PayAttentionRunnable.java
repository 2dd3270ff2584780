/*
 * Follows or follows back a user, by target uid, and sends the result under "key_result" with what
 * set to F.SUCCESS or F.FAIL.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.SnsService;

public class PayAttentionRunnable implements Runnable {

	private int tuid;
	private Handler handler;
	private boolean payAttentionSwitch;

	public PayAttentionRunnable(int tuid, Handler handler,
			boolean payAttentionSwitch) {
		this.handler = handler;
		this.payAttentionSwitch = payAttentionSwitch;
		this.tuid = tuid;
	}

	@Override
	public void run() {
		AusResultDo aprd = null;
		// payAttentionSwitch false calls payAttention, and true calls payAttentionBack.
		if (!payAttentionSwitch)
			aprd = SnsService.getInstance().payAttention(F.user.getUid(),
					F.user.getSkey(), tuid);
		else 
			aprd = SnsService.getInstance().payAttentionBack(F.user.getUid(),
					F.user.getSkey(), tuid);
		
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// A null result counts as failure and is still put in the bundle as null.
		if (aprd == null || aprd.isError())
			msg.what = F.FAIL;
		else
			msg.what = F.SUCCESS;

		bundle.putSerializable("key_result", aprd);

		msg.setData(bundle);
		handler.sendMessage(msg);
	}

}
