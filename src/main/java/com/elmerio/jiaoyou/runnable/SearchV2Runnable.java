/*
 * Runs a search for the logged-in user on a worker thread and hands the whole result to the given
 * Handler, tagged as success or failure.
 */
package com.elmerio.jiaoyou.runnable;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.dao.domain.SearchDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.SnsService;

public class SearchV2Runnable implements Runnable{
	private SearchDo search;
	private int pg;
	private int size;
	private Handler handler;
	public SearchV2Runnable(Handler handler,SearchDo search, int pg, int size){
		this.search=search;
		this.handler=handler;
		this.pg=pg;
		this.size=size;
	}
	@Override
	public void run() {
		AusResultDo aprd = SnsService.getInstance().searchV2(F.user.getUid(), F.user.getSkey(), this.search, pg, size);
		Message msg=new Message();
		Bundle bundle=new Bundle();
		// Starts as failure, so only a result whose error flag is clear is reported as success.
		msg.what=F.FAIL;
		if(!aprd.isError()){
			msg.what=F.SUCCESS;
		}
		bundle.putSerializable("key_result", aprd);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

}
