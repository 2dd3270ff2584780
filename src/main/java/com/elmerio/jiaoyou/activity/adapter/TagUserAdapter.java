/*
 * Each cell reuses the new_recommend_user layout with its send-heart view hidden. getView fills in
 * the face, the nick and an "age | city" line. It also stores the shown user in the cell's tag, so
 * the one click listener (this adapter) opens the right user in PersonalInfoActivity. setData
 * swaps the list without notifying the grid.
 */
package com.elmerio.jiaoyou.activity.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.PersonalInfoActivity;
import com.elmerio.jiaoyou.dao.LocationDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.util.DateUtil;
import com.elmerio.jiaoyou.util.ImageUtil;

import java.util.List;

/**
 * Grid of users (face, nick, age and city); a tap opens the user's profile.
 */
public class TagUserAdapter extends BaseAdapter implements View.OnClickListener {

	private BaseActivity activity;
	private List<UserDo> data;
	/**
	 * Looks up each user's city value to get the place name shown in the cell.
	 */
	private LocationDao locationDao;

	public TagUserAdapter(BaseActivity activity) {
		this.activity = activity;
		locationDao = new LocationDao(activity);
	}

	public void setData(List<UserDo> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// Before setData the list is null, and the grid shows no cells.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The click listener is attached only when a cell is created; recycled cells keep it.
			convertView = LayoutInflater.from(activity).inflate(R.layout.new_recommend_user, null);
			convertView.findViewById(R.id.sendheart).setVisibility(View.GONE);
			convertView.setOnClickListener(this);
		}
		UserDo user = data.get(position);
		ImageUtil.setViewImage((ImageView) convertView.findViewById(R.id.face), user.getFace(), F.DEFAULT_AVT);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(user.getNick());
		// The age is truncated to an int before 岁 is added. With no birth date, a single space
		// stands in its place before the separator.
		String age = user.getBirth() != null ? (int) DateUtil.birth2Age(user.getBirth()) + "岁" : " ";
		((TextView) convertView.findViewById(R.id.tv_age)).setText(age + " | " + locationDao.getLocation(user.getCity()).getName());
		// The tag is set again on every bind, so after recycling it holds the user now shown,
		// which is the one onClick opens.
		convertView.setTag(user);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, PersonalInfoActivity.class);
		// The user travels as an intent extra, so UserDo has to be Serializable or Parcelable.
		intent.putExtra(PersonalInfoActivity.KEY_USER, (UserDo) v.getTag());
		activity.startActivity(intent);
	}
}
