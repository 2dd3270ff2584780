/*
 * Binds search results into a list that mixes user rows with app ad rows. AdvertUtil maps between
 * list positions and indexes into the user list: getCount adds the ad rows, while getItem and
 * getItemView subtract the ads placed before a position. getItemViewType marks positions 3 and 11
 * as ad rows when there are ads, and getView sends each position to the matching builder. User
 * rows share one onClick, which either sends a greeting, limited to one per user per day by a
 * timestamp kept in PropertiesUtil, or opens the user's profile. The chat button and the ad rows
 * get their own listeners on each bind.
 */
package com.elmerio.jiaoyou.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.BuyVipActivity;
import com.elmerio.jiaoyou.activity.ChatActivity;
import com.elmerio.jiaoyou.activity.PersonalInfoActivity;
import com.elmerio.jiaoyou.advert.DownloadService;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.advert.util.AdvertUtil;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.enums.InterestWrap;
import com.elmerio.jiaoyou.manager.impl.InfoSayHello;
import com.elmerio.jiaoyou.service.ChatService;
import com.elmerio.jiaoyou.util.AusUtil;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.NumericUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.VipUtil;
import com.elmerio.jiaoyou.util.glide.GlideRoundTransform;

import java.util.Calendar;
import java.util.List;

public class SearchAdapter extends BaseAdapter implements View.OnClickListener {
    // 如果当前ItemViewType值为TYPE_NORMAL，则返回普通View，否则返回广告View
    private static final int TYPE_NORMAL = 0;
    private static final int TYPE_AD = 1;
    Calendar c = Calendar.getInstance();
    /**
     * Keeps a greeting timestamp per user under the key isSayHello plus uid. A missing key reads
     * as 0.
     */
    PropertiesUtil prop = PropertiesUtil.getInstance();
    private int adPostion = 0;
    private ImageView vip_image;
    /**
     * A Glide request manager is built once from the constructor's context and reused for every
     * avatar and ad icon load.
     */
    private RequestManager glideRequest;

    /**
     * Written by getView on each call and read only there.
     */
    private int currentType;
    private Context activity;
    List<UserDo> data;

    List<AdvertsDo> userAds;
    public SearchAdapter(Context activity, List<UserDo> data, List<AdvertsDo> userAds) {
        this.activity = activity;
        this.data = data;
        this.userAds = userAds;
        glideRequest = Glide.with(activity);
    }

    /**
     * Replaces the user list without notifying the list view; a redraw is needed before rows
     * change.
     */
    public void setData(List<UserDo> data) {
        this.data = data;
    }

    /**
     * Changing the ad list changes the row count, which positions are ads and how positions map to
     * users, all at once.
     */
    public void setAD(List<AdvertsDo> data) {
        this.userAds = data;
    }

    @Override
    public int getCount() {
        // The total is the users plus the ad rows AdvertUtil counts for this many users and these
        // ads. getItem and getItemView use adsBefore with the same ad list to map positions back
        // to users.
        return data.size() + AdvertUtil.adRows(data.size(), userAds);
    }

    @Override
    public Object getItem(int position) {
        // At ad positions this returns the user in the row below the ad.
        return data.get(position - AdvertUtil.adsBefore(position, userAds));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // 第3和第11个位置在有广告时显示广告
        if ((position == 3 || position == 11) && (userAds != null && userAds.size() != 0)) {
            return TYPE_AD;
        }
        return TYPE_NORMAL;
    }

    // 指定ListView Item不同Type的view的数量
    // 默认返回1，这里有普通和广告两种类型
    @Override
    public int getViewTypeCount() {
        // BaseAdapter's default is one view type, so this returns two, one for each TYPE_
        // constant. The list recycles views separately for each type.
        return super.getViewTypeCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        currentType = getItemViewType(position);
        switch (currentType) {
            case TYPE_AD:
                convertView = getUserADItemView(position, convertView, parent);
                break;
            case TYPE_NORMAL:
                convertView = getItemView(position, convertView, parent);
                break;
        }
        return convertView;
    }

