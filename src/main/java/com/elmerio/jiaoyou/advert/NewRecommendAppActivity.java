/*
 * Screen listing recommended apps: a rotating banner of banner ads above a list of list ads, both
 * read from AdvertUtil. The ads placed on screen are reported together once through sendAdExport.
 * Leaving by the back button or the back key first checks a stored queue of popup ads. If one
 * remains, it is reported, shown in an exit dialog and removed from the stored queue; otherwise
 * the activity finishes.
 */
package com.elmerio.jiaoyou.advert;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.advert.banner.CBViewHolderCreator;
import com.elmerio.jiaoyou.advert.banner.ConvenientBanner;
import com.elmerio.jiaoyou.advert.banner.NetworkImageHolderView;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.advert.util.AdvertUtil;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;

import java.util.ArrayList;
import java.util.List;

public class NewRecommendAppActivity extends BaseActivity {

	private ConvenientBanner<AdvertsDo> banner;
	private TextView titleName;
	private ListAdAdapter lAdapter;
	private ListView listView;
	
	private List<AdvertsDo> bList,list,backList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommed_app);
		setStatuebar(this, true);
		
		initView();
		initData();
	}

	private void initData() {
		bList = AdvertUtil.getInstance().getBannerAD();
		list = AdvertUtil.getInstance().getListAD();
		List<AdvertsDo> sList =new ArrayList<AdvertsDo>();
		// A missing or empty banner list hides the banner; otherwise its pages turn every 3000 ms.
		if (bList == null || bList.size() == 0) {
			banner.setVisibility(View.GONE);
		}else{
			sList.addAll(bList);
			banner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
				@Override
				public NetworkImageHolderView createHolder() {
					return new NetworkImageHolderView();
				}
			}, bList).setPageIndicator(new int[] { R.drawable.ic_focus,R.drawable.ic_focus_select });
			banner.startTurning(3000);
		}
		
		if (list != null && list.size() != 0) {
			sList.addAll(list);
			lAdapter = new ListAdAdapter(this,list);
			listView.setAdapter(lAdapter);
		}
		// Banner and list ads are gathered into sList so one export call covers both, and the call
		// is skipped when nothing was placed.
		if (sList.size()!=0) {
			AdvertUtil.getInstance().sendAdExport(this, sList);
		}
	}

	private static class ViewHolder{
		ImageView imageView;
	}
	
	private void initView(){
		banner=(ConvenientBanner<AdvertsDo>) findViewById(R.id.banner);
		listView= (ListView) findViewById(R.id.lv_list);
		titleName=(TextView) findViewById(R.id.title_name);
		titleName.setText("精彩应用");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				exitCurrent();
			}
		});
	}

	private void exitCurrent(){
		
		// Popup ads are kept as a JSON list in preferences; taking the head and saving the rest
		// back means each back press uses up one popup ad until the list is empty.
		backList = JsonUtil.Json2List(PropertiesUtil.getInstance().getString(PropertiesUtil.SpKey.POPUP_AD, ""), AdvertsDo.class);
		if (backList==null||backList.size()==0) {
			finish();
		}else {
			List<AdvertsDo> sList =new ArrayList<AdvertsDo>();
			sList.add(backList.get(0));
			AdvertUtil.getInstance().sendAdExport(this, sList);
			showExitAdDialog(backList.get(0), 0);
			backList.remove(0);
			PropertiesUtil.getInstance().setString(PropertiesUtil.SpKey.POPUP_AD, JsonUtil.Object2Json(backList));
		}
		
	}
	
	@Override
	public void receiveMessage(Object msg) {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back presses go through exitCurrent, and the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitCurrent();
		}
		return false;
	}
}
