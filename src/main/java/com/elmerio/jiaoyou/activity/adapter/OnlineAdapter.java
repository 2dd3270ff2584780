/*
 * Builds the rows of a list of online users and mixes in advert rows, whose positions
 * getItemViewType picks and whose count getCount takes from AdvertUtil. getView chooses the advert
 * layout or the user layout for each position. A user row maps back to the users list by
 * subtracting the ads that AdvertUtil.adsBefore reports ahead of that position. Both kinds of row
 * send clicks to the adapter's one onClick, which reads the UserDo or AdvertsDo stored in the
 * clicked view's tag. It then greets a user at most once per 24 hours, opens or downloads an
 * advert, or opens a profile.
 */
package com.elmerio.jiaoyou.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.PersonalInfoActivity;
import com.elmerio.jiaoyou.advert.DownloadService;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.advert.util.AdvertUtil;
import com.elmerio.jiaoyou.dao.LocationDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.enums.IncomeEnum;
import com.elmerio.jiaoyou.manager.impl.InfoSayHello;
import com.elmerio.jiaoyou.service.ChatService;
import com.elmerio.jiaoyou.util.AusUtil;
import com.elmerio.jiaoyou.util.DateUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.glide.GlideCircleTransform;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * List adapter for online users with advert rows of their own at positions 3 and 11; getCount says
 * when those rows are added to the users.
 */
public class OnlineAdapter extends BaseAdapter implements View.OnClickListener {
	private Context mContext;
	private List<UserDo> users;
	private LayoutInflater mInflater;
	private static final int TYPE_NORMAL = 0; // 普通条目
	private static final int TYPE_AD = 1; // 广告条目
	PropertiesUtil prop = PropertiesUtil.getInstance();
	/**
	 * May be null or empty, and then getItemViewType returns no advert rows; setAD replaces it
	 * without redrawing the list.
	 */
	List<AdvertsDo> advertsDos;
	private RequestManager glideRequest;
	LocationDao locationDao ;
	/**
	 * Written by every getView call and read only inside that call.
	 */
	private int currentType ;

	public OnlineAdapter(Context context, List<UserDo> users,
			List<AdvertsDo> ad) {
		mContext = context;
		this.users = users;
		glideRequest  = Glide.with(mContext);
		locationDao = new LocationDao(mContext);
		mInflater = LayoutInflater.from(context);
		advertsDos = ad;
	}

	public void setData(List<UserDo> users) {
		this.users = users;

	}

	public void setAD(List<AdvertsDo> userAds) {
		advertsDos = userAds;
	}

	@Override
	public int getCount() {
		return users.size() + AdvertUtil.adRows(users.size(), advertsDos);
	}

	@Override
	public Object getItem(int position) {
		// Subtracts the advert rows that AdvertUtil.adsBefore counts ahead of position, which
		// gives the index into users.
		return users.get(position - AdvertUtil.adsBefore(position, advertsDos));
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Ads appear only at positions 3 and 11 and only when at least one advert exists; getCount
		// adds their rows once there are four users.
		if ((position == 3 || position == 11)
				&& (advertsDos != null && advertsDos.size() != 0)) {
			return TYPE_AD;
		}
		return TYPE_NORMAL;// 普通条目
	}

	@Override
	public int getViewTypeCount() {
		// One user layout and one advert layout, so ListView keeps a separate recycle pool for
		// each.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		currentType = getItemViewType(position);
		View convertViewtmp = null;
		if (currentType == TYPE_AD) {
			convertViewtmp = getADView(position, convertView, parent);
		} else {
			convertViewtmp = getDfView(position, convertView, parent);
		}
		return convertViewtmp;
	}

