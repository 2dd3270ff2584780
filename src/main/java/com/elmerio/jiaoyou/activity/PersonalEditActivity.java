/*
 * Profile-editing screen that fills a form from the global F.user, lets the user change text
 * fields and pick coded values in dialogs, and sends the edits to the server. Edits gather in a
 * separate UserDo, update, which starts with only the uid set. Picker callbacks write into update
 * at once and raise isChanged, while the text fields are compared against F.user only in submit()
 * and exit(). The location comes back from SetProvinceActivity through static ids on
 * SetCountryActivity, which onResume reads. submit() validates, then runs AmUserInfoRunnable on a
 * worker thread with a PersonalEditHandler bound to the calling looper.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.dialog.ChoseItemDialog;
import com.elmerio.jiaoyou.activity.widget.dialog.IChoseItem;
import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.LocationDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.dao.enums.BeautyEnum;
import com.elmerio.jiaoyou.dao.enums.BloodEnum;
import com.elmerio.jiaoyou.dao.enums.BrightEnum;
import com.elmerio.jiaoyou.dao.enums.EduEnum;
import com.elmerio.jiaoyou.dao.enums.HeightSelector;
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
import com.elmerio.jiaoyou.dao.enums.WeightSelector;
import com.elmerio.jiaoyou.dao.enums.WithfamilyEnum;
import com.elmerio.jiaoyou.handler.PersonalEditHandler;
import com.elmerio.jiaoyou.runnable.AmUserInfoRunnable;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.NumericUtil;
import com.elmerio.jiaoyou.util.StringUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;
import com.elmerio.jiaoyou.wheel.DateSelectDialog;
import com.elmerio.jiaoyou.wheel.IDialogOnClickInterface;

import java.util.Calendar;
import java.util.List;

/**
 * 资料编辑
 */
public class PersonalEditActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener, View.OnTouchListener {
	View back;/* 返回按钮 */
	TextView title;/* 当前页标题 */
	EditText summary;
	TextView count;
	EditText name;
	EditText phone;
	EditText qq;
	EditText wechat;
	TextView birth;/* 生日 */
	TextView blood;/* 血型 */
	TextView height;/* 身高 */
	TextView weight;/* 体重 */
	TextView msex;
	TextView edu;/* 学历 */
	TextView job;/* 职业 */
	TextView bright;
	TextView income;/* 月收入 */
	TextView locate;/* 地区 */
	TextView beauty;/* 魅力部位 */
	TextView house;/* 是否有房 */
	TextView marry;/* 婚姻状况 */
	TextView wantBaby;
	TextView rmtLove;
	TextView like;/* 喜欢的异性 */
	TextView withFamily;
	TextView interest;/* 兴趣爱好 */
	TextView personal;/* 性格特征 */
	LocationDao locationDao;
	Button submit;
	TextView phone_txt;
	/*** 时间修改 **/
	String dyear = "1988";
	String dmonth = "1";
	String dday = "1";
	/**
	 * Carries only the uid plus the fields the user actually changed, so the request built in
	 * submit() holds just the edits; fields not touched stay as a fresh UserDo holds them.
	 */
	UserDo update;//编辑的用户对象
	/**
	 * Set only by picker callbacks and by a returned location; text-field edits are not tracked
	 * here, and exit() compares those fields directly instead.
	 */
	private Boolean isChanged = false;//是否进行编辑
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature can't be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aus_personal);
		setStatuebar(this, true);
 
