/*
 * Shows another member's profile and the actions the viewer can take on it. The target arrives
 * either as a UserDo under KEY_USER or as an int id under KEY_UID. load() shows a loading dialog
 * and runs PersonInfoRunnable on a worker thread, handing it a PersonalInfoHandler bound to the
 * main looper. The public refreshData(UserWrap) stores a non-null wrapper and fills the header,
 * detail rows, partner-wanted section and photo gallery. refreshData also sets the flags onClick
 * reads (isMonthUser, qq_permission, wechat_permission, switch_on), so click behaviour depends on
 * a prior refresh. Contact actions are gated on the viewer's VIP level in F.user, and greetings
 * and invitations are rate-limited by per-target timestamps kept in PropertiesUtil.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.adapter.PersonInfoGalleryAdpter;
import com.elmerio.jiaoyou.activity.widget.GalleryFlow;
import com.elmerio.jiaoyou.activity.widget.GalleryFlow.IOnItemClickListener;
import com.elmerio.jiaoyou.activity.widget.dialog.ExchangePhoneDialog;
import com.elmerio.jiaoyou.dao.LocationDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.domain.UserWantDo;
import com.elmerio.jiaoyou.dao.domain.UserWrap;
import com.elmerio.jiaoyou.dao.enums.BeautyEnum;
import com.elmerio.jiaoyou.dao.enums.BloodEnum;
import com.elmerio.jiaoyou.dao.enums.EduEnum;
import com.elmerio.jiaoyou.dao.enums.HouseEnum;
import com.elmerio.jiaoyou.dao.enums.IncomeEnum;
import com.elmerio.jiaoyou.dao.enums.InterestWrap;
import com.elmerio.jiaoyou.dao.enums.JobEnum;
import com.elmerio.jiaoyou.dao.enums.LikeFemaleEnum;
import com.elmerio.jiaoyou.dao.enums.LikeMaleEnum;
import com.elmerio.jiaoyou.dao.enums.MarryEnum;
import com.elmerio.jiaoyou.dao.enums.MsexEnum;
import com.elmerio.jiaoyou.dao.enums.PersonalWrap;
import com.elmerio.jiaoyou.dao.enums.RmtloveEnum;
import com.elmerio.jiaoyou.dao.enums.WantbabyEnum;
import com.elmerio.jiaoyou.dao.enums.WithfamilyEnum;
import com.elmerio.jiaoyou.handler.AddRecommedHandler;
import com.elmerio.jiaoyou.handler.AskPhoneHandler;
import com.elmerio.jiaoyou.handler.PayAttentionHandler;
import com.elmerio.jiaoyou.handler.PersonalInfoHandler;
import com.elmerio.jiaoyou.manager.impl.InfoSayHello;
import com.elmerio.jiaoyou.runnable.AskPhoneRunnable;
import com.elmerio.jiaoyou.runnable.PayAttentionRunnable;
import com.elmerio.jiaoyou.runnable.PersonInfoRunnable;
import com.elmerio.jiaoyou.runnable.RecommendLoadRunnable;
import com.elmerio.jiaoyou.service.AusResultDo;
import com.elmerio.jiaoyou.service.ChatService;
import com.elmerio.jiaoyou.service.UserService;
import com.elmerio.jiaoyou.util.AusUtil;
import com.elmerio.jiaoyou.util.DateUtil;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.NumericUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil.SpKey;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;
import com.elmerio.jiaoyou.util.VipUtil;
import com.elmerio.jiaoyou.util.glide.GlideRoundTransform;

import java.util.ArrayList;
import java.util.List;

public class PersonalInfoActivity extends BaseActivity implements OnClickListener, IOnItemClickListener {

	/**
	 * Intent extra key for a target user id as an int; initData reads it only when KEY_USER is
	 * missing or its UserDo has a null or zero uid, and only loads when the id is above 0.
	 */
	public static final String KEY_UID = "UI";

	/**
	 * Intent extra key for a serialized UserDo; it takes priority over KEY_UID in initData, and
	 * viplayout uses it to open a profile from the VIP strip.
	 */
	public static final String KEY_USER = "UP";

	/**
	 * Message code that newHandler answers by starting a RecommendLoadRunnable on a worker thread.
	 */
	private final int NEXT_PERSON = 3;

	TextView add_photo_content;

	View back;

	GalleryFlow gallery;

	TextView sayhi;

	ImageView ex_phone;

	ImageView iv_pay_att;

	TextView tv_phone;

	TextView nick;

	TextView chat;

	Intent faceIntent;

	/** 交友宣言 */
	TextView monologue;

	/** 星座 */
	TextView constellation;

	/** 体重 */
	TextView weight;

	/** 血型 */
	TextView blood;

	/** 职业 */
	TextView professional;

	/** 婚姻 */
	TextView marriage;

	/** 住房 */
	TextView house;

	/** 魅力 */
	TextView charm;

	/** 子女 */
	TextView child;

	/** 喜欢 */
	TextView like;

	/** 性权 */
	TextView sex;

	/** 异地恋 */
	TextView place;

	/** 性格 */
	TextView personality;

	/** 兴趣 */
	TextView interest;

	/** 父母同住 */
	TextView parents;

	private TextView age;

	private TextView height;

	/** 收入 */
	private TextView income;

	/** 地区 */
	private TextView location;

	TextView invitation_add_photo;

	LinearLayout constellation_layout;

	LinearLayout weight_layout;

	LinearLayout Blood_layout;

	LinearLayout professional_layout;

	LinearLayout marriage_layout;

	LinearLayout house_layout;

	LinearLayout charm_layout;

	LinearLayout child_layout;

	LinearLayout like_layout;

	LinearLayout sex_layout;

	LinearLayout place_layout;

	LinearLayout personality_layout;

	LinearLayout interest_layout;

	LinearLayout parents_layout;

	LinearLayout personals_layout;

	TextView domicile;

	TextView personals_age;

	TextView personals_hight;

	TextView personals_education;

	TextView personals_income;

	View v_constellation;

	View v_weight;

	View v_Blood;

	View v_professional;

	View v_marriage;

	View v_house;

	View v_charm;

	View v_child;

	View v_like;

	View v_sex;

	View v_place;

	View v_personality;

	View v_parents;

	View want_line_bottom;

	View want_line_top;

	LocationDao locationDao;

	PersonalInfoHandler handler;

	PersonInfoGalleryAdpter adapter;

	/**
	 * Profile currently shown; most click cases check it for null first, because it stays null
	 * until either the intent carries a usable UserDo or refreshData(UserWrap) receives data.
	 */
	UserWrap userWrap;

	PropertiesUtil props;

	/** 用户id */
	int uid;

	/** qq */
	TextView qq;

	/** 微信 */
	TextView wechat;

	/** 查看qq按钮 */
	private TextView btn_lookqq;

	/** 查看微信按钮 */
	private TextView btn_lookwechat;

	/**
	 * True when the viewer is a month member and the target's QQ is blank, so the QQ button sends
	 * an invitation instead of copying a number.
	 */
	private boolean qq_permission;

	private boolean wechat_permission = false;

	LayoutInflater inflater;

	private RequestManager glideRequest;

	/**
	 * Same singleton as props; prop is read by the VIP strip greeting listeners, props by onClick
	 * once initData has assigned it.
	 */
	PropertiesUtil prop = PropertiesUtil.getInstance();

	int i = 0;

	/**
	 * When true, initData asks newHandler for a recommended user instead of reading the intent
	 * extras; it starts as false.
	 */
	boolean nextperson = false;

	private View search_vip_item;

	/**
	 * Set in refreshData from the viewer's own VIP value; the QQ and WeChat buttons branch on it.
	 */
	private boolean isMonthUser = false;// 是否是包月用户

	/**
	 * Mirrors whether an online notice for this target is on; refreshData sets it from the
	 * wrapper, and payAttentionChange flips it after a toggle request.
	 */
	private boolean switch_on = false;// 是否设置了上线提醒

	private Handler searchRandomVipHandler;

	/**
	 * The no-argument Handler constructor binds to the current thread's looper; a field
	 * initializer in an activity runs on the main thread, so these cases can touch views.
	 */
	private Handler newHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Case 2 expects a Bundle holding an AusResultDo under the key KR whose result is
				// a JSON array of users.
				case 2: {
					// 从推荐结果中随机挑一个用户展示
					AusResultDo nextdo = (AusResultDo) msg.getData().getSerializable("KR");
					if (!nextdo.isError() && nextdo.getResut() != null) {
						List<UserDo> data = JsonUtil.Json2List(nextdo.getResut().toString(), UserDo.class);
						if (data != null && data.size() > 0) {
							// Picks a random index: Math.random() is in [0,1), so with 5 users the
							// product lies in [0,5) and the int cast gives an index from 0 to 4.
							UserDo user = data.get((int) (Math.random() * data.size()));
							// The row is re-shown before the fetch because a previous profile may
							// have hidden it; uid is updated so it matches the user that load() is
							// fetching.
							userWrap.setUser(user);
							accordingToLayout();
							uid = user.getUid();
							load(user.getUid());
						}
					}
					break;
				}
				case NEXT_PERSON:
					ThreadUtil.execute(new RecommendLoadRunnable(1, newHandler));
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because initData attaches a listener to back and may
		// call load(), which uses those views through the handler.
		setContentView(R.layout.new_personal_info);

		setStatuebar(this, true);

		initView();
		initData();

		// Starts the VIP search on its own thread, independent of the profile fetch.
		addRecommedPeople();

	}

	/**
	 * Looks up every view once and registers this activity as the click listener for the action
	 * buttons; onClick dispatches on the view id.
	 */
	private void initView() {
		gallery = (GalleryFlow) findViewById(R.id.gallery);

		sayhi = (TextView) findViewById(R.id.sayhi);
		ex_phone = (ImageView) findViewById(R.id.ex_phone);
		iv_pay_att = (ImageView) findViewById(R.id.iv_pay_att);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		add_photo_content = (TextView) findViewById(R.id.add_photo_content);

		back = findViewById(R.id.back);

		chat = (TextView) findViewById(R.id.chat);

		age = (TextView) findViewById(R.id.age);
		height = (TextView) findViewById(R.id.height);
		income = (TextView) findViewById(R.id.income);
		location = (TextView) findViewById(R.id.location);
		nick = (TextView) findViewById(R.id.tv_info_title);
		// 交友宣言
		monologue = (TextView) findViewById(R.id.monologue);
		// 星座
		constellation = (TextView) findViewById(R.id.constellation);
		// 体重
		weight = (TextView) findViewById(R.id.weight);
		// 血型
		blood = (TextView) findViewById(R.id.blood);
		// 职业
		professional = (TextView) findViewById(R.id.professional);
		// 婚姻
		marriage = (TextView) findViewById(R.id.marriage);
		// 住房
		house = (TextView) findViewById(R.id.house);
		// 魅力
		charm = (TextView) findViewById(R.id.charm);
		// 子女
		child = (TextView) findViewById(R.id.child);
		// 喜欢
		like = (TextView) findViewById(R.id.like);
		// 性权
		sex = (TextView) findViewById(R.id.sex);
		// 异地恋
		place = (TextView) findViewById(R.id.place);
		// 性格
		personality = (TextView) findViewById(R.id.personality);
		// 兴趣
		interest = (TextView) findViewById(R.id.interest);
		// 父母同住
		parents = (TextView) findViewById(R.id.parents);
		domicile = (TextView) findViewById(R.id.domicile);
		personals_age = (TextView) findViewById(R.id.personals_age);
		personals_hight = (TextView) findViewById(R.id.personals_hight);
		personals_education = (TextView) findViewById(R.id.personals_education);
		personals_income = (TextView) findViewById(R.id.personals_income);

		// 以下是整体布局
		constellation_layout = (LinearLayout) findViewById(R.id.constellation_layout);
		weight_layout = (LinearLayout) findViewById(R.id.weight_layout);
		Blood_layout = (LinearLayout) findViewById(R.id.Blood_layout);
		professional_layout = (LinearLayout) findViewById(R.id.professional_layout);
		marriage_layout = (LinearLayout) findViewById(R.id.marriage_layout);
		house_layout = (LinearLayout) findViewById(R.id.house_layout);
		charm_layout = (LinearLayout) findViewById(R.id.charm_layout);
		child_layout = (LinearLayout) findViewById(R.id.child_layout);
		like_layout = (LinearLayout) findViewById(R.id.like_layout);
		sex_layout = (LinearLayout) findViewById(R.id.sex_layout);
		place_layout = (LinearLayout) findViewById(R.id.place_layout);
		personality_layout = (LinearLayout) findViewById(R.id.personality_layout);
		interest_layout = (LinearLayout) findViewById(R.id.interest_layout);
		parents_layout = (LinearLayout) findViewById(R.id.parents_layout);

		v_constellation = (View) findViewById(R.id.v_constellation);
		v_weight = (View) findViewById(R.id.v_weight);
		v_Blood = (View) findViewById(R.id.v_blood);
		v_professional = (View) findViewById(R.id.v_professional);
		v_marriage = (View) findViewById(R.id.v_marriage);
		v_house = (View) findViewById(R.id.v_house);
		v_charm = (View) findViewById(R.id.v_charm);
		v_child = (View) findViewById(R.id.v_child);
		v_like = (View) findViewById(R.id.v_like);
		v_sex = (View) findViewById(R.id.v_sex);
		v_place = (View) findViewById(R.id.v_place);
		v_personality = (View) findViewById(R.id.v_personality);
		v_parents = (View) findViewById(R.id.v_parents);

		personals_layout = (LinearLayout) findViewById(R.id.personals_layout);

		want_line_bottom = (View) findViewById(R.id.want_line_bottom);
		want_line_top = (View) findViewById(R.id.want_line_top);
		invitation_add_photo = (TextView) findViewById(R.id.invitation_add_photo);

		qq = (TextView) findViewById(R.id.qq);
		wechat = (TextView) findViewById(R.id.wechat);

		btn_lookqq = (TextView) findViewById(R.id.btn_lookqq);
		btn_lookwechat = (TextView) findViewById(R.id.btn_lookwechat);
		/** 推荐VIP用户item */
		search_vip_item = (View) findViewById(R.id.search_vip_item);

		// back is registered later, in initData; every other clickable view is wired here.
		btn_lookqq.setOnClickListener(this);
		btn_lookwechat.setOnClickListener(this);
		invitation_add_photo.setOnClickListener(this);
		ex_phone.setOnClickListener(this);
		iv_pay_att.setOnClickListener(this);
		sayhi.setOnClickListener(this);
		tv_phone.setOnClickListener(this);
		chat.setOnClickListener(this);
		add_photo_content.setOnClickListener(this);
	}

	private void initData() {
		props = PropertiesUtil.getInstance();
		locationDao = new LocationDao(this);
		// Looper.myLooper() in onCreate is the main looper, so the worker results posted to this
		// handler are handled on the UI thread.
		handler = new PersonalInfoHandler(Looper.myLooper(), this);
		back.setOnClickListener(this);
		// uid stays 0 when neither extra yields a positive id; in that case nothing is loaded.
		uid = 0;
		if (nextperson) {// 上一次推荐人，不为空
			Message msg = new Message();
			msg.what = NEXT_PERSON;
			newHandler.sendMessage(msg);
		} else {
			UserDo temp = (UserDo) getIntent().getSerializableExtra(KEY_USER);
			// A UserDo whose uid is null or 0 counts as absent, so the code falls back to the bare
			// id in KEY_UID.
			if (temp == null || !NumericUtil.isNotNullOr0(temp.getUid())) {
				if (getIntent().getIntExtra(KEY_UID, 0) > 0) {
					uid = getIntent().getIntExtra(KEY_UID, 0);
					load(getIntent().getIntExtra(KEY_UID, 0));
				}
			} else {
				// Seeding userWrap with the passed user gives the click handlers a target before
				// the full fetch returns; the views are filled only when refreshData runs.
				userWrap = new UserWrap();
				userWrap.setUser(temp);
				uid = temp.getUid();
				load(temp.getUid());
			}
		}

	}

	/**
	 * Public so other code can reload a profile; the loading dialog is shown before the fetch is
	 * queued on ThreadUtil.
	 */
	public void load(int uid) {
		showClipLoadingDialog("加载中...");
		ThreadUtil.execute(new PersonInfoRunnable(uid, handler));
	}

	/**
	 * Null input is ignored, so a failed fetch leaves the previous profile and its view state
	 * unchanged.
	 */
	public void refreshData(UserWrap userWrap) {
		if (userWrap != null) {
			this.userWrap = userWrap;
			refreshData();
		}
	}

	/**
	 * 重新显示星座布局
	 */
	private void accordingToLayout() {
		// Only the constellation row is restored here; refreshData sets the other rows' visibility
		// for each user it shows.
		constellation_layout.setVisibility(View.VISIBLE);
	}

	/**
	 * 是包月用户
	 */
	private void isBaoyue() {
		// For month members: a filled QQ is shown with a copy button, a blank one with an invite
		// button and qq_permission set, which onClick uses to choose between copying and inviting.
		if (StringUtil.isNotBlank(userWrap.getUser().getQq())) {
			qq.setText("QQ:" + userWrap.getUser().getQq());
			btn_lookqq.setVisibility(View.VISIBLE);
			btn_lookqq.setText("点击复制");
		} else {
			qq.setText("QQ:未填写");
			btn_lookqq.setVisibility(View.VISIBLE);
			btn_lookqq.setText("邀请填写");
			qq_permission = true;
		}

		if (StringUtil.isNotBlank(userWrap.getUser().getWechat())) {
			wechat.setText("微信:" + userWrap.getUser().getWechat());
			btn_lookwechat.setVisibility(View.VISIBLE);
			btn_lookwechat.setText("点击复制");
		} else {
			wechat.setText("微信:未填写");
			btn_lookwechat.setVisibility(View.VISIBLE);
			btn_lookwechat.setText("邀请填写");
			wechat_permission = true;
		}
	}

	/**
	 * 不是包月用户
	 */
	private void noBaoyue() {
		// For other viewers the numbers are masked and both permission flags are cleared, so the
		// buttons only lead to the upgrade prompt in onClick.
		qq.setText("Q  Q:***********");
		btn_lookqq.setVisibility(View.VISIBLE);
		btn_lookqq.setText("点击查看");
		wechat.setText("微信:***********");
		btn_lookwechat.setVisibility(View.VISIBLE);
		btn_lookwechat.setText("点击查看");
		qq_permission = false;
		wechat_permission = false;
	}

	/**
	 * Fills the screen from userWrap in fixed order: header and notice icon, contact rows, basic
	 * facts, detail rows, partner-wanted section, then photos.
	 */
	private void refreshData() {

		if (userWrap != null) {
			nick.setText(userWrap.getUser().getNick());
			// A notice state of 1 is treated as on; a missing notice or any other state shows the
			// off icon.
			if (userWrap.getOnlineNotice() != null && userWrap.getOnlineNotice().getState() == 1) {
				iv_pay_att.setImageResource(R.drawable.tongzhi_s);
				switch_on = true;
			} else {
				iv_pay_att.setImageResource(R.drawable.tongzhi);
				switch_on = false;
			}

			// 如果vip是包月用户，显示qq解锁
			if (VipUtil.isMonthUser(F.user.getVip())){
				isMonthUser = true;
				isBaoyue();
			} else {
				noBaoyue();
			}

			if (userWrap.getUser() != null) {
				if (userWrap.getUser().getBirth() != null) {
					// Age is shown only when birth2Age returns a positive value; otherwise the age
					// label is hidden.
					byte age = DateUtil.birth2Age(userWrap.getUser().getBirth());
					if (age > 0) {
						this.age.setText(Byte.toString(age) + "岁");
						this.age.setVisibility(View.VISIBLE);
					} else {
						this.age.setVisibility(View.GONE);
					}
				} else {
					this.age.setVisibility(View.GONE);
				}

				if (userWrap.getUser().getHeight() != null) {
					height.setText(userWrap.getUser().getHeight().toString() + "cm");
					height.setVisibility(View.VISIBLE);
				} else {
					height.setVisibility(View.GONE);
				}

				if (userWrap.getUser().getIncome() != null) {
					income.setText(IncomeEnum.getIncome(userWrap.getUser().getIncome()).value);
					income.setVisibility(View.VISIBLE);
				} else {
					income.setVisibility(View.GONE);
				}

				if (userWrap.getUser().getProvince() != null) {
					// Province and city names are joined with no separator.
					location.setText(locationDao.getLocation(userWrap.getUser().getProvince()).getName() + locationDao.getLocation(userWrap.getUser().getCity()).getName());
				} else {
					location.setVisibility(View.GONE);
				}

				if (StringUtil.isNotBlank(userWrap.getUser().getSummary())) {
					System.out.println("summary:" + userWrap.getUser().getSummary());
					monologue.setText(userWrap.getUser().getSummary());
				}

				if (StringUtil.isNotBlank(userWrap.getUser().getNick())) {
				}
				/**星座*/
				if (NumericUtil.isNotNullOr0(userWrap.getUser().getBirth())) {
					constellation.setText(DateUtil.getStarByBirth(userWrap.getUser().getBirth()));
				} else {
					constellation_layout.setVisibility(View.GONE);
				}

				if (i == 0) {
					
				}
				
				/**血型*/
				if (NumericUtil.isNotNullOr0(userWrap.getUser().getBlood())) {
					blood.setText(BloodEnum.getEdu(userWrap.getUser().getBlood()).value);
					Blood_layout.setVisibility(View.VISIBLE);
				} else {
					Blood_layout.setVisibility(View.GONE);
					v_Blood.setVisibility(View.GONE);
				}

				/**体重*/
				if (NumericUtil.isNotNullOr0(userWrap.getUser().getWeight())) {
					weight.setText(userWrap.getUser().getWeight() + "kg");
					weight_layout.setVisibility(View.VISIBLE);
				} else {
					weight_layout.setVisibility(View.GONE);
					v_weight.setVisibility(View.GONE);
				}

				/**职业*/
				if (NumericUtil.isNotNullOr0(userWrap.getUser().getJob())) {
					professional.setText(JobEnum.getJob(userWrap.getUser().getJob()).value);
					professional_layout.setVisibility(View.VISIBLE);
				} else {
					professional_layout.setVisibility(View.GONE);
					v_professional.setVisibility(View.GONE);
				}

				/**魅力*/
				if (NumericUtil.isNotNullOr0(userWrap.getUser().getBeauty())) {
					charm.setText(BeautyEnum.getBeauty(userWrap.getUser().getBeauty()).value);
					charm_layout.setVisibility(View.VISIBLE);
				} else {
					charm_layout.setVisibility(View.GONE);
					v_charm.setVisibility(View.GONE);
				}

				/**住房*/
				if (NumericUtil.isNotNullOr0(userWrap.getUser().getHouse())) {
					house.setText(HouseEnum.getHouse(userWrap.getUser().getHouse()).value);
					house_layout.setVisibility(View.VISIBLE);
				} else {
					house_layout.setVisibility(View.GONE);
					v_house.setVisibility(View.GONE);
				}

				/**婚姻*/
				if (NumericUtil.isNotNullOr0(userWrap.getUser().getMarry())) {
					marriage.setText(MarryEnum.getMarry(userWrap.getUser().getMarry()).value);
					marriage_layout.setVisibility(View.VISIBLE);
				} else {
					marriage_layout.setVisibility(View.GONE);
					v_marriage.setVisibility(View.GONE);
				}

				/**子女*/
				if (NumericUtil.isNotNullOr0(userWrap.getUser().getWantBaby())) {
					child.setText(WantbabyEnum.getWantBaby(userWrap.getUser().getWantBaby()).value);
					child_layout.setVisibility(View.VISIBLE);
				} else {
					child_layout.setVisibility(View.GONE);
					v_child.setVisibility(View.GONE);
				}

				/**异地*/
				if (NumericUtil.isNotNullOr0(userWrap.getUser().getRmtLove())) {
					place.setText(RmtloveEnum.getRmtLove(userWrap.getUser().getRmtLove()).value);
					place_layout.setVisibility(View.VISIBLE);
				} else {
					place_layout.setVisibility(View.GONE);
					v_place.setVisibility(View.GONE);
				}

				/**性权*/
				if (NumericUtil.isNotNullOr0(userWrap.getUser().getMsex())) {
					sex.setText(MsexEnum.getMsex(userWrap.getUser().getMsex()).value);
					sex_layout.setVisibility(View.VISIBLE);
				} else {
					sex_layout.setVisibility(View.GONE);
					v_sex.setVisibility(View.GONE);
				}

				/**父母同住*/
				if (NumericUtil.isNotNullOr0(userWrap.getUser().getWithFamily())) {
					parents.setText(WithfamilyEnum.getWithFamily(userWrap.getUser().getWithFamily()).value);
					parents_layout.setVisibility(View.VISIBLE);
				} else {
					parents_layout.setVisibility(View.GONE);
					v_parents.setVisibility(View.GONE);
				}

				/**喜欢*/
				if (NumericUtil.isNotNullOr0(userWrap.getUser().getLike())) {
					// Sex 1 maps the code through LikeFemaleEnum, any other value through
					// LikeMaleEnum.
					like.setText((userWrap.getUser().getSex() == 1) ? LikeFemaleEnum.getItem(userWrap.getUser().getLike()).value : LikeMaleEnum.getItem(userWrap.getUser().getLike()).value);
					like_layout.setVisibility(View.VISIBLE);
				} else {
					like_layout.setVisibility(View.GONE);
					v_like.setVisibility(View.GONE);
				}

				/** 兴趣 */
				if (NumericUtil.isNotNullOr0(userWrap.getUser().getInterest())) {
					// The interest row has no divider view, so only the layout is hidden when the
					// value is null or 0.
					interest.setText(InterestWrap.getInterestDesc(userWrap.getUser().getInterest()));
					interest_layout.setVisibility(View.VISIBLE);
				} else {
					interest_layout.setVisibility(View.GONE);
				}

				/** 性格 */
				if (NumericUtil.isNotNullOr0(userWrap.getUser().getPersonal())) {
					personality.setText(PersonalWrap.getPersonalDesc(userWrap.getUser().getPersonal()));
					personality_layout.setVisibility(View.VISIBLE);
				} else {
					personality_layout.setVisibility(View.GONE);
					v_personality.setVisibility(View.GONE);
				}
			}

			// The partner-wanted section is shown when a UserWantDo exists; each criterion label
			// inside it hides on its own when its value is null or 0.
			if (null != userWrap.getUserWant()) {
				UserWantDo uw = userWrap.getUserWant();
				// 地区
				if (NumericUtil.isNotNullOr0(uw.getProvince())) {
					domicile.setText(locationDao.getLocation(uw.getProvince()).getName());
					domicile.setVisibility(View.VISIBLE);
				} else {
					domicile.setVisibility(View.GONE);
				}
				// 年龄
				if (NumericUtil.isNotNullOr0(uw.getMinAge()) || NumericUtil.isNotNullOr0(uw.getMaxAge())) {
					personals_age.setText(AusUtil.getWantAge(uw.getMinAge(), uw.getMaxAge()));
					personals_age.setVisibility(View.VISIBLE);
				} else {
					personals_age.setVisibility(View.GONE);
				}
				// 身高
				if (NumericUtil.isNotNullOr0(uw.getMinHeight()) || NumericUtil.isNotNullOr0(uw.getMaxHeight())) {
					personals_hight.setText(AusUtil.getWantHeight(uw.getMinHeight(), uw.getMaxHeight()));
					personals_hight.setVisibility(View.VISIBLE);
				} else {
					personals_hight.setVisibility(View.GONE);
				}
				// 文化
				if (NumericUtil.isNotNullOr0(uw.getMinEdu())) {
					personals_education.setText(EduEnum.getEdu(uw.getMinEdu()).value);
					personals_education.setVisibility(View.VISIBLE);
				} else {
					personals_education.setVisibility(View.GONE);
				}
				// 收入
				if (NumericUtil.isNotNullOr0(uw.getMinIncome())) {
					personals_income.setText(IncomeEnum.getIncome(uw.getMinIncome()).value);
					personals_income.setVisibility(View.VISIBLE);
				} else {
					personals_income.setVisibility(View.GONE);
				}
				personals_layout.setVisibility(View.VISIBLE);
			} else {
				// Without a UserWantDo the whole section and both separator lines are hidden.
				personals_layout.setVisibility(View.GONE);
				want_line_bottom.setVisibility(View.GONE);
				want_line_top.setVisibility(View.GONE);
			}

			// With photos the gallery gets a new adapter and this activity as its item listener;
			// with none the gallery hides and the add-photo prompt shows.
			if (userWrap.getPhotos() != null && userWrap.getPhotos().size() > 0) {
				adapter = new PersonInfoGalleryAdpter(this, userWrap.getPhotos());
				gallery.setAdapter(adapter);
				gallery.setOnItemClickListener(this);
				gallery.setVisibility(View.VISIBLE);
			} else {
				gallery.setVisibility(View.GONE);
				add_photo_content.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	public void receiveMessage(Object msg) {

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onItemClick(int position) {
		// Positions at or beyond the photo count are ignored.
		if (position < userWrap.getPhotos().size()) {
			Intent intent = new Intent(this, PhotoFlowActivity.class);
			// The photo list and tapped position go to PhotoFlowActivity under the keys KD and KP;
			// the cast gives putExtra a Serializable type.
			intent.putExtra("KD", (ArrayList) userWrap.getPhotos());
			intent.putExtra("KP", position);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			// Phone exchange: an SVIP viewer with no phone of their own gets a dialog to enter
			// one, an SVIP viewer with a phone sends the request through AskPhoneRunnable, and
			// anyone else gets the SVIP purchase prompt.
			case R.id.tv_phone:
			case R.id.ex_phone:// 换手机
				if (userWrap != null && userWrap.getUser() != null) {
					if (VipUtil.isSvipUser(F.user.getVip())) {
						if (StringUtil.isBlank(F.user.getPhone())) {
							new ExchangePhoneDialog(this).builder().setMsg("请输入电话号码，该信息不对外公开").setTuid(userWrap.getUser().getUid()).show();
						} else {
							// 发送求电话
							ThreadUtil.execute(new AskPhoneRunnable(new AskPhoneHandler(this), userWrap.getUser().getUid()));
						}
					} else {
						new ExchangePhoneDialog(this).builder().setMsg("只有开通SVIP的用户才能互换手机号码哦~").setNegativeButton("开通SVIP", new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent goBuy = new Intent(PersonalInfoActivity.this, BuySvipActivity.class);
								goBuy.putExtra(BuySvipActivity.TALKINGDATA_STATISTICATION, 3);
								startActivity(goBuy);

							}
						}).show();
					}
				}
				break;
			case R.id.chat:// 聊天
				// When ChatActivity.FLAG_SWITCH is set this screen just finishes instead of
				// starting another ChatActivity.
				if (ChatActivity.FLAG_SWITCH) {
					finish();
				} else if (userWrap != null) {
					Intent sm = new Intent(this, ChatActivity.class);
					sm.putExtra("kf", userWrap.getUser());
					startActivity(sm);
				}
				break;
			case R.id.invitation_add_photo:
			case R.id.add_photo_content:
				if (userWrap == null) {
					break;
				}
				// The timestamp key joins SpKey.isInvitationPhoto with the target uid, so each
				// target has its own limit; 0 means no invitation was ever sent.
				long lastCheckphoto = props.getLong(SpKey.isInvitationPhoto + userWrap.getUser().getUid().toString(), 0);
				if (lastCheckphoto == 0) {
					PropertiesUtil.getInstance().setLong((SpKey.isInvitationPhoto + userWrap.getUser().getUid().toString()), System.currentTimeMillis());
					ChatService.getInstance().sayHello(userWrap.getUser(), InfoSayHello.invitationPhotos());
					showPromptDialog("提示", "已成功发送照片要求，对方也会渴望看到你更多照片哟！", "上传照片", "取消", new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismissPromptDialog();
							Intent intent = new Intent(mBaseContext, PersonalPhotoActivity.class);
							startActivity(intent);
						}
					});
				} else {
					// Repeat invitations wait 24 hours (86,400,000 ms); for example one sent 10
					// hours ago gives 36,000,000 ms, which is under the limit, so only the toast
					// appears.
					if (System.currentTimeMillis() - lastCheckphoto < 24 * 3600 * 1000) {
						long toasttime = 24 * 3600 * 1000 - (System.currentTimeMillis() - lastCheckphoto);
						double d = toasttime * 1.0 / (1 * 3600 * 1000);
						Toast.makeText(this, "已邀请过了，明天再邀请吧", Toast.LENGTH_SHORT).show();
					} else {
						PropertiesUtil.getInstance().setLong((SpKey.isInvitationPhoto + userWrap.getUser().getUid().toString()), System.currentTimeMillis());
						ChatService.getInstance().sayHello(userWrap.getUser(), InfoSayHello.invitationPhotos());
						showPromptDialog("提示", "已成功发送照片要求，对方也会渴望看到你更多照片哟！", "上传照片", "取消", new OnClickListener() {

							@Override
							public void onClick(View v) {
								dismissPromptDialog();
								Intent intent = new Intent(mBaseContext, PersonalPhotoActivity.class);
								startActivity(intent);
							}
						});
					}
				}
				break;
			case R.id.btn_lookqq:// 查看qq
				if (userWrap != null && userWrap.getUser() != null) {
					if (isMonthUser) {// 如果是包月用户，给qq
						if (qq_permission) {// 对方未填写，邀请对方填写qq
							// QQ and WeChat invitations share the SpKey.isAskQQWechat key, so
							// inviting through either button marks both; this key has no 24-hour
							// expiry, so once it is set only the "already invited" toast appears.
							long lastCheck = props.getLong(SpKey.isAskQQWechat + userWrap.getUser().getUid().toString(), 0);
							if (lastCheck == 0) {
								PropertiesUtil.getInstance().setLong((SpKey.isAskQQWechat + userWrap.getUser().getUid().toString()), System.currentTimeMillis());
								ChatService.getInstance().sayHello(userWrap.getUser(), "你好我是" + F.user.getNick() + "，我对你很感兴趣可以邀请你填写联系方式吗？想和你有更多的接触机会。");
								Toast.makeText(this, "已成功邀请对方填写QQ微信", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(this, "已邀请过对方填写QQ微信", Toast.LENGTH_SHORT).show();
							}
						} else {// 复制qq号
							// Uses the android.text ClipboardManager; the number is trimmed before
							// copying.
							ClipboardManager copy = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							copy.setText(userWrap.getUser().getQq().trim());
							Toast.makeText(this, "成功复制qq号", Toast.LENGTH_SHORT).show();
						}
					} else {// 如果不是包月用户，弹框提示开通包月查看qq
						showPromptDialog("提示",//
								"只有开通包月会员的用户才能像对方索要QQ号哟，同时全网免费聊天，更多特权！",//
								"开通包月 ", "取消", new OnClickListener() {

									@Override
									public void onClick(View v) {
										dismissPromptDialog();
										Intent intent_baoyue = new Intent(PersonalInfoActivity.this, BuyMonthActivity.class);
										startActivity(intent_baoyue);
									}
								});
					}
				}
				break;
			case R.id.btn_lookwechat:// 查看微信
				if (userWrap != null && userWrap.getUser() != null) {
					if (isMonthUser) {// 如果是包月用户，给微信
						if (wechat_permission) {// 对方未填写，邀请对方填写微信
							// Same shared key as the QQ button, so one invitation covers both
							// contact fields.
							long lastCheck = props.getLong(SpKey.isAskQQWechat + userWrap.getUser().getUid().toString(), 0);
							if (lastCheck == 0) {
								PropertiesUtil.getInstance().setLong((SpKey.isAskQQWechat + userWrap.getUser().getUid().toString()), System.currentTimeMillis());
								ChatService.getInstance().sayHello(userWrap.getUser(), "你好我是" + F.user.getNick() + "，我对你很感兴趣可以邀请你填写联系方式吗？想和你有更多的接触机会。");
								Toast.makeText(this, "已成功邀请对方填写QQ微信", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(this, "已邀请过对方填写QQ微信", Toast.LENGTH_SHORT).show();
							}
						} else {// 复制微信号
							ClipboardManager copy = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
							copy.setText(userWrap.getUser().getWechat().trim());
							Toast.makeText(this, "成功复制微信号", Toast.LENGTH_SHORT).show();
						}
					} else {// 如果不是包月用户，弹框提示开通包月查看微信
						showPromptDialog("提示",//
								"只有开通包月会员的用户才能像对方索要微信号哟，同时全网免费聊天，更多特权！",//
								"开通包月", "取消", new OnClickListener() {

									@Override
									public void onClick(View v) {
										dismissPromptDialog();
										Intent intent_baoyue = new Intent(PersonalInfoActivity.this, BuyMonthActivity.class);
										startActivity(intent_baoyue);
									}
								});
					}
				}
				break;
			case R.id.iv_pay_att:// 设置和取消上线提醒
				if (userWrap != null) {
					// Only VIP viewers may toggle the notice; the runnable gets the current
					// switch_on and its handler is built with the same value.
					if (VipUtil.isVipUser(F.user.getVip())) {
						showClipLoadingDialog("加载中");
						ThreadUtil.execute(new PayAttentionRunnable(userWrap.getUser().getUid(), new PayAttentionHandler(switch_on, Looper.myLooper(), this), switch_on));
					} else {
						showPromptDialog("提示",//
								"开通VIP才可以对对方设置上线提醒，同时在首页获得更多曝光率，更多特权！",//
								"开通VIP ", "取消", new OnClickListener() {

									@Override
									public void onClick(View v) {
										dismissPromptDialog();
										Intent intent_baoyue = new Intent(PersonalInfoActivity.this, BuyVipActivity.class);
										startActivity(intent_baoyue);
									}
								});
					}
				}

				break;
			case R.id.sayhi:// 打招呼
				if (userWrap != null && userWrap.getUser() != null) {
					// Greeting limit keyed by SpKey.isSayHello plus the target uid, shared with
					// the greeting buttons in the VIP strip.
					long lastCheck = props.getLong(SpKey.isSayHello + userWrap.getUser().getUid().toString(), 0);
					if (lastCheck == 0) {
						PropertiesUtil.getInstance().setLong((SpKey.isSayHello + userWrap.getUser().getUid().toString()), System.currentTimeMillis());
						ChatService.getInstance().sayHello(userWrap.getUser(), InfoSayHello.greetSb(F.user));
						Toast.makeText(this, "已和对方打招呼", Toast.LENGTH_SHORT).show();
					} else {
						// Remaining time is rounded down to whole hours: a greeting 20.5 hours ago
						// leaves 12,600,000 ms, which is 3.5 hours, and the toast shows 3.
						if (System.currentTimeMillis() - lastCheck < 24 * 3600 * 1000) {
							long toasttime = 24 * 3600 * 1000 - (System.currentTimeMillis() - lastCheck);
							double result = toasttime * 1.0 / (1 * 3600 * 1000);
							Toast.makeText(this, "距离下次对TA发送心动还有" + (int) result + "小时", Toast.LENGTH_SHORT).show();
						} else {
							PropertiesUtil.getInstance().setLong((SpKey.isSayHello + userWrap.getUser().getUid().toString()), System.currentTimeMillis());
							ChatService.getInstance().sayHello(userWrap.getUser(), InfoSayHello.greetSb(F.user));
							Toast.makeText(this, "已对和对方打招呼", Toast.LENGTH_SHORT).show();
						}
					}
				}
				break;
			default:
				break;
		}

	}

	/**
	 * The argument is the state before the toggle: false means the notice was off and is now on,
	 * true means it was on and is now off.
	 */
	public void payAttentionChange(boolean switchChange) {
		if (!switchChange) {
			iv_pay_att.setImageResource(R.drawable.tongzhi_s);
			switch_on = true;
		} else {
			iv_pay_att.setImageResource(R.drawable.tongzhi);
			switch_on = false;
		}
	}

	/**
	 * Builds the horizontal VIP strip: one search_top_item card per user, appended to mygallery,
	 * and then the section is shown.
	 */
	public void viplayout(List<UserDo> VipUsers) {
		inflater = LayoutInflater.from(this);
		glideRequest = Glide.with(this);
		HorizontalScrollView view = (HorizontalScrollView) findViewById(R.id.scrollview_id);

		LinearLayout mygallery = (LinearLayout) findViewById(R.id.mygallery);
		// The search shortcut is hidden once real cards are shown.
		findViewById(R.id.searh_vip_click).setVisibility(View.GONE);
		for (int i = 0; i < VipUsers.size(); i++) {
			View topView = inflater.inflate(R.layout.search_top_item, null);

			ImageView search_image = (ImageView) topView.findViewById(R.id.search_image);
			TextView tv_tosayhi = (TextView) topView.findViewById(R.id.tv_tosayhi);
			final UserDo vipUser = VipUsers.get(i);

			// Glide loads each face with a rounded-corner transform and a cross-fade into the card
			// image.
			glideRequest.load(vipUser.getFace()).transform(new GlideRoundTransform(mBaseContext)).crossFade().into(search_image);

			search_image.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping a face opens another instance of this activity, passing the VIP's
					// UserDo under KEY_USER.
					Intent intent = new Intent(mBaseContext, PersonalInfoActivity.class);
					intent.putExtra(KEY_USER, vipUser);
					startActivity(intent);
				}
			});

			tv_tosayhi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same 24-hour greeting rule and key as the main greet button, so greeting a
					// user from either place counts for both.
					long lastCheck = prop.getLong(SpKey.isSayHello + vipUser.getUid().toString(), 0);
					if (lastCheck == 0) {
						PropertiesUtil.getInstance().setLong((SpKey.isSayHello + vipUser.getUid().toString()), System.currentTimeMillis());
						ChatService.getInstance().sayHello(vipUser, InfoSayHello.greetSb(F.user));
						Toast.makeText(PersonalInfoActivity.this, "已和对方打招呼", Toast.LENGTH_SHORT).show();
					} else {
						if (System.currentTimeMillis() - lastCheck < 24 * 3600 * 1000) {
							long toasttime = 24 * 3600 * 1000 - (System.currentTimeMillis() - lastCheck);
							double result = toasttime * 1.0 / (1 * 3600 * 1000);
							Toast.makeText(PersonalInfoActivity.this, "距离下次对TA发送心动还有" + (int) result + "小时", Toast.LENGTH_SHORT).show();
						} else {
							PropertiesUtil.getInstance().setLong((SpKey.isSayHello + vipUser.getUid().toString()), System.currentTimeMillis());
							ChatService.getInstance().sayHello(vipUser, InfoSayHello.greetSb(F.user));
							Toast.makeText(PersonalInfoActivity.this, "已对和对方打招呼", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			mygallery.addView(topView);
		}
		findViewById(R.id.search_vip_content).setVisibility(View.VISIBLE);
		search_vip_item.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs the random VIP search off the main thread and posts the result to an
	 * AddRecommedHandler.
	 */
	private void addRecommedPeople() {
		searchRandomVipHandler = new AddRecommedHandler(this);
		ThreadUtil.execute(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// Searches the opposite sex (viewer sex 1 asks for 2, any other value asks for 1)
				// in the viewer's province, with a count argument of 4.
				AusResultDo rst = UserService.getInstance().searchRandomVipV2(F.user.getSex() == 1 ? 2 : 1, F.user.getProvince(), 4);
				Bundle bundle = new Bundle();
				// what stays -1 on error and becomes 0 on success; the AusResultDo is sent under
				// key_result in both cases.
				msg.what = -1;
				if (!rst.isError()) {
					msg.what = 0;
				}
				bundle.putSerializable("key_result", rst);
				msg.setData(bundle);
				searchRandomVipHandler.sendMessage(msg);
			}
		});
	}

}
