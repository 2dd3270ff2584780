/*
 * Adapter that lists recommended apps from a list of ads supplied by the caller, recycling rows
 * through a view holder kept in each row's tag. Each row shows rank, icon, name, description and
 * download count, plus an option button. The adapter handles the button click itself: it opens the
 * link in a web view for ads tagged 2 and starts a download otherwise.
 */
package com.elmerio.jiaoyou.advert;

import android.annotation.SuppressLint;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.advert.util.AppInfoUtil;
import com.elmerio.jiaoyou.util.AusUtil;

import java.util.List;

public class ListAdAdapter extends BaseAdapter implements View.OnClickListener {

	BaseActivity activity;
	List<AdvertsDo> datas;
	private RequestManager glideRequest;

	public ListAdAdapter(BaseActivity activity, List<AdvertsDo> datas) {
		this.activity = activity;
		this.datas = datas;
		glideRequest = Glide.with(activity);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches a row's child views so a recycled row skips the findViewById lookups.
	 */
	static class Viewholder {
		ImageView iv_icon;
		TextView tv_name, tv_rank, tv_desc, tv_option, tv_count;
		RelativeLayout item;

	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Viewholder holder;
		if (convertView == null) {
			holder = new Viewholder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_recommend_app, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tv_rank = (TextView) convertView.findViewById(R.id.tv_rank);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_state);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_option = (TextView) convertView.findViewById(R.id.tv_option);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.item = (RelativeLayout) convertView.findViewById(R.id.item);
			convertView.setTag(holder);
		} else {
			holder = (Viewholder) convertView.getTag();
		}

		AdvertsDo data = datas.get(position);
		// The ad is stored on the button so onClick can tell which row was tapped without knowing
		// the position.
		holder.tv_option.setTag(data);
		holder.tv_option.setOnClickListener(this);
		// For ads not tagged 2, the result of checkApp sets the label, background and
		// clickability; for ads tagged 2 only the text is set, so background and clickability stay
		// as the recycled row left them.
		if (data.getTag() != 2) {
			boolean notInstalled = AppInfoUtil.getInstance().checkApp(data);
			holder.tv_option.setText(notInstalled ? "安装" : "已安装");
			holder.tv_option.setBackground(activity.getResources().getDrawable(notInstalled ? R.drawable.btn_blue_shape : R.drawable.btn_gray_shape));
			holder.tv_option.setClickable(notInstalled);
			holder.item.setClickable(notInstalled);
		} else {
			holder.tv_option.setText("打开");
		}

		glideRequest.load(data.getIconUrl()).into(holder.iv_icon);
		// The download count is wrapped in a colored font tag and rendered through Html.fromHtml.
		holder.tv_count.setText(Html.fromHtml("<font color='#01B8FC'>" + data.getDownloads() + "</font> 人在玩"));
		holder.tv_name.setText(data.getAppName());
		// Rank is one-based, so position 0 shows 1.
		holder.tv_rank.setText(Integer.toString(position + 1));
		holder.tv_desc.setText(data.getDesc());

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_option:
			AdvertsDo data =(AdvertsDo) v.getTag();
			if (data.getTag()==2) {
				AusUtil.goWebView(activity, data.getLinkUrl());
			}else {
				DownloadService.downNewFile(data, activity);
			}
			break;
		default:
			break;
		}
	}

}
