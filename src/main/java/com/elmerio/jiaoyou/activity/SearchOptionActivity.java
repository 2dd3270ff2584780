/*
 * Lets the user edit search filters (location, age range, height range and minimum income), all
 * held in one SearchDo that is read from preferences as JSON, edited through picker dialogs and
 * the province screen, and written back on submit. initData fills the labels from the saved object
 * or builds a default one. onResume applies a location picked on another screen. Every edit sets
 * IsChanged, so that leaving the screen first offers to submit.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.dialog.ChoseItemDialog;
import com.elmerio.jiaoyou.activity.widget.dialog.IChoseItem;
import com.elmerio.jiaoyou.dao.LocationDao;
import com.elmerio.jiaoyou.dao.domain.SearchDo;
import com.elmerio.jiaoyou.dao.enums.AgeSelector;
import com.elmerio.jiaoyou.dao.enums.HeightSelector;
import com.elmerio.jiaoyou.dao.enums.IncomeEnum;
import com.elmerio.jiaoyou.util.JsonUtil;
import com.elmerio.jiaoyou.util.NumericUtil;
import com.elmerio.jiaoyou.util.PropertiesUtil;

import java.util.List;

public class SearchOptionActivity extends BaseActivity implements View.OnClickListener {

	View back;
	TextView title;
	TextView locate;  
	TextView minAge;
	TextView maxAge; 
	TextView minHeight;
	TextView maxHeight;
	TextView income;
	Button submit;
	
	PropertiesUtil prop;
	/**
	 * Working copy of the filters; never null after initData, and only persisted when submit runs.
	 */
	SearchDo search;
	LocationDao locationDao;
	
	/**
	 * Set by any accepted edit; exit reads it to decide between finishing at once and showing the
	 * submit-or-leave dialog.
	 */
	private boolean IsChanged = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_search_option);
		setStatuebar(this, true);
		
		initView();
		// initData uses the views found by initView, so the two must run in this order.
		initData();
	}
	
	private void initView() {
		title = (TextView) findViewById(R.id.title_name);
		back = findViewById(R.id.back);
		locate = (TextView) findViewById(R.id.locate);
		minAge = (TextView) findViewById(R.id.minAge);
		maxAge = (TextView) findViewById(R.id.maxAge);
		minHeight = (TextView) findViewById(R.id.minHeight);
		maxHeight = (TextView) findViewById(R.id.maxHeight);
		income = (TextView) findViewById(R.id.income);
		submit = (Button) findViewById(R.id.submit);
	}
	
	private void initData() {
		title.setText("条件筛选");
		back.setVisibility(View.VISIBLE);
		
		locationDao = new LocationDao(this);
		prop = PropertiesUtil.getInstance();
		// A null result is treated as "no saved options" and leads to the else branch below.
		search = JsonUtil.Json2T(prop.getString(PropertiesUtil.SpKey.searchOption, null), SearchDo.class);
		if (search != null) {
			if (NumericUtil.isNotNullOr0(search.getLocate())) {
				String cityname = "";
				
				// Without a city the label shows only the province name, followed by the three
				// spaces.
				if (NumericUtil.isNotNullOr0(search.getCity())) 
					cityname = locationDao.getLocation(search.getCity()).getName();
				
				locate.setText(locationDao.getLocation(search.getLocate()).getName() + "   " + cityname);
			}
			// Zero or null means "not set", so the label keeps its layout default.
			if (NumericUtil.isNotNullOr0(search.getIncome()))
				income.setText(IncomeEnum.getIncome(Integer.valueOf(search.getIncome())).value);
			
			if (NumericUtil.isNotNullOr0(search.getMinAge()))
				minAge.setText(search.getMinAge() + "岁");
			
			if (NumericUtil.isNotNullOr0(search.getMaxAge()))
				maxAge.setText(search.getMaxAge() + "岁");
			
			if (NumericUtil.isNotNullOr0(search.getMinHeight()))
				minHeight.setText(search.getMinHeight()+"cm");
			if (NumericUtil.isNotNullOr0(search.getMaxHeight()))
				maxHeight.setText(search.getMaxHeight()+"cm");
		} else {
			search = new SearchDo();
			// Defaults the searched sex to the opposite of the user's: a user sex of 1 gives 2,
			// and any other value gives 1.
			search.setSex((byte) (F.user.getSex() == 1 ? 2 : 1));
		}
		
		back.setOnClickListener(this);
		locate.setOnClickListener(this);
		minAge.setOnClickListener(this);
		maxAge.setOnClickListener(this);
		minHeight.setOnClickListener(this);
		maxHeight.setOnClickListener(this);
		income.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reads location ids left in SetCountryActivity's static fields; both must be positive for
		// the pick to count.
		boolean IsSet = SetCountryActivity.provinceId > 0 & SetCountryActivity.cityId > 0;
		if (IsSet) {
			search.setLocate(SetCountryActivity.provinceId);
			search.setCity(SetCountryActivity.cityId);
			// Resetting both ids to 0 makes the pick apply once, so a later resume without a new
			// pick leaves the location alone.
			SetCountryActivity.provinceId = 0;
			SetCountryActivity.cityId = 0;
			LocationDao locationDao = new LocationDao(this);
			// Unlike initData, this builds the label from both names, since both ids were just
			// checked to be positive.
			locate.setText(locationDao.getLocation(search.getLocate()).getName() + "   " + locationDao.getLocation(search.getCity()).getName());
			locate.setTextColor(Color.BLACK);
			IsChanged = true;
		}
	}
	
	@Override
	public void receiveMessage(Object msg) {
	}
	

	@SuppressWarnings({ "deprecation"})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			exit();
			break;
		case R.id.submit:
			submit();
			break;
		case R.id.income:
			// Always null; it is used only as the fallback preselection when no income is saved.
			Integer income = null;
			ChoseItemDialog choseDialog = new ChoseItemDialog(this, false, "最低收入",
					IncomeEnum.DEFAULT, NumericUtil.intToArray(search.getIncome() != null ? Integer.valueOf(search.getIncome()) : income), new IChoseItem() {
						@Override
						public void chose(List<Integer> items) {
							// Only a single-item choice is applied; any other list size leaves the
							// filter and IsChanged untouched.
							if (items.size() == 1) {
								// The chosen value is stored as a byte, as with the two age
								// filters.
								search.setIncome(items.get(0).byteValue());
								SearchOptionActivity.this.income.setText(IncomeEnum.getIncome(items.get(0)).value);
								IsChanged = true;
							}
						}
					});
			choseDialog.showTips();
			break;
		case R.id.locate:
			Intent intent = new Intent(this, SetProvinceActivity.class);
			// The "opk" extra is handed to SetProvinceActivity; the chosen ids come back through
			// the static fields read in onResume.
			intent.putExtra("opk", true);
			startActivity(intent);
			break;
		case R.id.minAge:
			Integer minAge = null;
			choseDialog = new ChoseItemDialog(this, false, "最小年龄",
					new AgeSelector(), NumericUtil.intToArray(search.getMinAge() != null ? Integer.valueOf(search.getMinAge()) : minAge), new IChoseItem() {
						@Override
						public void chose(List<Integer> items) {
							if (items.size() == 1) {
								search.setMinAge(items.get(0).byteValue());
								SearchOptionActivity.this.minAge.setText(items.get(0)+"岁");
								IsChanged = true;
							}
						}
					});
			choseDialog.showTips();
			break;
		case R.id.maxAge:
			Integer maxAge = null;
			choseDialog = new ChoseItemDialog(this, false, "最大年龄",
					new AgeSelector(), NumericUtil.intToArray(search.getMaxAge() != null ? Integer.valueOf(search.getMaxAge()) : maxAge), new IChoseItem() {
						@Override
						public void chose(List<Integer> items) {
							if (items.size() == 1) {
								search.setMaxAge(items.get(0).byteValue());
								SearchOptionActivity.this.maxAge.setText(items.get(0)+"岁");
								IsChanged = true;
							}
						}
					});
			choseDialog.showTips();
			break;
		case R.id.minHeight:
			// Passed as the extra last argument to this dialog, which the age and income dialogs
			// do not receive.
			int sel = 15;
			choseDialog = new ChoseItemDialog(this, false, "最低身高",
					new HeightSelector(), NumericUtil.intToArray(search.getMinHeight()), new IChoseItem() {
						@Override
						public void chose(List<Integer> items) {
							if (items.size() == 1) {
								// Heights are stored as the Integer chosen, not narrowed to a byte
								// as the ages and income are.
								search.setMinHeight(items.get(0));
								SearchOptionActivity.this.minHeight.setText(items.get(0)+"cm");
								IsChanged = true;
							}
						}
					}, sel);
			choseDialog.showTips();
			break;
		case R.id.maxHeight:
			int mxsel = 35;
			choseDialog = new ChoseItemDialog(this, false, "最高身高",
					new HeightSelector(), NumericUtil.intToArray(search.getMaxHeight()), new IChoseItem() {
						@Override
						public void chose(List<Integer> items) {
							if (items.size() == 1) {
								search.setMaxHeight(items.get(0));
								SearchOptionActivity.this.maxHeight.setText(items.get(0)+"cm");
								IsChanged = true;
							}
						}
					}, mxsel);
			choseDialog.showTips();
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:	
			// Back goes through exit, so unsaved edits still trigger the confirmation dialog; the
			// event is consumed. Any other key returns false.
			exit();
			return true;
		}
		return false;
	}
	
	private void submit() {
		// Writes the whole object as JSON under the searchOption key, which initData reads back on
		// the next visit.
		if (search != null) 
			prop.setString(PropertiesUtil.SpKey.searchOption, JsonUtil.Object2Json(search));
		
		// RESULT_OK tells the caller that the options were saved; leaving through exit without
		// submitting sets no result here.
		setResult(RESULT_OK);
		finish();
	}
	
	private void exit() {
		if (IsChanged) {
			showConfirmDialog(null, "您编辑的信息尚未提交，是否选择继续离开？", "提交", "离开",
					true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							// The ok button submits (save, then finish), and cancle finishes
							// without saving.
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
		} else {
			finish();
		}
	}
}
