/*
 * Shows the user's conversations on two swipeable pages, one for user chats and one for system
 * chats, with a radio-button pair kept in step with the ViewPager. Chats are read from ChatDao in
 * refreshData and split by sender uid into two lists that the two MessageAdapters share, so the
 * lists are refilled in place and the adapters are then notified. Refreshes come from three
 * places: the fragment becoming visible, a ChatDo arriving through the BaseActivity broadcast
 * (posted onto the main-thread handler), and an EventBus message that only redraws. The user list
 * carries a fixed header that opens QiuBoActivity, plus an advert header that appears only when
 * adverts exist.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.adapter.MessageAdapter;
import com.elmerio.jiaoyou.activity.adapter.ViewPaperAdapter;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.advert.util.AdvertUtil;
import com.elmerio.jiaoyou.dao.ChatDao;
import com.elmerio.jiaoyou.dao.domain.ChatDo;
import com.elmerio.jiaoyou.dao.domain.ChatFo;
import com.elmerio.jiaoyou.dao.domain.SysUid;
import com.elmerio.jiaoyou.util.EventMessage;
import com.elmerio.jiaoyou.util.JsonUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment implements View.OnClickListener,IBroadCast{
	
	ListView sysList;
	ListView userList;
	RelativeLayout clickLayout;
	RelativeLayout rl_ad;
	TextView tv_num;
	RadioButton userlayout;//聊天列表标签
	RadioButton syslayout;//系统列表标签
	/**
	 * The two lists are handed to the adapters once in initData; refreshData clears and refills
	 * these same objects rather than replacing them, so the adapters keep seeing current data.
	 */
	List<ChatFo> sysChats;
	List<ChatFo> userChats;
	private MessageAdapter sysAdapter;
	private MessageAdapter userAdapter;
	private ViewPaperAdapter viewPaperAdapter;
	ChatDao chatDao;
	View userHeadView,userAdHeadView;
	/**
	 * Built in initData on the looper of the thread running onCreateView, which is the main
	 * thread, so posted refreshes touch views from the UI thread.
	 */
	Handler handler;
	
	
	
	private ViewPager view_pager;
	/**
	 * Page order matters: index 0 is the user page and index 1 the system page, matching the
	 * setCurrentItem calls and the onPageSelected switch.
	 */
	private List<View> views = new ArrayList<View>();
	private  int viewPageIndex = 0;
	private Intent intent;
	
	public static MessageFragment newInstance(){
		MessageFragment f = new MessageFragment();
		return f;
	}
	
	@Override
	public View onCreateView(LayoutInflater rootinflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = rootinflater.inflate(R.layout.tab_message, container, false);
		// Registers with EventBus on every view creation; onDestroy unregisters.
		EventBus.getDefault().register(this);
		userlayout = (RadioButton)rootView.findViewById(R.id.rb_userlayout);
		syslayout = (RadioButton)rootView.findViewById(R.id.rb_syslayout);
		view_pager = (ViewPager) rootView.findViewById(R.id.view_pager);
		rootView.findViewById(R.id.go_sendmoney).setOnClickListener(this);
		LayoutInflater inflater =  LayoutInflater.from(getActivity());
		// Both pages inflate the same layout, so each one's ListView is looked up by the same id
		// inside its own inflated view.
		View userView = inflater.inflate(R.layout.message_item, null);
		View sysView = inflater.inflate(R.layout.message_item, null);
		userList = (ListView) userView.findViewById(R.id.list);
		sysList = (ListView) sysView.findViewById(R.id.list);
		
		views.add(userView);
		views.add(sysView);
		userHeadView = inflater.inflate(R.layout.message_headview, null);
		clickLayout = (RelativeLayout)userHeadView.findViewById(R.id.clickLayout);
		/**
		 * 广告头部-点击显示广告应用列表
		 */
		userAdHeadView = inflater.inflate(R.layout.message_adhead_view, null);
		tv_num = (TextView) userAdHeadView.findViewById(R.id.tv_num);
		rl_ad = (RelativeLayout) userAdHeadView.findViewById(R.id.rl_ad);
		userList.addHeaderView(userHeadView);
		// initData needs every view field above to be assigned already, since it attaches
		// listeners and adapters to them.
		initData();
		// Registers for receiveMessage callbacks; onDestroy undoes this.
		BaseActivity.registerReceiver(this);
		return rootView;
	}
	
	
	/**
	 * 添加ad
	 */
	private void setAdHead(){
		List<AdvertsDo> msgAd = AdvertUtil.getInstance().getMessageAD();
		// A null or empty advert list adds no header, so rl_ad gets no click listener and tv_num
		// is never set.
		if(msgAd != null && msgAd.size() !=0){
			/**
			 * 添加MessageAD
			 */
			tv_num.setText(Integer.toString(msgAd.size()));
			rl_ad.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity() , AppListActivity.class);
					startActivity(intent);
				}
			});
			// Added after userHeadView, so when it appears the advert header sits below the fixed
			// header.
			userList.addHeaderView(userAdHeadView);
		}
	}
	
	private void initData(){
		userlayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					view_pager.setCurrentItem(0);
				}
			}
		});
		syslayout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					view_pager.setCurrentItem(1);
				}
			}
		});
		clickLayout.setOnClickListener(this);
		// Runs before userList.setAdapter below, because on older platform versions ListView
		// rejects headers added after an adapter is set.
		setAdHead();
		chatDao = new ChatDao(getActivity());
		userChats = new ArrayList<ChatFo>();
		sysChats = new ArrayList<ChatFo>();
		userAdapter = new MessageAdapter(getActivity(), userChats);
		sysAdapter = new MessageAdapter(getActivity(), sysChats);
		// Looper.myLooper() here is the main looper, because initData runs inside onCreateView.
		handler = new Handler(Looper.myLooper());
		userList.setAdapter(userAdapter);
		userList.setAlwaysDrawnWithCacheEnabled(true);
		userList.setDrawingCacheEnabled(true);
		sysList.setAdapter(sysAdapter);
		sysList.setAlwaysDrawnWithCacheEnabled(true);
		sysList.setDrawingCacheEnabled(true);
		viewPaperAdapter = new ViewPaperAdapter(views);
		view_pager.setAdapter(viewPaperAdapter);
		view_pager.setCurrentItem(viewPageIndex);
		// Keeps the radio buttons in step when the user swipes; checking a button fires its own
		// listener, which sets the same page again.
		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				viewPageIndex = position;
				switch (viewPageIndex) {
				case 0:
					userlayout.setChecked(true);
					break;
				case 1:
					syslayout.setChecked(true);
					break;
				default:
					break;
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	public void onEventMainThread(EventMessage msg) {
		System.out.println("===========message11111111111 mainthread===============");
		// Only this one code triggers a redraw, and it re-renders the current lists without
		// querying ChatDao.
		if (msg.what == 5102324) {
			System.out.println("===========message 222222222mainthread===============");
			userAdapter.notifyDataSetChanged();
			sysAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void receiveMessage(Object msg) {
		
		if(msg instanceof ChatDo){
			System.out.println("===========message receive===============");
			// receiveMessage may be called off the main thread, so the refresh is posted to the
			// handler instead of touching the adapters directly.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					refreshData();
				}
			});
		}
		
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Re-reads chats every time the fragment becomes visible, so a tab switch shows messages
		// stored while it was hidden.
		if(isVisibleToUser){
			refreshData();
		}
	}
	
	public void refreshData(){
		List<ChatFo> fos = chatDao.getChatFos();
		Log.i("tab3", JsonUtil.Object2Json(fos));
		// A null or empty query leaves both lists as they were, so old entries stay on screen
		// rather than being cleared.
		if((fos != null)&&(fos.size()!=0)){
			sysChats.clear();
			userChats.clear();
			for(ChatFo fo:fos){
				// A uid below F.MAX_SYS_UID counts as a system sender; the Recommend_App uid is
				// dropped from both lists. Example: a uid at or above the limit goes to userChats,
				// a smaller uid other than Recommend_App goes to sysChats, and Recommend_App goes
				// nowhere.
				if(((fo.getFuid() < F.MAX_SYS_UID) && (fo.getFuid() != SysUid.Recommend_App.key))){
					sysChats.add(fo);
				}else{
					if(fo.getFuid() != SysUid.Recommend_App.key){
						userChats.add(fo);
					}
				}
			}
			userAdapter.notifyDataSetChanged();
			sysAdapter.notifyDataSetChanged();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		// clickLayout lives in userHeadView, while go_sendmoney is in the fragment's root layout.
		case R.id.clickLayout:
			intent = new Intent(getActivity(),QiuBoActivity.class);
			startActivity(intent);
			break;
		case R.id.go_sendmoney:
			intent = new Intent(getActivity(),SendPhoneMoneyActivity.class);
			startActivity(intent);
			break;
			
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registrations in onCreateView, so a destroyed fragment gets no more
		// broadcasts or events.
		BaseActivity.unregisterReceiver(this);
		EventBus.getDefault().unregister(this);
	}

}
