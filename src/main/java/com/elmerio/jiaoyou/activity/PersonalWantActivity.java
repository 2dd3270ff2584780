/*
 * Edits one UserWantDo in memory. It is loaded for the current user, or created with only the uid,
 * and shown through fill. ChoseItemDialog picks change it one field at a time, and submit sends it
 * whole. onClick chooses the title, option source and current value for a row, and pick's callback
 * writes the chosen value back by the same view id before redrawing every row. Null or zero means
 * no limit and shows as 不限.
 */
package com.elmerio.jiaoyou.activity;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.elmerio.jiaoyou.F;
import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.widget.dialog.ChoseItemDialog;
import com.elmerio.jiaoyou.activity.widget.dialog.IChoseItem;
import com.elmerio.jiaoyou.dao.ISelector;
import com.elmerio.jiaoyou.dao.LocationDao;
import com.elmerio.jiaoyou.dao.SelectorDo;
import com.elmerio.jiaoyou.dao.UserWantDao;
import com.elmerio.jiaoyou.dao.domain.UserWantDo;
import com.elmerio.jiaoyou.dao.enums.AgeSelector;
import com.elmerio.jiaoyou.dao.enums.EduEnum;
import com.elmerio.jiaoyou.dao.enums.HeightSelector;
import com.elmerio.jiaoyou.dao.enums.IncomeEnum;
import com.elmerio.jiaoyou.handler.PersonalWantHandler;
import com.elmerio.jiaoyou.runnable.AmUserInfoRunnable;
import com.elmerio.jiaoyou.util.NumericUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 择偶条件：地区、年龄、身高、学历、收入。从本地 UserWantDao 读出显示，提交时整条发给服务端，
 * 成功后 AmUserInfoRunnable 存回本地，PersonalWantHandler 关闭本页。
 */
