/*
 * Shows recommended users, each with a face, an age and city line, a name and a greeting area,
 * limited to one greeting per user every 24 hours. The last send time for each user is kept
 * through PropertiesUtil under SpKey.isSayHello plus the uid. getView reads that time to choose
 * the heart icon, and onClick reads and writes it when the greeting area is tapped. setData must
 * be called before the list is shown, because getCount reads userList.
 */
package com.elmerio.jiaoyou.activity.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.PersonalInfoActivity;
import com.elmerio.jiaoyou.dao.LocationDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.manager.impl.InfoSayHello;
import com.elmerio.jiaoyou.service.ChatService;
import com.elmerio.jiaoyou.util.DateUtil;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.glide.GlideRoundTransform;

import java.util.List;

public class NewRecommedAdpter extends BaseAdapter implements View.OnClickListener{
	List<UserDo> userList;
	PropertiesUtil prop = PropertiesUtil.getInstance();
	private RequestManager glideRequest;// 图片
	private BaseActivity activity;
	LocationDao locationDao;
	private LayoutInflater inflater;
	public NewRecommedAdpter(BaseActivity activity) {
		glideRequest = Glide.with(activity);
		this.activity = activity;
		locationDao = new LocationDao(activity);
		inflater = LayoutInflater.from(activity);
	}
	
	public void setData(List<UserDo> data){
		this.userList = data; 
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the UserDo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a null convertView is inflated, which is enough because this adapter has one row
		// layout.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.new_recommend_user, null);
			holder.face = (ImageView) convertView.findViewById(R.id.face);
			holder.heart = (ImageView) convertView.findViewById(R.id.heart);
			holder.tv_age = (TextView) convertView.findViewById(R.id.tv_age);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.sendheart = (LinearLayout) convertView.findViewById(R.id.sendheart);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final UserDo userInfo = userList.get(position);
		long lastCheck;
		
		// 0 is the default when no greeting has ever been sent to this user.
		lastCheck = prop.getLong(PropertiesUtil.SpKey.isSayHello + userInfo.getUid().toString(),0);
		// Shows small_hi_p when more than a day (86,400,000 ms) has passed since the last send, or
		// when the stored value is 1; never sent (0) also counts as past a day. Otherwise it shows
		// small_hi_n, so a send 5 hours ago gives small_hi_n.
		if(System.currentTimeMillis()-lastCheck>(1000 * 60 * 60 * 24) || lastCheck==1){
			holder.heart.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_hi_p));
		}else{
			holder.heart.setImageDrawable(activity.getResources().getDrawable(R.drawable.small_hi_n));
		}
		
		glideRequest.load(userInfo.getFace()).transform(new GlideRoundTransform(activity)).crossFade().into(holder.face);
		holder.face.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,PersonalInfoActivity.class);
				intent.putExtra("UP", userInfo);
				intent.putExtra("person_next", true);
				activity.startActivity(intent);
			}
		});
		// Age is birth2Age cut to an int followed by 岁, or a single space when birth is null.
		String age = userInfo.getBirth()!=null? (int)DateUtil.birth2Age(userInfo.getBirth())+"岁":" ";
		holder.tv_age.setText(age +" | "+locationDao.getLocation(userInfo.getCity()).getName());
		holder.tv_name.setText(userInfo.getNick());
		
		// The plain tag holds the user, and the tag keyed by R.id.heart holds the icon view, so
		// onClick can update the tapped row's icon without searching the layout.
		holder.sendheart.setTag(userInfo);
		holder.sendheart.setTag(R.id.heart, holder.heart);
		holder.sendheart.setOnClickListener(this);
		
		return convertView;
	}

	@Override
	public void onClick(View arg0) {
		// The face branch casts the tag to UserDo, so it only fits views tagged that way; getView
		// gives the face its own listener.
		switch (arg0.getId()) {
		case R.id.face:
			System.out.println("t1:" + JsonUtil.Object2Json(arg0.getTag()));
			Intent intent = new Intent(activity, PersonalInfoActivity.class);
			intent.putExtra("UP", (UserDo) arg0.getTag());
			intent.putExtra("person_next", true);
			activity.startActivity(intent);
			break;
		case R.id.sendheart:
			UserDo user  = (UserDo)arg0.getTag();
			long lastCheck;
			lastCheck = prop.getLong(PropertiesUtil.SpKey.isSayHello + user.getUid().toString(),0);
			// Never sent: store the current time, send the greeting built from F.user, and switch
			// the icon to small_hi_n.
			if(lastCheck == 0){
				PropertiesUtil.getInstance().setLong(PropertiesUtil.SpKey.isSayHello + user.getUid().toString(), System.currentTimeMillis());
				ChatService.getInstance().sayHello(user, InfoSayHello.greetSb(F.user));
				((ImageView)arg0.getTag(R.id.heart)).setImageResource(R.drawable.small_hi_n);
				Toast.makeText(activity, "已和对方打招呼", Toast.LENGTH_SHORT).show();
			}else if(System.currentTimeMillis() - lastCheck < (1000 * 60 * 60 * 24)){
				
				 //计算距离下次可发送还有多少小时
			     //一天的毫秒数
			    long nd = 1000 * 60 * 60 * 24;
			    //获得两个时间的毫秒时间差异
			    long diff = System.currentTimeMillis() - lastCheck;
			    // Time left until the 24 hours are up; for example, a last send 5.5 hours ago
			    // leaves 18.5 hours, which intValue truncates to 18 in the toast.
			    diff = nd - diff ;
			    double result = diff * 1.0 / (1000 * 60 * 60) ;
			    Toast.makeText(activity, "距离下次对TA发送心动还有" + new Double(result).intValue() + "小时", Toast.LENGTH_SHORT).show();
			}else{
				// A day or more has passed: same send as the never-sent case, which also refreshes
				// the stored time.
				PropertiesUtil.getInstance().setLong(PropertiesUtil.SpKey.isSayHello + user.getUid().toString(), System.currentTimeMillis());
				ChatService.getInstance().sayHello(user, InfoSayHello.greetSb(F.user));
				((ImageView)arg0.getTag(R.id.heart)).setImageResource(R.drawable.small_hi_n);
				Toast.makeText(activity, "已对和对方打招呼", Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Caches a recommendation row's child views so a recycled row skips findViewById.
	 */
	private class ViewHolder{
		ImageView face;
		ImageView heart;
		TextView tv_age;
		TextView tv_name;
		LinearLayout sendheart;
	}

}
