/*
 * Binds advert entries into rows showing an image, an icon, a play count, a name, a description
 * and an action button, for an AppListActivity. Each row's layout and its button carry the
 * AdvertsDo as tag and share one click handler. Entries with tag 2 open their link in a web view,
 * and all others start a download through DownloadService. For non-link entries,
 * AppInfoUtil.checkApp decides whether the button looks installable or greyed out, and whether the
 * row and button stay clickable.
 */
package com.elmerio.jiaoyou.activity.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.AppListActivity;
import com.elmerio.jiaoyou.advert.DownloadService;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.advert.util.AppInfoUtil;
import com.elmerio.jiaoyou.util.AusUtil;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.StringUtil;

import java.util.List;

public class AppListAdapter extends BaseAdapter implements View.OnClickListener{
	
	/**
	 * May be null, in which case getCount reports 0; setData swaps the list without notifying the
	 * view.
	 */
	List<AdvertsDo> data;
	private AppListActivity activity;
	
	public AppListAdapter(AppListActivity activity, List<AdvertsDo> data) {
		this.activity = activity;
		this.data = data;
	}
 
	
	public void setData(List<AdvertsDo> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}
 
	@Override
	public Object getItem(int position) {
		// Returns the position, not the AdvertsDo; entries are read from data directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.recommend_app_item, null);
			holder = new ViewHolder();
			holder.app_image = (ImageView) convertView.findViewById(R.id.app_image);
			holder.iv_icon =  (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.number = (TextView) convertView.findViewById(R.id.number);
			holder.appname = (TextView) convertView.findViewById(R.id.appname);
			holder.desc = (TextView) convertView.findViewById(R.id.desc);
			holder.install = (TextView) convertView.findViewById(R.id.install);
			holder.item = (LinearLayout) convertView.findViewById(R.id.item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		AdvertsDo ad = data.get(position);
		// A blank URL leaves the ImageView as it was.
		if(StringUtil.isNotBlank(ad.getImageUrl())){
			ImageUtil.setImageFast(ad.getImageUrl(),holder.app_image,ImageUtil.PhotoType.BIG);
		}
		if(StringUtil.isNotBlank(ad.getIconUrl())){
			ImageUtil.setImageFast(ad.getIconUrl(),holder.iv_icon,ImageUtil.PhotoType.BIG);
		}
		// Setting a listener makes a view clickable again, so the listeners go on before the
		// installed check below turns an installed app's row and button off.
		holder.item.setOnClickListener(this);
		holder.install.setOnClickListener(this);
		// 网页调转直接打开
		if(ad.getTag()!=2){
			// When checkApp returns true, the button gets the blue shape and both views stay
			// clickable; when it returns false, the button gets the grey shape and clicks on the
			// row and the button are turned off.
			boolean install = AppInfoUtil.getInstance().checkApp(ad);
			holder.install.setText(install?"安装":"已安装");
			holder.install.setBackground(activity.getResources().getDrawable(install?R.drawable.btn_blue_shape:R.drawable.btn_gray_shape));
			holder.install.setClickable(install);
			holder.item.setClickable(install);
		}else{
			// Link entries only get the open label; background and clickability are not set on
			// this path.
			holder.install.setText("打开");
		}
		holder.number.setText(ad.getDownloads()+"人在玩");
		
		holder.appname.setText("【"+ad.getAppName()+"】");
		holder.desc.setText(ad.getDesc());
		
		
		// Tags are reset on each bind, so a recycled row's clicks act on the entry it now shows.
		holder.item.setTag(ad);
		holder.install.setTag(ad);
		return convertView;

	}
	
	static class ViewHolder {
		ImageView app_image;
		ImageView iv_icon;
		TextView number;
		TextView appname;
		TextView desc;
		TextView install;
		LinearLayout item;
	}
 
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Row and button share one handling path, reading the AdvertsDo back from the clicked
		// view's tag.
		case R.id.item:
			case R.id.install:
			AdvertsDo ad = (AdvertsDo)v.getTag();
			// 网页调转直接打开
			if(ad.getTag()==2){
				AusUtil.goWebView(activity, ad.getLinkUrl());
			}else{
				DownloadService.downNewFile(ad,activity);
			}
			break;
		default:
			break;
		}
	}
}
