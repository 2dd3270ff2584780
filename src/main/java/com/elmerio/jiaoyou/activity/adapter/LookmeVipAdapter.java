/*
 * Lists users with an avatar, nickname, last login time and an age, height and income summary,
 * each row with a send-message button. The avatar and the button both carry the row's UserDo as
 * tag and share one click handler. The button opens ChatActivity with the user under kf, and any
 * other clicked view opens PersonalInfoActivity with the user under UP. Every row uses the same
 * layout, reported as a single view type.
 */
package com.elmerio.jiaoyou.activity.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.ChatActivity;
import com.elmerio.jiaoyou.activity.PersonalInfoActivity;
import com.elmerio.jiaoyou.activity.widget.RoundedCornerImageView;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.util.AusUtil;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.StringUtil;

import java.util.List;

public class LookmeVipAdapter extends BaseAdapter implements View.OnClickListener{
	
	List<UserDo> data;
	private Activity activity;
	
	public LookmeVipAdapter(Activity activity, List<UserDo> data) {
		this.activity = activity;
		this.data = data;
	}
 
	
	public void setData(List<UserDo> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows; getItem has no null check, so it is only reached once the
		// list is set.
		return data == null ? 0 : data.size();
	}
 
	@Override
	public Object getItem(int position) {
		// Unlike getItemId, this returns the UserDo itself.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
    public int getItemViewType(int position) {
       return 0;
    }

 
    @Override
    public int getViewTypeCount() {
       return 1;
    }

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
	 return getItemView(position, convertView, parent);
	}
	
    private View getItemView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.lookme_vip_item, null);
			holder = new ViewHolder();
			
			holder.face = (RoundedCornerImageView) convertView.findViewById(R.id.face);
			holder.nick = (TextView) convertView.findViewById(R.id.nick);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.tip = (TextView) convertView.findViewById(R.id.tip);
			holder.sendMsg = (Button) convertView.findViewById(R.id.sendMsg);
			// Corner roundness is set once at inflation and carries over when the view is
			// recycled.
			holder.face.setRoundness(5.0f);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final UserDo user = data.get(position);
		// A null face URL leaves the avatar view as it was.
		if(user.getFace()!=null){
			ImageUtil.setImageFast(user.getFace(), holder.face,ImageUtil.PhotoType.SMALL);
		}
		// Nicknames pass through deHtml before display.
		holder.nick.setText(StringUtil.deHtml(user.getNick()));
		holder.time.setText(StringUtil.getFormatDate(user.getLastLogin()));
		holder.tip.setText(AusUtil.getAgeHeightIncome(user));
		// Listeners and tags are set on every bind, so a recycled row acts on the user it now
		// shows.
		holder.face.setOnClickListener(this);
		holder.face.setTag(user);
		holder.sendMsg.setOnClickListener(this);
		holder.sendMsg.setTag(user);
		return convertView;
    }
	
	static class ViewHolder {
		RoundedCornerImageView face;
		TextView nick;
		TextView time;
		TextView tip;
		Button sendMsg;
	}
	
	static class HeaderHolder {
		RoundedCornerImageView vip1;
		RoundedCornerImageView vip2;
		RoundedCornerImageView vip3;
	}
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sendMsg:
			Intent sm = new Intent(activity, ChatActivity.class);
			sm.putExtra("kf",(UserDo) v.getTag());
			activity.startActivity(sm);
			break;
		default:
			// The avatar has no case of its own and lands here; the user is printed as JSON to
			// standard output before the profile opens.
			System.out.println("t2:"+JsonUtil.Object2Json(v.getTag()));
			Intent intent = new Intent(activity, PersonalInfoActivity.class);
			intent.putExtra("UP", ((UserDo) v.getTag()));
			activity.startActivity(intent);
			break;
		}
	}
}
