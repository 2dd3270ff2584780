/*
 * Lays out recommended users three to a row in a list, each cell showing a photo, an age and a
 * heart button. getCount turns the number of users into a number of rows, and getView binds the
 * users of one row into a recycled cell, hiding cells that fall past the end of the list. Each
 * photo and heart area carries its user as a view tag, so the one shared onClick can open that
 * user's profile or, through HeartTask, send a heart. PropertiesUtil holds which user ids were
 * already hearted: getView reads it to pick each icon, and HeartTask writes to it after sending.
 */
package com.elmerio.jiaoyou.activity.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.PersonalInfoActivity;
import com.elmerio.jiaoyou.activity.widget.RoundedCornerImageView;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.service.ChatService;
import com.elmerio.jiaoyou.util.DateUtil;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;

import java.util.List;

public class RecommendCellAdpter extends BaseAdapter implements View.OnClickListener {
	/**
	 * Shared store of hearted user ids, read by getView to pick each icon and updated by HeartTask
	 * after a heart is sent.
	 */
	PropertiesUtil prop = PropertiesUtil.getInstance();
	private BaseActivity activity;
	List<UserDo> data;
	public RecommendCellAdpter(BaseActivity activity,List<UserDo> data) {
		this.activity = activity;
		this.data = data;
	}

	/**
	 * Replaces the list without notifying the list view, so rows change only when the adapter is
	 * next redrawn.
	 */
	public void setData(List<UserDo> data) {
		this.data = data;
	}

	// 每行显示三个用户
	@Override
	public int getCount() {
		// A last row with one or two users counts too. For example, 8 users give 3 rows, the
		// last showing users 7 and 8.
		return data == null ? 0 : (data.size() + 2) / 3;
	}