	private View getADView(final int position, View convertView,
			ViewGroup parent) {
		// Maps list position to advert index: position 3 gives 3/10 = 0 and position 11 gives
		// 11/10 = 1.
		int pos = position / 10;
		// With a single advert, position 11 gives index 1, which is not below the size of 1, so
		// the row is drawn as a user.
		if (pos >= advertsDos.size())
			return getDfView(position, convertView, parent);
		final AdViewHolder holder;
		AdvertsDo advertsDo = advertsDos.get(pos);
		// A recycled view may carry a user-row ViewHolder, so it is reused only when its tag is an
		// AdViewHolder.
		if (convertView == null || !(convertView.getTag() instanceof AdViewHolder)) {
			holder = new AdViewHolder();
			convertView = mInflater.inflate(R.layout.aus_online_ad, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_count = (TextView) convertView
					.findViewById(R.id.tv_count);
			holder.tv_state = (TextView) convertView
					.findViewById(R.id.tv_state);
			holder.face = (ImageView) convertView.findViewById(R.id.face);
			holder.rl_ad = (RelativeLayout) convertView
					.findViewById(R.id.item_online_ad);
			holder.btn = (TextView) convertView
					.findViewById(R.id.online_yue_btn);
			convertView.setTag(holder);
		} else {
			holder = (AdViewHolder) convertView.getTag();
		}

		// 根据启动方式来进行定义
		holder.btn.setText(advertsDo.getTag() == 2 ? "打开" : "安装");
		glideRequest.load(advertsDo.getIconUrl()).transform(new GlideCircleTransform(mContext)).crossFade().into(holder.face);
		
		holder.tv_name.setText(advertsDo.getAppName());
		// Wraps only the download count in a coloured font tag, so Html.fromHtml colours the
		// number and leaves the trailing text plain.
		holder.tv_count.setText(Html.fromHtml("<font color='#01B8FC'>"
				+ advertsDo.getDownloads() + "</font> 人在玩"));
		holder.tv_state.setText(advertsDo.getDesc());

		// The advert rides in rl_ad's tag, so onClick can choose between a web link (tag 2) and a
		// download.
		holder.rl_ad.setTag(advertsDo);
		holder.rl_ad.setOnClickListener(this);
		return convertView;
	}

	private View getDfView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// An advert row can be recycled into this position, so its view is replaced unless the tag
		// is a ViewHolder.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.aus_online_people, null);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.item_online = (RelativeLayout) convertView
					.findViewById(R.id.item_online);

			holder.rl_yue = (RelativeLayout) convertView
					.findViewById(R.id.rl_yue);
			holder.face = (ImageView) convertView.findViewById(R.id.face);
			holder.btn = (TextView) convertView
					.findViewById(R.id.online_yue_btn);
			convertView.setTag(holder);
		}

		// The same position shift as getItem, so the user shown here matches the one getItem
		// returns.
		final UserDo mUser = users.get(position - AdvertUtil.adsBefore(position, advertsDos));
		
		SimpleDateFormat  formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		// lastLogin is read as epoch milliseconds, and DateUtil turns it into a text interval up
		// to now.
		Date  curDate  =  new Date(mUser.getLastLogin());
		
		holder.time.setText(DateUtil.getTimeIntervalSince(curDate));

		glideRequest.load(mUser.getFace()).transform(new GlideCircleTransform(mContext)).crossFade().into(holder.face);

		StringBuffer sb = new StringBuffer();
		// Province and city codes are each resolved through LocationDao, and their names are
		// joined inside the brackets.
		sb.append("我在【"+locationDao.getLocation(mUser.getProvince()).getName()+
				locationDao.getLocation(mUser.getCity()).getName()+"】，");
		// Set when any of height, income or house is positive; when none is, the text falls back
		// to InfoSayHello.onlineMsg.
		boolean hasTag = false;
		if(mUser.getHeight()!=null&&mUser.getHeight().intValue()>0){
			hasTag = true;
			sb.append("身高"+mUser.getHeight()+",");
		}
		if(mUser.getIncome()!=null&&mUser.getIncome().intValue()>0){
			hasTag = true;
			sb.append("薪资"+IncomeEnum.getIncome(mUser.getIncome()).value+",");
		}
		if(mUser.getHouse()!=null&&mUser.getHouse().intValue()>0){
			hasTag = true;
			sb.append("有房有车,");
		}
		// Example: height 170 with no income or house set yields "我在【…】，身高170,找我吧！".
		if(hasTag){
			sb.append("找我吧！");
			holder.content.setText(sb.toString());
		}else{
			holder.content.setText(InfoSayHello.onlineMsg(mUser));
		}

