/*
 * Fills a list of posts (LoveTreeDo) with up to two advert rows mixed in, at list positions 3 and
 * 11. getCount adds the advert rows, and getItemViewType picks the kind of row. getView then sends
 * each position to getADView or getDfView, which map a list position back to a post index through
 * AdvertUtil.adsBefore. setData must be called before the list asks for a count, because getCount
 * reads data even when there are no adverts. Clicks on the post button and on an advert's area
 * both reach this adapter's onClick, which reads the object stored in the clicked view's tag.
 */
package com.elmerio.jiaoyou.activity.adapter;

import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.ChatActivity;
import com.elmerio.jiaoyou.activity.PersonalInfoActivity;
import com.elmerio.jiaoyou.advert.DownloadService;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.advert.util.AdvertUtil;
import com.elmerio.jiaoyou.dao.LocationDao;
import com.elmerio.jiaoyou.dao.domain.LoveTreeDo;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.util.AusUtil;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.ScreenUtil;
import com.elmerio.jiaoyou.util.glide.GlideCircleTransform;

import java.util.Calendar;
import java.util.List;

public class NewLoveTreeAdapter extends BaseAdapter implements
		View.OnClickListener {
	/**
	 * Adverts set through setAD; while this is null or empty, getCount adds no advert rows and the
	 * positions 3 and 11 are not treated as adverts.
	 */
	List<AdvertsDo> advertsDos;
	private RequestManager glideRequest;
	private BaseActivity activity;
	private List<LoveTreeDo> data;
	private LocationDao locationDao;
	/**
	 * Shared across calls: the face click handler in getDfView stores its Intent here just before
	 * starting the profile screen.
	 */
	private Intent intent;
	/**
	 * Reused by getDfView for the big image's layout params each time a post row is bound.
	 */
	private ViewGroup.LayoutParams para;
	private Calendar c = Calendar.getInstance();
	private PropertiesUtil prop = PropertiesUtil.getInstance();
	/**
	 * The two view types must stay 0 and 1, because getViewTypeCount returns 2 and the list
	 * expects type values below that count.
	 */
	private static final int TYPE_AD = 1;
	private static final int TYPE_NORMAL = 0;
	/**
	 * Set by getView from getItemViewType for the position being drawn.
	 */
	private int currentType ;

	public NewLoveTreeAdapter(BaseActivity activity) {
		this.activity = activity;
		locationDao = new LocationDao(activity);
		glideRequest = Glide.with(activity);
	}

	public void setData(List<LoveTreeDo> data) {
		this.data = data;
	}

	public void setAD(List<AdvertsDo> advertsDos) {
		this.advertsDos = advertsDos;
	}

	@Override
	public int getCount() {
		// Adverts are rows of their own: one at position 3, or after the last post of a shorter
		// list (3 posts give a count of 4, and position 3 is at or past data.size()), and a second
		// at position 11 when there are two adverts and at least 11 posts.
		if(data!=null&&advertsDos!=null&&advertsDos.size()!=0){
			return data.size()+(data.size()>=11&&advertsDos.size()>1?2:1);
		}
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position - AdvertUtil.adsBefore(position, advertsDos));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// 判断是否是广告
		boolean isAd = (position == 3 || position == 11) && advertsDos != null && advertsDos.size() != 0;
		// Any position whose post index is at or past data.size() is an advert row, which covers
		// the extra row added in getCount after a short list.
		if (!isAd && position - AdvertUtil.adsBefore(position, advertsDos) < data.size()) {
			return TYPE_NORMAL;
		} else {
			return TYPE_AD;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentType = getItemViewType(position);
		if(currentType == TYPE_AD){
			return getADView(position, convertView);
		}else{
			return getDfView(position, convertView);
		}
	}

	/**
	 * Picks the advert by position / 10, so position 3, or the extra row of a short list, takes
	 * advert 0 and position 11 takes advert 1. If that index is past the end of the advert list,
	 * the row is drawn as a post instead.
	 */
	private View getADView(int position, View convertView) {
		int index = position / 10;
		if (index >= advertsDos.size()) {
			return getDfView(position, convertView);
		}
		final AdvertsDo advertsDo = advertsDos.get(index);
		AdViewHolder adHolder;
		// A recycled row is reused only if its tag is an AdViewHolder; otherwise the advert layout
		// is inflated fresh, since a post row's views differ.
		if (convertView == null || !(convertView.getTag() instanceof AdViewHolder)) {
			adHolder = new AdViewHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.item_ad_lovetree, null);
			adHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			adHolder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			adHolder.tv_state = (TextView) convertView.findViewById(R.id.tv_desc);
			adHolder.iv_desc = (ImageView) convertView.findViewById(R.id.iv_desc);
			adHolder.face = (ImageView) convertView.findViewById(R.id.iv_icon);
			adHolder.ll_ad = (LinearLayout) convertView.findViewById(R.id.ll_ad);
			adHolder.btn = (TextView) convertView.findViewById(R.id.tv_btn);
			convertView.setTag(adHolder);
		} else {
			adHolder = (AdViewHolder) convertView.getTag();
		}
		// Tag 2 means the advert opens a web link, as in onClick, so the button reads 打开; any
		// other tag leads to a download and reads 安装.
		adHolder.btn.setText(advertsDo.getTag()==2?"打开":"安装");
		
		glideRequest.load(advertsDo.getIconUrl()).transform(new GlideCircleTransform(activity)).crossFade().into(adHolder.face);
			
		glideRequest.load(advertsDo.getImageUrl()).crossFade().into(adHolder.iv_desc);
			
		adHolder.tv_name.setText(advertsDo.getAppName());
		adHolder.tv_count.setText(Html.fromHtml("<font color='#01B8FC'>" + advertsDo.getDownloads() + "</font> 人在玩"));
		adHolder.tv_state.setText(advertsDo.getDesc());
		// The advert rides on the clickable area's tag so onClick can tell which advert was
		// tapped.
		adHolder.ll_ad.setTag(advertsDo);
		adHolder.ll_ad.setOnClickListener(this);
		return convertView;
	}

	private View getDfView(int position, View convertView) {
		ViewHolder viewHolder;
		// Same tag check as in getADView, here for ViewHolder; getADView can fall back to this
		// method with an advert-shaped convertView.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.lovetree_new_item, null);
			viewHolder = new ViewHolder();
			viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
			viewHolder.lovetree_location = (TextView) convertView.findViewById(R.id.lovetree_location);
			viewHolder.face = (ImageView) convertView.findViewById(R.id.face);
			viewHolder.content = (TextView) convertView.findViewById(R.id.textItem);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.face_big);
			viewHolder.btn = (Button) convertView.findViewById(R.id.submit);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The post index is the position less AdvertUtil.adsBefore(position, advertsDos), the same
		// mapping that getItem and getItemViewType use.
		final LoveTreeDo treeDo = data.get(position - AdvertUtil.adsBefore(position, advertsDos));
		final UserDo mUserDo = treeDo.getUser();
		
		glideRequest.load(mUserDo.getFace()).transform(new GlideCircleTransform(activity)).crossFade().into(viewHolder.face);
		
		// Makes the big photo a square as wide as the screen before the image is loaded into it.
		para = viewHolder.image.getLayoutParams();
		para.width = para.height = ScreenUtil.getScreenWidth(activity);
		viewHolder.image.setLayoutParams(para);
		ImageUtil.setImageFast(treeDo.getPhoto(), viewHolder.image, ImageUtil.PhotoType.BIG);

		viewHolder.face.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {

				intent = new Intent(activity,PersonalInfoActivity.class);
				intent.putExtra("UP", mUserDo);
				intent.putExtra("person_next", true);
				activity.startActivity(intent);
			}
		});
		viewHolder.content.setText(treeDo.getContent());
		viewHolder.nick.setText(mUserDo.getNick());
		// The location text is the province name followed by the city name, shown only when both
		// ids are present; otherwise the view keeps its space but is hidden (INVISIBLE).
		if (mUserDo.getProvince() != null && mUserDo.getCity() != null) {
			viewHolder.lovetree_location.setText((locationDao.getLocation(mUserDo.getProvince())).getName()
					+ locationDao.getLocation(mUserDo.getCity()).getName());
			viewHolder.lovetree_location.setVisibility(View.VISIBLE);
		} else {
			viewHolder.lovetree_location.setVisibility(View.INVISIBLE);
		}
		// Sex 1 gives the 他 wording and any other non-null value gives the 她 wording; when sex is
		// null the button text is left as it was.
		if (mUserDo.getSex() != null) {
			if (mUserDo.getSex() == 1) {
				viewHolder.btn.setText("和他相亲");
			} else {
				viewHolder.btn.setText("和她相亲");
			}
		}
		// The user rides on the button's tag so the shared onClick can open a chat with them.
		viewHolder.btn.setTag(mUserDo);
		viewHolder.btn.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id. The post button (submit) opens ChatActivity with
		// the user under "kf". An advert area (ll_ad) opens its link in a web view when its tag is
		// 2, and otherwise starts a download through DownloadService.
		switch (v.getId()) {
		case R.id.submit:// 对话
			UserDo mUserDo = (UserDo) v.getTag();
			Intent msg = new Intent(activity, ChatActivity.class);
			msg.putExtra("kf", mUserDo);
			activity.startActivity(msg);
			break;
		case R.id.ll_ad:
			AdvertsDo advertsDo = (AdvertsDo) v.getTag();
			if (advertsDo != null) {
				if (advertsDo.getTag() == 2) {
					// web 
					AusUtil.goWebView(activity, advertsDo.getLinkUrl());
				} else {
					// down
					DownloadService.downNewFile(advertsDo, activity);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Caches a post row's child views so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView nick;
		TextView lovetree_location;
		ImageView face;
		TextView content;
		ImageView image;
		Button btn;
	}

	/**
	 * Caches an advert row's child views; getADView and getDfView tell it apart from ViewHolder by
	 * the tag's class.
	 */
	private class AdViewHolder {
		ImageView face;
		ImageView iv_desc;
		TextView tv_name;
		TextView tv_state;
		TextView tv_count;
		LinearLayout ll_ad;
		TextView time;
		TextView btn;
	}

}
