/*
 * Reuses one list for two levels. It first shows the province's cities, and a tap either finishes
 * or swaps in that city's districts. The city field records which level is showing. done copies
 * the province, city and district into the static fields, so the result travels through shared
 * state rather than through the result Intent.
 */
package com.elmerio.jiaoyou.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.dao.LocationDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 地区选择第二步：省份下选城市，再选区县（"opk"=true 时选到城市为止）。
 * 选好后写入静态的 provinceId/cityId/countryId，调用方在 onResume 里读取并清零。
 */
public class SetCountryActivity extends BaseActivity {

	public static final String KEY_PROVINCE = "pid";

	/**
	 * Static result slots. They are overwritten on every done and keep their values until
	 * something clears them.
	 */
	public static int provinceId;
	public static int cityId;
	public static int countryId;

	private LocationDao locationDao;
	private TextView title;
	private ArrayAdapter<String> adapter;
	private List<LocationDao.Location> locations;
	private int province;
	/** 已选的城市；为 0 时列表显示城市，否则显示该城市的区县 */
	private int city;
	private boolean onlyCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_set_country);
		setStatuebar(this, true);

		province = getIntent().getIntExtra(KEY_PROVINCE, 0);
		onlyCity = getIntent().getBooleanExtra("opk", false);
		locationDao = new LocationDao(this);

		title = (TextView) findViewById(R.id.title_name);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView list = (ListView) findViewById(R.id.country_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int code = locations.get(position).getCode();
				// At the city level the tapped code becomes city. With onlyCity set, the district
				// is recorded as 0.
				if (city == 0) {
					city = code;
					if (onlyCity) {
						done(0);
						return;
					}
					List<LocationDao.Location> districts = locationDao.getLocations(city);
					// 没有下辖区县的城市，城市本身当作区县
					if (districts.isEmpty()) {
						done(city);
					} else {
						show("选择区县", districts);
					}
				} else {
					// At the district level the tapped code itself is the district.
					done(code);
				}
			}
		});
		show("选择城市", locationDao.getLocations(province));
	}

	/**
	 * locations must be replaced together with the adapter rows, because taps index locations by
	 * list position.
	 */
	private void show(String name, List<LocationDao.Location> list) {
		title.setText(name);
		locations = list;
		adapter.clear();
		for (LocationDao.Location location : list) {
			adapter.add(location.getName());
		}
		adapter.notifyDataSetChanged();
	}

	private void done(int district) {
		provinceId = province;
		cityId = city;
		countryId = district;
		// RESULT_OK also makes SetProvinceActivity close itself.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void receiveMessage(Object msg) {
	}
}
