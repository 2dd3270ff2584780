/*
 * Applies VIP user-list replies to whichever host created the handler: a NewRecommedActivity or a
 * VipClubdActivity. isLoadMore, fixed at construction, chooses between first-page and next-page
 * handling. The reply is an AusResultDo under "key_result". First-page JSON is also stored in
 * PropertiesUtil under VipUsers. Any other host type gets the cache write but no list update.
 */
package com.elmerio.jiaoyou.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.NewRecommedActivity;
import com.elmerio.jiaoyou.activity.VipClubdActivity;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;

public class RecommendV2Handler extends Handler {
	private PropertiesUtil propertiesUtil;
	private BaseActivity activity;
	/**
	 * Set once in the constructor. true routes results to nextPage and reset code 2; false routes
	 * them to refresh and reset code 1.
	 */
	private boolean isLoadMore = false;
	
	public RecommendV2Handler(Looper loop, BaseActivity activity, boolean isLoadMore) {
		super(loop);
		this.isLoadMore = isLoadMore;
		this.activity = activity;
		propertiesUtil = PropertiesUtil.getInstance();
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Replies that arrive after the activity is gone or finishing are dropped entirely.
		if(activity != null && !activity.isFinishing()){
			// The result is read for every what value but only dereferenced in the SUCCESS branch.
			AusResultDo aprd = (AusResultDo) msg.getData().getSerializable("key_result");
			switch (msg.what) {
			case F.FAIL:
				
				// UI updates go through the registered NewRecommedActivity instance, not the
				// activity field; a VipClubdActivity host is updated directly.
				if(activity instanceof NewRecommedActivity){
					// Codes 2 and 1 match the LOAD and REFRESH values used by RecommendHandler for
					// resetList.
					if(isLoadMore){
						BaseActivity.getActivity(NewRecommedActivity.class).resetList(2);
					}else{
						BaseActivity.getActivity(NewRecommedActivity.class).resetList(1);
					}
				}else if(activity instanceof VipClubdActivity){
					((VipClubdActivity) activity).resetList(isLoadMore ? 2 : 1);
				}
				
				Log.i("RecommendV2Handler", "获取首页VIP失败");
				break;
				
			case F.SUCCESS:
				// A SUCCESS message whose result carries an error or no payload changes nothing,
				// not even the list state.
				if (!aprd.isError() && aprd.getResut() != null) {
					if(isLoadMore){
						if(activity instanceof NewRecommedActivity){
							BaseActivity.getActivity(NewRecommedActivity.class).nextPage(
									JsonUtil.Json2List(aprd.getResut().toString(), UserDo.class));
							// After appending the page, resetList(2) ends the load-more state. The
							// VipClubdActivity branch below does not call it.
							BaseActivity.getActivity(NewRecommedActivity.class).resetList(2);
						}else if(activity instanceof VipClubdActivity){
							((VipClubdActivity) activity).nextPage(JsonUtil.Json2List(aprd.getResut().toString(), UserDo.class));
						}
					}else{
						// Only first-page JSON is cached, as the raw payload string. Load-more
						// pages never overwrite it.
						propertiesUtil.setString(PropertiesUtil.SpKey.VipUsers, aprd.getResut().toString());
						Log.i("RecommendV2Handler", "获取首页VIP成功");
						// A NullPointerException during the list update is dropped. The cache
						// write above has already happened, so the stored data stays.
						try{
							if(activity instanceof NewRecommedActivity){
								BaseActivity.getActivity(NewRecommedActivity.class).refresh(
										JsonUtil.Json2List(aprd.getResut().toString(), UserDo.class));
								BaseActivity.getActivity(NewRecommedActivity.class).resetList(1);
							}else if(activity instanceof VipClubdActivity){
								((VipClubdActivity) activity).refresh(JsonUtil.Json2List(aprd.getResut().toString(), UserDo.class));
							}
						}catch(NullPointerException e){
							
						}
					}
				}
				break;
			}
		}
	}
}