		// initView must come first, since initData writes into the views it looks up.
		initView();
		initData();
	}
 
 

	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		back = (View) findViewById(R.id.back);
		summary = (EditText) findViewById(R.id.summary);
		count = (TextView) findViewById(R.id.count);
		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		qq = (EditText) findViewById(R.id.qq);
		wechat = (EditText) findViewById(R.id.wechat);
		birth = (TextView) findViewById(R.id.birth);
		blood = (TextView) findViewById(R.id.blood);
		height = (TextView) findViewById(R.id.height);
		weight = (TextView) findViewById(R.id.weight);
		edu = (TextView) findViewById(R.id.edu);
		job = (TextView) findViewById(R.id.job);
		bright = (TextView) findViewById(R.id.bright);
		income = (TextView) findViewById(R.id.income);
		locate = (TextView) findViewById(R.id.locate);
		beauty = (TextView) findViewById(R.id.beauty);
		house = (TextView) findViewById(R.id.house);
		marry = (TextView) findViewById(R.id.marry);
		wantBaby = (TextView) findViewById(R.id.wantBaby);
		rmtLove = (TextView) findViewById(R.id.rmtLove);
		like = (TextView) findViewById(R.id.like);
		msex = (TextView) findViewById(R.id.msex);
		withFamily = (TextView) findViewById(R.id.withFamily);
		interest = (TextView) findViewById(R.id.interest);
		personal = (TextView) findViewById(R.id.personal);
		submit = (Button) findViewById(R.id.submit);
		phone_txt = (TextView) findViewById(R.id.phone_txt);
		title.setText("完善信息");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				exit();
			}
		});
		// The watcher also fires when initData sets the stored summary, so the counter shows the
		// loaded length without a separate call.
		summary.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the raw character count of the whole text, spaces included; for example
				// "hello world" shows 11.
				count.setText(""+summary.getText().toString().length());
			}
		});
		birth.setOnClickListener(this);
		blood.setOnClickListener(this);
		height.setOnClickListener(this);
		weight.setOnClickListener(this);
		edu.setOnClickListener(this);
		job.setOnClickListener(this);
		bright.setOnClickListener(this);
		income.setOnClickListener(this);
		locate.setOnClickListener(this);
		beauty.setOnClickListener(this);
		house.setOnClickListener(this);
		marry.setOnClickListener(this);
		wantBaby.setOnClickListener(this);
		rmtLove.setOnClickListener(this);
		like.setOnClickListener(this);
		msex.setOnClickListener(this);
		withFamily.setOnClickListener(this);
		interest.setOnClickListener(this);
		personal.setOnClickListener(this);
		submit.setOnClickListener(this);
		(findViewById(R.id.page)).setOnTouchListener(this);
	}
 
	
	/**
	 * Copies each stored F.user value into its view; a coded value is shown only when non-null and
	 * non-zero, so 0 counts as unset and leaves the view's layout text in place.
	 */
	private void initData() {
		locationDao = new LocationDao(this);
		update = new UserDo();
		update.setUid(F.user.getUid());
		if (StringUtil.isNotBlank(F.user.getSummary())) {
			summary.setText(F.user.getSummary());
		}
		
		
		name.setText(F.user.getNick());
		if (F.user.getBirth() != null) {
			// Calendar months are zero-based, hence the +1; a birth on 5 January 1990 gives MONTH
			// 0 and is shown as "1990 . 1 . 5".
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(F.user.getBirth());
			dyear = cal.get(Calendar.YEAR) + "";
			dmonth = (cal.get(Calendar.MONTH) + 1) + "";
			dday = cal.get(Calendar.DAY_OF_MONTH) + "";
			birth.setText(dyear + " . " + dmonth + " . " + dday);
		}
		if (NumericUtil.isNotNullOr0(F.user.getBlood())) {
			blood.setText(BloodEnum.getEdu(F.user.getBlood()).value);
		}
		
		if (NumericUtil.isNotNullOr0(F.user.getHeight())) {
			height.setText(F.user.getHeight()+"cm");
		}
		if (NumericUtil.isNotNullOr0(F.user.getWeight())) {
			weight.setText(F.user.getWeight()+"kg");
		}
		
		if (NumericUtil.isNotNullOr0(F.user.getEdu())) {
			edu.setText(EduEnum.getEdu(F.user.getEdu()).value);
		}
		if (NumericUtil.isNotNullOr0(F.user.getJob())) {
			job.setText(JobEnum.getJob(F.user.getJob()).value);
		}
		if (NumericUtil.isNotNullOr0(F.user.getIncome())) {
			income.setText(IncomeEnum.getIncome(F.user.getIncome()).value);
		}
		// Unlike the other fields there is no unset check here; the three names are joined with a
		// full-width space.
		locate.setText(locationDao.getLocation(F.user.getProvince()).getName() + "　" + locationDao.getLocation(F.user.getCity()).getName() + "　"
		        + locationDao.getLocation(F.user.getDistrict()).getName());
		if (NumericUtil.isNotNullOr0(F.user.getBeauty())) {
			beauty.setText(BeautyEnum.getBeauty(F.user.getBeauty()).value);
		}
		if (NumericUtil.isNotNullOr0(F.user.getHouse())) {
			house.setText(HouseEnum.getHouse(F.user.getHouse()).value);
		}
		if (NumericUtil.isNotNullOr0(F.user.getMarry())) {
			marry.setText(MarryEnum.getMarry(F.user.getMarry()).value);
		}
		if (NumericUtil.isNotNullOr0(F.user.getWantBaby())) {
			wantBaby.setText(WantbabyEnum.getWantBaby(F.user.getWantBaby()).value);
		}
		if (NumericUtil.isNotNullOr0(F.user.getRmtLove())) {
			rmtLove.setText(RmtloveEnum.getRmtLove(F.user.getRmtLove()).value);
		}
		if (NumericUtil.isNotNullOr0(F.user.getMsex())) {
			msex.setText(MsexEnum.getMsex(F.user.getMsex()).value);
		}
		if (NumericUtil.isNotNullOr0(F.user.getWithFamily())) {
			withFamily.setText(WithfamilyEnum.getWithFamily(F.user.getWithFamily()).value);
		}
		if (NumericUtil.isNotNullOr0(F.user.getLike())) {
			// Sex 1 picks the female list and anything else the male list; the picker in onClick
			// uses the same rule, so a stored code is read against the list it was chosen from.
			like.setText(F.user.getSex() == 1 ? LikeFemaleEnum.getItem(F.user.getLike()).value : LikeMaleEnum.getItem(F.user.getLike()).value);
		}
		if (NumericUtil.isNotNullOr0(F.user.getInterest())) {
			interest.setText(InterestWrap.getInterestDesc(F.user.getInterest()));
		}
		if (NumericUtil.isNotNullOr0(F.user.getPersonal())) {
			personal.setText(PersonalWrap.getPersonalDesc(F.user.getPersonal()));
		}
		if (NumericUtil.isNotNullOr0(F.user.getBright())) {
			bright.setText(BrightEnum.getBright(F.user.getBright()).value);
		}
		if (StringUtil.isNotBlank(F.user.getPhone())) {
			phone.setText(F.user.getPhone());
			phone_txt.setText(F.user.getPhone());
		}
		if (StringUtil.isNotBlank(F.user.getQq())) {
			qq.setText(F.user.getQq());
		}
		if (StringUtil.isNotBlank(F.user.getWechat())) {
			wechat.setText(F.user.getWechat());
		}
		// A verified phone (getVPhone true) hides the editable field and shows the number as plain
		// text, so it can't be changed here; submit still reads the hidden field, which holds the
		// same stored number.
		if (null!=F.user.getVPhone()&& F.user.getVPhone()) {
			phone.setVisibility(View.GONE);
			phone_txt.setVisibility(View.VISIBLE);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
	 
	}

	@Override
	protected void onResume() {
		super.onResume();
 
		//从SetCountryActivity返回的数据
		if (SetCountryActivity.provinceId > 0 && SetCountryActivity.cityId > 0 && SetCountryActivity.countryId > 0) {
			update.setProvince(SetCountryActivity.provinceId);
			update.setCity(SetCountryActivity.cityId);
			update.setDistrict(SetCountryActivity.countryId);
			// Reset to 0 so that a later resume, for example after the app returns from the
			// background, doesn't apply the same choice again.
			SetCountryActivity.provinceId = 0;
			SetCountryActivity.cityId = 0;
			SetCountryActivity.countryId = 0;
			LocationDao locationDao = new LocationDao(this);
			locate.setText(locationDao.getLocation(update.getProvince()).getName() + "　" + locationDao.getLocation(update.getCity()).getName() + "　"
			        + locationDao.getLocation(update.getDistrict()).getName());
			locate.setTextColor(Color.BLACK);
			isChanged = true;
		}
	}

	@Override
	public void onClick(View v) {
		// Every picker preselects the value stored in F.user, not the pending value in update, so
		// a second opening of a dialog starts from the saved value.
		switch (v.getId()) {
		case R.id.submit:
			submit();
			break;
		case R.id.birth:
			// The wheel opens at dyear/dmonth/dday; on confirm the strings update the display and
			// the next opening position, while the timestamp is what goes into update.
			DateSelectDialog dsd = new DateSelectDialog(this, new IDialogOnClickInterface() {
				@Override
				public void onConfirmClick(String in_dyear, String in_dmonth, String in_dday, long timeStamp) {
					dyear = in_dyear;
					dmonth = in_dmonth;
					dday = in_dday;
					birth.setText(in_dyear + " . " + in_dmonth + " . " + in_dday);
					update.setBirth(timeStamp);
					isChanged = true;
				}
			}, dyear, dmonth, dday);
			dsd.show();
			break;
		case R.id.blood:
			new ChoseItemDialog(this, false, "血型", BloodEnum.DEFAULT, NumericUtil.intToArray(F.user.getBlood()), new IChoseItem() {
				
				@Override
				public void chose(List<Integer> itemX) {
					// Single-choice callbacks apply only when exactly one key comes back; an empty
					// list leaves the view, update and isChanged untouched.
					if (itemX.size()==1) {
						update.setBlood(itemX.get(0));
						blood.setText(BloodEnum.getEdu(itemX.get(0)).value);
						isChanged = true;
					}
				}
			}).showTips();
			break;
		case R.id.height:
			new ChoseItemDialog(this, false, "身高", new HeightSelector(), NumericUtil.intToArray(F.user.getHeight()), new IChoseItem() {
				
				@Override
				public void chose(List<Integer> itemX) {
					if (itemX.size()==1) {
						update.setHeight(itemX.get(0));
						height.setText(String.valueOf(itemX.get(0))+"cm");
						isChanged = true;
					}
				} 
			},15).showTips();
			break;
		case R.id.weight:
			new ChoseItemDialog(this, false, "体重", new WeightSelector(), NumericUtil.intToArray(F.user.getWeight()), new IChoseItem() {
				
				@Override
				public void chose(List<Integer> itemX) {
					if (itemX.size()==1) {
						update.setWeight(itemX.get(0));
						weight.setText(String.valueOf(itemX.get(0))+"kg");
						isChanged = true;
					}
				} 
			}).showTips();
			break;
		case R.id.edu:
			new ChoseItemDialog(this, false, "学历", EduEnum.DEFAULT, NumericUtil.intToArray(F.user.getEdu()), new IChoseItem() {
				
				@Override
				public void chose(List<Integer> itemX) {
					if (itemX.size()==1) {
						update.setEdu(itemX.get(0));
						edu.setText(EduEnum.getEdu(itemX.get(0)).value);
						isChanged = true;
					}
				} 
			}).showTips();
			break;
		case R.id.job:
			new ChoseItemDialog(this, false, "职业", JobEnum.DEFAULT, NumericUtil.intToArray(F.user.getJob()), new IChoseItem() {
				
				@Override
				public void chose(List<Integer> itemX) {
					if (itemX.size()==1) {
						update.setJob(itemX.get(0));
						job.setText(JobEnum.getJob(itemX.get(0)).value);
						isChanged = true;
					}
				} 
			}).showTips();
			break;
		case R.id.bright:
			new ChoseItemDialog(this, false, "亮点", BrightEnum.DEFAULT, NumericUtil.intToArray(F.user.getBright()), new IChoseItem() {
				
				@Override
				public void chose(List<Integer> itemX) {
					if (itemX.size()==1) {
						update.setBright(itemX.get(0));
						bright.setText(BrightEnum.getBright(itemX.get(0)).value);
						isChanged = true;
					}
				} 
			}).showTips();
			break;
		case R.id.income:
			new ChoseItemDialog(this, false, "月收入", IncomeEnum.DEFAULT, NumericUtil.intToArray(F.user.getIncome()), new IChoseItem() {
				
				@Override
				public void chose(List<Integer> itemX) {
					if (itemX.size()==1) {
						update.setIncome(itemX.get(0));
						income.setText(IncomeEnum.getIncome(itemX.get(0)).value);
						isChanged = true;
					}
				} 
			}).showTips();
			break;
		// No result is awaited here; the selection returns through SetCountryActivity's static
		// ids, which onResume reads when this screen is shown again.
		case R.id.locate:
			Intent intent = new Intent(this, SetProvinceActivity.class);
			startActivity(intent);
			break;
		case R.id.beauty:
			new ChoseItemDialog(this, false, "魅力部位", BeautyEnum.DEFAULT, NumericUtil.intToArray(F.user.getBeauty()), new IChoseItem() {
				
				@Override
				public void chose(List<Integer> itemX) {
					if (itemX.size()==1) {
						update.setBeauty(itemX.get(0));
						beauty.setText(BeautyEnum.getBeauty(itemX.get(0)).value);
						isChanged = true;
					}
				} 
			}).showTips();
			break;
		case R.id.house:
			new ChoseItemDialog(this, false, "是否有房", HouseEnum.DEFAULT, NumericUtil.intToArray(F.user.getHouse()), new IChoseItem() {
				
				@Override
				public void chose(List<Integer> itemX) {
					if (itemX.size()==1) {
						update.setHouse(itemX.get(0));
						house.setText(HouseEnum.getHouse(itemX.get(0)).value);
						isChanged = true;
					}
				} 
			}).showTips();
			break;
		case R.id.marry:
			new ChoseItemDialog(this, false, "婚姻状况", MarryEnum.DEFAULT, NumericUtil.intToArray(F.user.getMarry()), new IChoseItem() {
				
				@Override
				public void chose(List<Integer> itemX) {
					if (itemX.size()==1) {
						update.setMarry(itemX.get(0));
						marry.setText(MarryEnum.getMarry(itemX.get(0)).value);
						isChanged = true;
					}
				} 
			}).showTips();
			break;
		case R.id.wantBaby:
			new ChoseItemDialog(this, false, "想要小孩", WantbabyEnum.DEFAULT, NumericUtil.intToArray(F.user.getWantBaby()), new IChoseItem() {
				
				@Override
				public void chose(List<Integer> itemX) {
					if (itemX.size()==1) {
						update.setWantBaby(itemX.get(0));
						wantBaby.setText(WantbabyEnum.getWantBaby(itemX.get(0)).value);
						isChanged = true;
					}
				} 
			}).showTips();
			break;
		case R.id.rmtLove:
			new ChoseItemDialog(this, false, "接受异地恋", RmtloveEnum.DEFAULT, NumericUtil.intToArray(F.user.getRmtLove()), new IChoseItem() {
				
				@Override
				public void chose(List<Integer> itemX) {
					if (itemX.size()==1) {
						update.setRmtLove(itemX.get(0));
						rmtLove.setText(RmtloveEnum.getRmtLove(itemX.get(0)).value);
						isChanged = true;
					}
				} 
			}).showTips();
			break;
		case R.id.like:
			// The cast lets either enum's DEFAULT be passed as the ISelector the dialog expects.
			new ChoseItemDialog(this, false, "喜欢的异性", (ISelector) (F.user.getSex() == 1 ? LikeFemaleEnum.DEFAULT : LikeMaleEnum.DEFAULT), NumericUtil.intToArray(F.user
			        .getLike()), new IChoseItem() {
				
				@Override
				public void chose(List<Integer> itemX) {
					if (itemX.size()==1) {
						update.setLike(itemX.get(0));
						like.setText(F.user.getSex() == 1 ? LikeFemaleEnum.getItem(itemX.get(0)).value : LikeMaleEnum.getItem(itemX.get(0)).value);
						isChanged = true;
					}
				} 
			}).showTips();
			break;
		case R.id.msex:
			new ChoseItemDialog(this, false, "婚前性行为", MsexEnum.DEFAULT, NumericUtil.intToArray(F.user.getMsex()), new IChoseItem() {
				
				@Override
				public void chose(List<Integer> itemX) {
					if (itemX.size()==1) {
						update.setMsex(itemX.get(0));
						msex.setText(MsexEnum.getMsex(itemX.get(0)).value);
						isChanged = true;
					}
				} 
			}).showTips();
			break;
		case R.id.withFamily:
			new ChoseItemDialog(this, false, "和父母同住", WithfamilyEnum.DEFAULT, NumericUtil.intToArray(F.user.getWithFamily()), new IChoseItem() {
				
				@Override
				public void chose(List<Integer> itemX) {
					if (itemX.size()==1) {
						update.setWithFamily(itemX.get(0));
						withFamily.setText(WithfamilyEnum.getWithFamily(itemX.get(0)).value);
						isChanged = true;
					}
				} 
			}).showTips();
			break;
		case R.id.interest:
			// Multi-select (second argument true): the stored interest value is expanded into a
			// list of keys for preselection, and on confirm the chosen keys are packed back by
			// interestsToRst into one value for update.
			new ChoseItemDialog(this, true, "兴趣爱好", InterestWrap.InterestEnum.DEFAULT, InterestWrap.rstToInteresAsKeys(F.user.getInterest()),
			        new IChoseItem() {
				
				@Override
				public void chose(List<Integer> itemX) {
					// Any non-empty selection is accepted; an empty one is ignored, so all
					// interests can't be cleared from this dialog.
					if (itemX.size()>0) {
						update.setInterest(InterestWrap.interestsToRst(itemX));
						interest.setText(InterestWrap.getInterestDesc(itemX));
						isChanged = true;
					}
				}
			}).showTips();
			
			break;
		case R.id.personal:
			new ChoseItemDialog(this, true, "个性特征", PersonalWrap.PersonalEnum.DEFAULT, PersonalWrap.rstTopersonalsKeys(F.user.getPersonal()),
			        new IChoseItem() {
				
				@Override
				public void chose(List<Integer> itemX) {
					// Same packing as interests, using PersonalWrap's conversion pair for the
					// stored value and the chosen keys.
					if (itemX.size()>0) {
						update.setPersonal(PersonalWrap.personalsToRst(itemX));
						personal.setText(PersonalWrap.getPersonalDesc(itemX));
						isChanged = true;
					}
				}
			}).showTips();
			break;
		default:
			break;
		}
	}

	/**
	 * Validates and copies the text fields in order (name, phone, QQ, WeChat, summary); the first
	 * failure shows a toast and returns before any request, but values already copied into update
	 * stay and are overwritten on the next attempt.
	 */
	private void submit() {
		// The name must be non-blank and have a length, as counted by ignoreBlankLength, from 2 to
		// 10 inclusive.
		if (StringUtil.isBlank(name.getText().toString().trim()) || StringUtil.ignoreBlankLength(name.getText().toString()) < 2
				|| StringUtil.ignoreBlankLength(name.getText().toString()) > 10 ) {
			showToast(PersonalEditActivity.this, "姓名4-10字符~");
			return;
		}else {
			// Only a nick that differs from the stored one is sent.
			if (!name.getText().toString().trim().equals(F.user.getNick())) {
				update.setNick(name.getText().toString().trim());
			}
			if (!phone.getText().toString().trim().equals(F.user.getPhone())) {
				// A blank phone is accepted without checking and sent as an empty string; a
				// non-blank one must pass isMobileNO.
				if (StringUtil.isBlank(phone.getText().toString().trim())) {
					update.setPhone(phone.getText().toString().trim());
				}else {
					if (!StringUtil.isMobileNO(phone.getText().toString().trim())) {
						Toast.makeText(PersonalEditActivity.this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
						return;
					}else {
						update.setPhone(phone.getText().toString().trim());
					}
				}
				
			}
			// QQ is checked only when it is non-empty and differs from the stored value, so
			// clearing the field never changes the stored QQ; the length test uses the untrimmed
			// text, with a minimum of 6.
			if (!qq.getText().toString().trim().equals(F.user.getQq()) & !qq.getText().toString().trim().equals("")) {
				if (qq.getText().toString().length()<6) {
					Toast.makeText(PersonalEditActivity.this, "请输入正确的QQ账号", Toast.LENGTH_SHORT).show();
					return;
				}else {
					update.setQq(qq.getText().toString().trim());
				}
				 
			}
			// Same rule as QQ with a minimum of 4; clearing the field sends nothing.
			if (!wechat.getText().toString().trim().equals(F.user.getWechat()) & !wechat.getText().toString().trim().equals("")) {
				if (wechat.getText().toString().length()<4) {
					Toast.makeText(PersonalEditActivity.this, "请输入正确的微信账号", Toast.LENGTH_SHORT).show();
					return;
				}else {
					update.setWechat(wechat.getText().toString().trim());
				}
			}
			
			// Unlike QQ and WeChat, an emptied summary is sent as an empty string.
			if (!summary.getText().toString().trim().equals(F.user.getSummary())) {
				update.setSummary(summary.getText().toString().trim());
			}
			
			showClipLoadingDialog("请稍等~");
			// submit runs from click handlers on the UI thread, so Looper.myLooper() makes the
			// handler deliver the result there while the request runs in the ThreadUtil pool.
			ThreadUtil.execute(new AmUserInfoRunnable(update, null, null, new PersonalEditHandler(Looper.myLooper(), this)));
		}
		
	}

	/**
	 * Left empty; results of the save arrive through PersonalEditHandler instead.
	 */
	@Override
	public void receiveMessage(Object msg) {
	 
	}
 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only logs; this screen starts no activity for a result.
		Log.d("RegisterActivity", requestCode + "/" + resultCode);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("register", "restart");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("register", "stop");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("register", "pause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("register", "destory");
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		Log.d("register", "key:" + actionId + "/" + JsonUtil.Object2Json(event));
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.page:
			// 触摸页面空白处时收起软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			break;
		default:
			break;
		}
		return false;
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the activity doesn't close on its own and exit() decides; other
		// keys report unhandled.
		boolean reval = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            exit();
            reval = true;
            break;	 
        }
        return reval;
	}
	
	private void exit(){
		// Leaves at once only when no picker or location change happened and all five text fields,
		// trimmed, equal the stored values; a stored null never equals the field text, so that
		// case always shows the dialog.
		if (!isChanged & phone.getText().toString().trim().equals(F.user.getPhone()) & name.getText().toString().trim().equals(F.user.getNick())
		& summary.getText().toString().trim().equals(F.user.getSummary())
		& qq.getText().toString().trim().equals(F.user.getQq()) & wechat.getText().toString().trim().equals(F.user.getWechat())) {
			finish();
		}else {
			// "保存" (R.id.ok) runs submit(), which may stop on a validation toast and leave the
			// screen open; "离开" (R.id.cancle) finishes and drops the pending edits in update.
			showConfirmDialog(null, "您编辑的信息尚未保存，是否选择继续离开？", "保存", "离开", true, new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					switch (arg0.getId()) {
					case R.id.ok:
						submit();
						break;
					case R.id.cancle:
						finish();
						break;
					default:
						break;
					}
				}
			});
		}
		 
	}
}