		// Both the button and the rl_yue area carry the user, so either click reaches the same
		// greeting branch in onClick.
		holder.btn.setTag(mUser);
		holder.btn.setOnClickListener(this);

		holder.rl_yue.setTag(mUser);
		holder.rl_yue.setOnClickListener(this);

		holder.item_online.setTag(mUser);
		holder.item_online.setOnClickListener(this);

		// Opens the same profile screen with the same extras as a click on item_online, using the
		// user captured for this binding.
		holder.face.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, PersonalInfoActivity.class);
				intent.putExtra("UP", mUser);
				intent.putExtra("person_next", true);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView face;
		TextView btn;
		TextView time;
		TextView content;
		RelativeLayout item_online;
		RelativeLayout rl_yue;
	}

	private class AdViewHolder {
		ImageView face;
		TextView time;
		TextView btn;
		TextView tv_name;
		TextView tv_count;
		TextView tv_state;
		RelativeLayout rl_ad;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_yue:
		case R.id.online_yue_btn:
			// 打招呼发心动
			UserDo tmpUser = (UserDo) v.getTag();
			// The key joins the isSayHello prefix with the target's uid, so each user has a
			// separate timestamp.
			long lastCheck = prop.getLong(
					PropertiesUtil.SpKey.isSayHello
							+ tmpUser.getUid().toString(), 0);
			// The default 0 means no greeting has been recorded for this user, so one is sent at
			// once.
			if (lastCheck == 0) {
				PropertiesUtil.getInstance().setLong(
						PropertiesUtil.SpKey.isSayHello
								+ tmpUser.getUid().toString(),
						System.currentTimeMillis());
				ChatService.getInstance().sayHello(tmpUser,
						InfoSayHello.greetSb(F.user));
				Toast.makeText(mContext, "已和对方打招呼", Toast.LENGTH_SHORT).show();
			} else {
				// 24 * 3600 * 1000 is 86,400,000 ms and fits in an int.
				if (System.currentTimeMillis() - lastCheck < 24 * 3600 * 1000) {
					long toasttime = 24 * 3600 * 1000
							- (System.currentTimeMillis() - lastCheck);
					// Example: last greeting 5.5 hours ago leaves 18.5 hours, and intValue
					// truncates that to 18 in the toast.
					double result = (toasttime * 1.0) / (3600 * 1000);
					Toast.makeText(
							mContext,
							"距离下次对TA发送心动还有"
									+ new Double(result).intValue() + "小时",
							Toast.LENGTH_SHORT).show();
				} else {
					// After 24 hours the timestamp is reset to now, which starts a new 24-hour
					// window.
					PropertiesUtil.getInstance().setLong(
							PropertiesUtil.SpKey.isSayHello
									+ tmpUser.getUid().toString(),
							System.currentTimeMillis());
					ChatService.getInstance().sayHello(tmpUser,
							InfoSayHello.greetSb(F.user));
					Toast.makeText(mContext, "已对和对方打招呼",
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.item_online_ad:
			// Only rows whose click source is rl_ad carry an AdvertsDo tag.
			AdvertsDo advertsDo = (AdvertsDo) v.getTag();
			if (advertsDo != null) {
				if (advertsDo.getTag() == 2) {// 网页
					AusUtil.goWebView(mContext, advertsDo.getLinkUrl());
				} else {
					DownloadService.downNewFile(advertsDo, mContext);
				}
			}
			break;
		case R.id.item_online:
			Intent intent = new Intent(mContext, PersonalInfoActivity.class);
			intent.putExtra("UP", (UserDo) v.getTag());
			intent.putExtra("person_next", true);
			mContext.startActivity(intent);
			break;
		}
	}
}
