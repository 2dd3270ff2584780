/*
 * Three NumberPicker columns for province, city and couny, each filled from LocationDao. Changing
 * a column refills the columns to its right through onValueChange, which the constructor also
 * calls once to fill city and couny for the first province. Each list field mirrors the rows of
 * its picker, so a picker's value indexes into its list. An empty list is shown as one blank row
 * and read as code 0.
 */
package com.elmerio.jiaoyou.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.elmerio.jiaoyou.dao.LocationDao;

import java.util.Collections;
import java.util.List;

/**
 * 省、市、区县三列滚轮（数据来自 LocationDao）。没有下一级的地区，其下一列显示空白，编码为 0。
 */
public class CityPicker extends LinearLayout implements NumberPicker.OnValueChangeListener {

	private LocationDao locationDao;
	private NumberPicker province;
	private NumberPicker city;
	private NumberPicker couny;
	private List<LocationDao.Location> provinces;
	private List<LocationDao.Location> cities;
	private List<LocationDao.Location> counies;

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		locationDao = new LocationDao(context);
		province = addPicker();
		city = addPicker();
		couny = addPicker();
		provinces = locationDao.getLocations(0);
		fill(province, provinces);
		// Acts like a province change so that the lower two columns start out filled.
		onValueChange(province, 0, 0);
	}

	private NumberPicker addPicker() {
		NumberPicker picker = new NumberPicker(getContext());
		picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		picker.setOnValueChangedListener(this);
		addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return picker;
	}

	private static void fill(NumberPicker picker, List<LocationDao.Location> list) {
		// There is always at least one label, so an empty list still gives a picker with a single
		// blank row at value 0.
		String[] names = new String[Math.max(list.size(), 1)];
		names[0] = "";
		for (int i = 0; i < list.size(); i++) {
			names[i] = list.get(i).getName();
		}
		// The old labels are cleared first so they never stay in force while the range changes to
		// a different size.
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(names.length - 1);
		picker.setDisplayedValues(names);
		picker.setValue(0);
	}

	/** 上一列变了，重填它下面的列 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		// A province change refills city, and the next block then refills couny from the new city
		// at value 0. A city change goes straight to that block, and a couny change refills
		// nothing.
		if (picker == province) {
			cities = children(code(provinces, province));
			fill(city, cities);
		}
		if (picker != couny) {
			counies = children(code(cities, city));
			fill(couny, counies);
		}
	}

	/** 编码 0 表示没有这一级，也就没有下一级（getLocations(0) 是全部省份） */
	private List<LocationDao.Location> children(int code) {
		// Code 0 short-circuits to an empty list instead of querying, because getLocations(0)
		// would return the provinces again.
		return code == 0 ? Collections.<LocationDao.Location>emptyList() : locationDao.getLocations(code);
	}

	private static int code(List<LocationDao.Location> list, NumberPicker picker) {
		// An empty list means the picker shows only the blank row, so 0 is returned without
		// indexing the list.
		return list.isEmpty() ? 0 : list.get(picker.getValue()).getCode();
	}

	private static String name(List<LocationDao.Location> list, NumberPicker picker) {
		return list.isEmpty() ? "" : list.get(picker.getValue()).getName();
	}

	public Integer getProvince_code() {
		return code(provinces, province);
	}

	public Integer getCity_code() {
		return code(cities, city);
	}

	public Integer getCouny_code() {
		return code(counies, couny);
	}

	/** 省 + 市，如“广东 深圳” */
	public String getCity_string() {
		// trim drops the separator when the city name is empty, so a province with no cities
		// yields just its name.
		return (name(provinces, province) + " " + name(cities, city)).trim();
	}
}