public class PersonalWantActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * These are the rows that open a picker. Each id also needs a case in onClick and in pick's
	 * callback, or taps do nothing or the choice is lost.
	 */
	private static final int[] ITEMS = { R.id.want_province, R.id.want_min_age, R.id.want_max_age,
			R.id.want_min_height, R.id.want_max_height, R.id.want_edu, R.id.want_income };

	private UserWantDo want;
	private LocationDao locationDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_personal_want);
		setStatuebar(this, true);

		((TextView) findViewById(R.id.title_name)).setText("择偶条件");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.submit).setOnClickListener(this);
		for (int id : ITEMS) {
			findViewById(id).setOnClickListener(this);
		}

		locationDao = new LocationDao(this);
		// Depends on F.user being set. A missing stored record is replaced below by a blank one
		// carrying only the uid.
		want = new UserWantDao(this).getUserWant(F.user.getUid());
		if (want == null) {
			want = new UserWantDo();
			want.setUid(F.user.getUid());
		}
		fill();
	}

	/**
	 * Redraws all seven rows from want, showing each value only when NumericUtil says it is
	 * neither null nor 0. For example, minAge 25 shows 25岁 and minAge 0 shows 不限.
	 */
	private void fill() {
		setText(R.id.want_province, NumericUtil.isNotNullOr0(want.getProvince())
				? locationDao.getLocation(want.getProvince()).getName() : null);
		setText(R.id.want_min_age, NumericUtil.isNotNullOr0(want.getMinAge()) ? want.getMinAge() + "岁" : null);
		setText(R.id.want_max_age, NumericUtil.isNotNullOr0(want.getMaxAge()) ? want.getMaxAge() + "岁" : null);
		setText(R.id.want_min_height, NumericUtil.isNotNullOr0(want.getMinHeight()) ? want.getMinHeight() + "cm" : null);
		setText(R.id.want_max_height, NumericUtil.isNotNullOr0(want.getMaxHeight()) ? want.getMaxHeight() + "cm" : null);
		setText(R.id.want_edu, NumericUtil.isNotNullOr0(want.getMinEdu()) ? EduEnum.getEdu(want.getMinEdu()).value : null);
		setText(R.id.want_income, NumericUtil.isNotNullOr0(want.getMinIncome())
				? IncomeEnum.getIncome(want.getMinIncome()).value : null);
	}

	/**
	 * Null stands for an unset value.
	 */
	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text == null ? "不限" : text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.submit:
			submit();
			break;
		case R.id.want_province:
			pick(v.getId(), "地区", new ISelector() {
				@Override
				public List<SelectorDo> getSelectors() {
					List<SelectorDo> rst = new ArrayList<SelectorDo>();
					// getLocations(0) supplies the same top-level list that SetProvinceActivity
					// uses as provinces. Each option's id is the location code that gets saved
					// into want.
					for (LocationDao.Location location : locationDao.getLocations(0)) {
						rst.add(new SelectorDo(location.getCode(), location.getName()));
					}
					return rst;
				}
			}, want.getProvince());
			break;
		case R.id.want_min_age:
			pick(v.getId(), "最小年龄", new AgeSelector(), want.getMinAge());
			break;
		case R.id.want_max_age:
			pick(v.getId(), "最大年龄", new AgeSelector(), want.getMaxAge());
			break;
		case R.id.want_min_height:
			pick(v.getId(), "最低身高", new HeightSelector(), want.getMinHeight());
			break;
		case R.id.want_max_height:
			pick(v.getId(), "最高身高", new HeightSelector(), want.getMaxHeight());
			break;
		case R.id.want_edu:
			pick(v.getId(), "最低学历", EduEnum.DEFAULT, want.getMinEdu());
			break;
		case R.id.want_income:
			pick(v.getId(), "最低收入", IncomeEnum.DEFAULT, want.getMinIncome());
			break;
		}
	}

	private void pick(final int id, String title, ISelector selector, Integer current) {
		// The row's current value becomes the preselection through NumericUtil.intToArray.
		new ChoseItemDialog(this, false, title, selector, NumericUtil.intToArray(current), new IChoseItem() {
			@Override
			public void chose(List<Integer> items) {
				// Anything other than exactly one chosen item, including an empty choice, leaves
				// want unchanged.
				if (items.size() != 1) {
					return;
				}
				Integer value = items.get(0);
				switch (id) {
				case R.id.want_province:
					want.setProvince(value);
					break;
				case R.id.want_min_age:
					want.setMinAge(value);
					break;
				case R.id.want_max_age:
					want.setMaxAge(value);
					break;
				case R.id.want_min_height:
					want.setMinHeight(value);
					break;
				case R.id.want_max_height:
					want.setMaxHeight(value);
					break;
				case R.id.want_edu:
					want.setMinEdu(value);
					break;
				case R.id.want_income:
					want.setMinIncome(value);
					break;
				}
				// Redraws after every accepted change so the row shows the new value at once.
				fill();
			}
		}).showTips();
	}

	private void submit() {
		// Range checks apply only when both ends are set. So min 30 with max 0 passes, while min
		// 30 with max 25 is rejected.
		if (NumericUtil.isNotNullOr0(want.getMinAge()) && NumericUtil.isNotNullOr0(want.getMaxAge())
				&& want.getMinAge() > want.getMaxAge()) {
			Toast.makeText(this, "最小年龄不能大于最大年龄", Toast.LENGTH_SHORT).show();
			return;
		}
		if (NumericUtil.isNotNullOr0(want.getMinHeight()) && NumericUtil.isNotNullOr0(want.getMaxHeight())
				&& want.getMinHeight() > want.getMaxHeight()) {
			Toast.makeText(this, "最低身高不能高于最高身高", Toast.LENGTH_SHORT).show();
			return;
		}
		showLoadingDialog("提交中...");
		// AmUserInfoRunnable receives only want here, and its reply goes to PersonalWantHandler on
		// this thread's looper.
		ThreadUtil.execute(new AmUserInfoRunnable(null, want, null, new PersonalWantHandler(Looper.myLooper(), this)));
	}

	@Override
	public void receiveMessage(Object msg) {
	}
}