    private View getUserADItemView(int position, View convertView, ViewGroup parent) {
        // Ad rows pick their ad by position/10: position 3 gives ad 0 and position 11 gives ad 1.
        // With only one ad, position 11 gives index 1, which is out of range, so that row is drawn
        // as a user row.
        final int adIndex = position / 10;
        if (adIndex >= userAds.size()) {
            return getItemView(position, convertView, parent);
        }
        final AdvertsDo advertDo = userAds.get(adIndex);

        final ADViewHolder adViewHolder;
        // An ad-type row can be drawn as a user row, so a recycled view is reused only when its
        // tag is an ADViewHolder. Any other view is replaced by a freshly inflated ad layout.
        if (convertView != null && convertView.getTag() instanceof ADViewHolder) {
            adViewHolder = (ADViewHolder) convertView.getTag();
        } else {

            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.search_ad_item, null);

            adViewHolder = new ADViewHolder();
            adViewHolder.rl_ad_item = (RelativeLayout) convertView.findViewById(R.id.ad_item);
            adViewHolder.downloads = (TextView) convertView.findViewById(R.id.tv_app_downloads);
            adViewHolder.name = (TextView) convertView.findViewById(R.id.tv_app_name);
            adViewHolder.install = (TextView) convertView.findViewById(R.id.install);
            adViewHolder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
            adViewHolder.pic = (ImageView) convertView.findViewById(R.id.iv_icon);
            convertView.setTag(adViewHolder);
        }
        // An ad whose tag is 2 opens its link in a web view and labels the button 打开; any other
        // tag downloads the app through DownloadService and labels it 安装.
        final boolean isWeb = (advertDo.getTag() == 2);
        adViewHolder.install.setText(isWeb ? "打开" : "安装");
        // A new listener capturing this advert is set on every bind, so a recycled ad row never
        // acts on the ad it showed before.
        adViewHolder.rl_ad_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isWeb) {
                    AusUtil.goWebView(activity, advertDo.getLinkUrl());
                } else {
                    DownloadService.downNewFile(advertDo, activity);
                }
            }
        });
        adViewHolder.name.setText(advertDo.getAppName());
        adViewHolder.tv_desc.setText(advertDo.getDesc());
        // The download count is colored through HTML font markup, followed by the plain text.
        adViewHolder.downloads.setText(Html.fromHtml("<font color='#01B8FC'>" + advertDo.getDownloads() + "</font> 人在玩"));
        glideRequest.load(advertDo.getIconUrl()).transform(new GlideRoundTransform(activity)).into(adViewHolder.pic);
        return convertView;
    }

    private View getItemView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Matches the check in getUserADItemView: a recycled view built from the ad layout is
        // never reused as a user row.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.search_item, null);
            viewHolder = new ViewHolder();
            viewHolder.friend_item = (LinearLayout) convertView.findViewById(R.id.friend_item);
            viewHolder.send_hello = (LinearLayout) convertView.findViewById(R.id.send_hello);
            viewHolder.send_tochat = (LinearLayout) convertView.findViewById(R.id.send_tochat);
            viewHolder.iv_say_hello = (ImageView) convertView.findViewById(R.id.iv_say_hello);
            viewHolder.face = (ImageView) convertView.findViewById(R.id.face);
            viewHolder.nick = (TextView) convertView.findViewById(R.id.nick);
            viewHolder.tip = (TextView) convertView.findViewById(R.id.tip);
            viewHolder.interest1 = (TextView) convertView.findViewById(R.id.interest1);
            viewHolder.interest2 = (TextView) convertView.findViewById(R.id.interest2);
            viewHolder.tv_introduce = (TextView) convertView.findViewById(R.id.tv_introduce);
            viewHolder.V = (ImageView) convertView.findViewById(R.id.V);
            viewHolder.vCar = (ImageView) convertView.findViewById(R.id.vCar);
            viewHolder.vHouse = (ImageView) convertView.findViewById(R.id.vHouse);
            viewHolder.vEdu = (ImageView) convertView.findViewById(R.id.vEdu);
            viewHolder.vId = (ImageView) convertView.findViewById(R.id.vId);
            viewHolder.vPhone = (ImageView) convertView.findViewById(R.id.vPhone);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The user index is the position minus the ad rows AdvertUtil counts before it. For
        // example, if adsBefore returns 1 for position 5, the row shows user 4.
        final UserDo user = data.get(position - AdvertUtil.adsBefore(position, userAds));
        // The stored value is the time of the last greeting in milliseconds; 0 means never
        // greeted.
        long isSayHello = prop.getLong(PropertiesUtil.SpKey.isSayHello + user.getUid().toString(), 0);
        // 1000*60*60*24 is 86,400,000 ms, one day, which fits in an int. The icon is active once a
        // day has passed or when the stored value is 1. A stored 0 is always more than a day old,
        // so users never greeted show the active icon.
        if ((System.currentTimeMillis() - isSayHello) > (1000 * 60 * 60 * 24) || isSayHello == 1) {
            viewHolder.iv_say_hello.setImageDrawable(activity.getResources().getDrawable(R.drawable.img_hi));
        } else {
            viewHolder.iv_say_hello.setImageDrawable(activity.getResources().getDrawable(R.drawable.img_hi_hui));
        }

        // The avatar loads through the shared Glide manager with a rounded transform and a
        // cross-fade.
        glideRequest.load(user.getFace()).transform(new GlideRoundTransform(activity)).crossFade()
                .into(viewHolder.face);
        viewHolder.nick.setText(StringUtil.deHtml(user.getNick()));
        viewHolder.tip.setText(AusUtil.getAgeHeightIncome(user));
        if (StringUtil.isNotBlank(user.getSummary())) {
            viewHolder.tv_introduce.setText(user.getSummary());
            viewHolder.tv_introduce.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_introduce.setVisibility(View.GONE);
        }
        // Interest 0 or null hides both labels. A single interest shows only the first label, and
        // any other count fills both labels from the first two entries.
        if (NumericUtil.isNullOr0(user.getInterest())) {
            viewHolder.interest1.setVisibility(View.GONE);
            viewHolder.interest2.setVisibility(View.GONE);
        } else {
            List<InterestWrap.InterestEnum> interests = InterestWrap.rstToInterests(user.getInterest());
            if (interests.size() == 1) {
                viewHolder.interest1.setText(interests.get(0).value);
                viewHolder.interest1.setVisibility(View.VISIBLE);
                viewHolder.interest2.setVisibility(View.GONE);
            } else {
                viewHolder.interest1.setText(interests.get(0).value);
                viewHolder.interest1.setVisibility(View.VISIBLE);
                viewHolder.interest2.setText(interests.get(1).value);
                viewHolder.interest2.setVisibility(View.VISIBLE);
            }
        }
        // The id and phone badges are Booleans: only true shows them, while null and false both
        // hide them.
        if (user.getVId() != null) {
            if (user.getVId()) {
                viewHolder.vId.setVisibility(View.VISIBLE);
            } else {
                viewHolder.vId.setVisibility(View.GONE);
            }
        } else {
            viewHolder.vId.setVisibility(View.GONE);
        }
        if (user.getVPhone() != null) {
            if (user.getVPhone()) {
                viewHolder.vPhone.setVisibility(View.VISIBLE);
            } else {
                viewHolder.vPhone.setVisibility(View.GONE);
            }
        } else {
            viewHolder.vPhone.setVisibility(View.GONE);
        }

        // The car, education and house badges show only when their value is 3; any other value, or
        // null, hides them.
        if (user.getVCar() != null && user.getVCar() == 3) {
            viewHolder.vCar.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vCar.setVisibility(View.GONE);
        }
        if (user.getVEdu() != null && user.getVEdu() == 3) {
            viewHolder.vEdu.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vEdu.setVisibility(View.GONE);
        }
        if (user.getVHouse() != null && user.getVHouse() == 3) {
            viewHolder.vHouse.setVisibility(View.VISIBLE);
        } else {
            viewHolder.vHouse.setVisibility(View.GONE);
        }

        // The badge is hidden first, then shown with the VIP image and then the SVIP image if each
        // check passes, so a user who meets both gets the SVIP image.
        viewHolder.V.setVisibility(View.GONE);
        if (VipUtil.isVipUser(user.getVip())) {
            viewHolder.V.setImageResource(R.drawable.search_vip);
            viewHolder.V.setVisibility(View.VISIBLE);
        }
        if (VipUtil.isSvipUser(user.getVip())) {
            viewHolder.V.setImageResource(R.drawable.search_svip);
            viewHolder.V.setVisibility(View.VISIBLE);
        }
        // Rebuilt on every bind so it captures this row's user, which is passed to ChatActivity as
        // the "kf" extra.
        viewHolder.send_tochat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent chatintent = new Intent(activity, ChatActivity.class);
                chatintent.putExtra("kf", user);
                activity.startActivity(chatintent);
            }
        });

        // friend_item and send_hello carry the user as their plain tag for the shared onClick.
        // send_hello also carries its greeting icon under key R.id.iv_say_hello, so onClick can
        // grey it out.
        viewHolder.friend_item.setOnClickListener(this);
        viewHolder.friend_item.setTag(user);
        viewHolder.send_hello.setOnClickListener(this);
        viewHolder.send_hello.setTag(user);
        viewHolder.send_hello.setTag(R.id.iv_say_hello, viewHolder.iv_say_hello);
        return convertView;
    }

    static class ViewHolder {
        ImageView vId;
        ImageView vPhone;
        ImageView vCar;
        ImageView vEdu;
        ImageView vHouse;
        ImageView V;
        LinearLayout friend_item;
        LinearLayout send_hello;
        LinearLayout send_tochat;
        ImageView iv_say_hello;
        ImageView face;
        TextView nick;
        TextView tip;
        TextView interest1;
        TextView interest2;
        TextView tv_introduce;
    }

    static class ADViewHolder {
        RelativeLayout rl_ad_item;
        ImageView pic;
        TextView name;
        TextView install;
        TextView downloads;
        TextView tv_desc;
    }

    @Override
    public void onClick(View v) {
        // send_hello handles greetings, and any id other than tip and send_hello opens
        // PersonalInfoActivity with the tagged user as the "UP" extra.
        switch (v.getId()) {
            case R.id.tip:
                Intent goVip = new Intent(activity, BuyVipActivity.class);
                activity.startActivity(goVip);
                break;
            case R.id.send_hello:
                UserDo heartUser = (UserDo) v.getTag();
                long isSayHello = prop.getLong(PropertiesUtil.SpKey.isSayHello + heartUser.getUid().toString(), 0);

                // A stored 0 means never greeted: the current time is recorded, a greeting built
                // by InfoSayHello.greetSb(F.user) goes out through ChatService, and the icon turns
                // grey.
                if (isSayHello == 0) {
                    PropertiesUtil.getInstance().setLong(PropertiesUtil.SpKey.isSayHello + heartUser.getUid().toString(), System.currentTimeMillis());
                    ChatService.getInstance().sayHello(heartUser, InfoSayHello.greetSb(F.user));
                    ((ImageView) v.getTag(R.id.iv_say_hello)).setImageResource(R.drawable.img_hi_hui);
                    Toast.makeText(activity, "已和对方打招呼", Toast.LENGTH_SHORT).show();
                } else if ((System.currentTimeMillis() - isSayHello) < (1000 * 60 * 60 * 24)) {
                    // The time left until the day is up, in whole hours rounded down. Greeted 10.5
                    // hours ago leaves 13.5 hours and the toast shows 13; less than an hour left
                    // shows 0.
                    long toasttime = 1000 * 60 * 60 * 24 - (System.currentTimeMillis() - isSayHello);
                    double resulttime = toasttime * 1.0 / (1000 * 60 * 60);
                    Toast.makeText(activity, "距离下次对TA发送心动还有" + new Double(resulttime).intValue() + "小时", Toast.LENGTH_SHORT).show();
                } else {//疑似时间为1~超过此限制的时间
                    PropertiesUtil.getInstance().setLong(PropertiesUtil.SpKey.isSayHello + heartUser.getUid().toString(), System.currentTimeMillis());
                    ChatService.getInstance().sayHello(heartUser, InfoSayHello.greetSb(F.user));
                    ((ImageView) v.getTag(R.id.iv_say_hello)).setImageResource(R.drawable.img_hi_hui);
                    Toast.makeText(activity, "已对和对方打招呼", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                System.out.println("t2:" + JsonUtil.Object2Json(v.getTag()));
                Intent intent = new Intent(activity, PersonalInfoActivity.class);
                intent.putExtra("UP", (UserDo) v.getTag());
                activity.startActivity(intent);
                break;
        }
    }

    /**
     * Plays slide_left_in once over 500 ms on vip_image, which must already hold a view when this
     * is called.
     */
    private void startImageAnimation() {
        Animation myAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_left_in);
        myAnimation.setDuration(500);
        myAnimation.setRepeatCount(0);
        vip_image.setAnimation(myAnimation);
    }

    /**
     * Plays slide_left_out once over 500 ms on the same vip_image view.
     */
    private void stopImageAnimation() {
        Animation myAnimation = AnimationUtils.loadAnimation(activity, R.anim.slide_left_out);
        myAnimation.setDuration(500);
        myAnimation.setRepeatCount(0);
        vip_image.setAnimation(myAnimation);
    }

}