	/**
	 * A row stands for up to three users, so no single item object is returned; clicks read their
	 * user from view tags instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return -1;
	}

	/**
	 * Row `position` shows users position*3 to position*3+2. In a last row that is not full the
	 * empty cells are hidden.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new cell is inflated and its twelve child views are looked up once; recycled cells get
		// them back from the ViewHolder tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.aus_recommend_cell,
					null);
			viewHolder = new ViewHolder();
			viewHolder.image1 = (RoundedCornerImageView)convertView.findViewById(R.id.image1);
			viewHolder.image1.setRoundness(5);
			viewHolder.age1 = (TextView)convertView.findViewById(R.id.age1); 
			viewHolder.heart1 = (ImageView)convertView.findViewById(R.id.heart1); 
			viewHolder.heart1_layout = (RelativeLayout)convertView.findViewById(R.id.heart1_layout); 
			
			viewHolder.image2 = (RoundedCornerImageView)convertView.findViewById(R.id.image2);
			viewHolder.image2.setRoundness(5);
			viewHolder.age2 = (TextView)convertView.findViewById(R.id.age2); 
			viewHolder.heart2 = (ImageView)convertView.findViewById(R.id.heart2); 
			viewHolder.heart2_layout = (RelativeLayout)convertView.findViewById(R.id.heart2_layout); 

			viewHolder.image3 = (RoundedCornerImageView)convertView.findViewById(R.id.image3);
			viewHolder.image3.setRoundness(5);
			viewHolder.age3 = (TextView)convertView.findViewById(R.id.age3); 
			viewHolder.heart3 = (ImageView)convertView.findViewById(R.id.heart3); 
			viewHolder.heart3_layout = (RelativeLayout)convertView.findViewById(R.id.heart3_layout); 

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}		
		Log.d("TAG",getCount()+"##########");
		// The first user of a row always exists, because getCount only counts rows that start
		// inside the list. With 7 users, row 2 starts at index 6, and indexes 7 and 8 give null
		// for u2 and u3.
		UserDo u1 = data.get(position*3);
		UserDo u2 = position*3+1 < data.size() ? data.get(position*3+1) : null;
		UserDo u3 = position*3+2 < data.size() ? data.get(position*3+2) : null;
		((View) viewHolder.image2.getParent()).setVisibility(u2 == null ? View.INVISIBLE : View.VISIBLE);
		((View) viewHolder.image3.getParent()).setVisibility(u3 == null ? View.INVISIBLE : View.VISIBLE);
		ImageUtil.setImageFast(u1.getFace(),viewHolder.image1,ImageUtil.PhotoType.SMALL);
		// With no birth date the age is hidden; otherwise it shows whole years from
		// DateUtil.birth2Age, cut to an int, with the 岁 suffix.
		if(u1.getBirth()==null){
			viewHolder.age1.setVisibility(View.GONE);
		}else{
			viewHolder.age1.setText((int)DateUtil.birth2Age(u1.getBirth())+"岁");
			viewHolder.age1.setVisibility(View.VISIBLE);
		}
		// The icon is re-read from PropertiesUtil on every bind, so a recycled cell never keeps
		// another user's heart state.
		if(prop.isHearted(u1.getUid())){
			viewHolder.heart1.setImageResource(R.drawable.heart_p);
		}else{
			viewHolder.heart1.setImageResource(R.drawable.heart);
		}
		
		viewHolder.heart1_layout.setOnClickListener(this);
		// The heart area carries its user as the plain tag and its heart icon under key
		// R.id.heart1; onClick hands that icon to HeartTask to change.
		viewHolder.heart1_layout.setTag(u1);
		viewHolder.heart1_layout.setTag(R.id.heart1,viewHolder.heart1);
		viewHolder.image1.setOnClickListener(this);
		viewHolder.image1.setTag(u1);
		// Once a user is missing, the later cells keep their old bindings, but the visibility set
		// above has already hidden them.
		if (u2 == null) {
			return convertView;
		}
		ImageUtil.setImageFast(u2.getFace(),viewHolder.image2,ImageUtil.PhotoType.SMALL);
		if(u2.getBirth()==null){
			viewHolder.age2.setVisibility(View.GONE);
		}else{
			viewHolder.age2.setText((int)DateUtil.birth2Age(u2.getBirth())+"岁");
			viewHolder.age2.setVisibility(View.VISIBLE);
		}
		if(prop.isHearted(u2.getUid())){
			viewHolder.heart2.setImageResource(R.drawable.heart_p);
		}else{
			viewHolder.heart2.setImageResource(R.drawable.heart);
		}
		viewHolder.heart2_layout.setOnClickListener(this);
		viewHolder.heart2_layout.setTag(u2);
		viewHolder.heart2_layout.setTag(R.id.heart2,viewHolder.heart2);
		viewHolder.image2.setOnClickListener(this);
		viewHolder.image2.setTag(u2);
		if (u3 == null) {
			return convertView;
		}
		ImageUtil.setImageFast(u3.getFace(),viewHolder.image3,ImageUtil.PhotoType.SMALL);
		if(u3.getBirth()==null){
			viewHolder.age3.setVisibility(View.GONE);
		}else{
			viewHolder.age3.setText((int)DateUtil.birth2Age(u3.getBirth())+"岁");
			viewHolder.age3.setVisibility(View.VISIBLE);
		}
		if(prop.isHearted(u3.getUid())){
			viewHolder.heart3.setImageResource(R.drawable.heart_p);
		}else{
			viewHolder.heart3.setImageResource(R.drawable.heart);
		}
		viewHolder.heart3_layout.setOnClickListener(this);
		viewHolder.heart3_layout.setTag(u3);
		viewHolder.heart3_layout.setTag(R.id.heart3,viewHolder.heart3);
		viewHolder.image3.setOnClickListener(this);
		viewHolder.image3.setTag(u3);
		return convertView;
	}

	static class ViewHolder {
		RoundedCornerImageView image1;
		TextView age1;
		ImageView heart1;
		RelativeLayout heart1_layout;
		
		RoundedCornerImageView image2;
		TextView age2;
		ImageView heart2;
		RelativeLayout heart2_layout;
		
		RoundedCornerImageView image3;
		TextView age3;
		ImageView heart3;
		RelativeLayout heart3_layout;
	}
	
	/**
	 * Dispatches on view id: heart areas pass their keyed icon to HeartTask, and photos open
	 * PersonalInfoActivity with the tagged user as the "UP" extra.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.heart1_layout :
			HeartTask(v, v.getTag(R.id.heart1));
			break;
		case R.id.heart2_layout :
			HeartTask(v, v.getTag(R.id.heart2));
			break;
		case R.id.heart3_layout :
			HeartTask(v, v.getTag(R.id.heart3));
			break;
		case R.id.image1 :
		case R.id.image2 :
		case R.id.image3 :
			System.out.println("t1:"+JsonUtil.Object2Json(v.getTag()));
			Intent intent = new Intent(activity, PersonalInfoActivity.class);
			intent.putExtra("UP", (UserDo)v.getTag());
			activity.startActivity(intent);
			break;
		}
	}

	/**
	 * The icon is set to the filled heart before the check, so it ends up filled in both branches.
	 * A user who was already hearted gets only a reminder toast. Otherwise the heart goes out
	 * through ChatService and the uid is recorded, so later taps and redraws treat this user as
	 * hearted.
	 */
	private void HeartTask(View v, Object obj) {
		UserDo heartUser = (UserDo)v.getTag();
		((ImageView)obj).setImageResource(R.drawable.heart_p);
		if(prop.isHearted(heartUser.getUid())){
			
			Toast.makeText(activity, "您已经对"+heartUser.getNick()+"心动过了哦~", Toast.LENGTH_SHORT).show();
			return;
		}else{
			Toast.makeText(activity, "心动已传达~", Toast.LENGTH_SHORT).show();
			ChatService.getInstance().sendHeart(heartUser);
			prop.addHeart(heartUser.getUid());
		}
	}
}
