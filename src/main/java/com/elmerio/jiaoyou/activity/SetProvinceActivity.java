/*
 * Lists the top-level locations from LocationDao as provinces and opens SetCountryActivity for the
 * tapped one, passing the opk flag along unchanged. When that step returns RESULT_OK, this page
 * finishes too, so both close together. A back press there leaves this list open for another
 * choice.
 */
package com.elmerio.jiaoyou.activity;

import android.content.Intent;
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
 * 地区选择第一步：选省份，然后在 SetCountryActivity 里选城市（和区县）。
 * 结果经 SetCountryActivity 的静态字段带回调用方的 onResume；extra "opk"=true 时只选到城市。
 */
public class SetProvinceActivity extends BaseActivity {

	private List<LocationDao.Location> provinces;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_set_province);
		setStatuebar(this, true);

		((TextView) findViewById(R.id.title_name)).setText("选择省份");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// provinces and names are built in the same order, so one list position indexes both.
		provinces = new LocationDao(this).getLocations(0);
		List<String> names = new ArrayList<String>();
		for (LocationDao.Location location : provinces) {
			names.add(location.getName());
		}
		ListView list = (ListView) findViewById(R.id.province_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SetProvinceActivity.this, SetCountryActivity.class);
				intent.putExtra(SetCountryActivity.KEY_PROVINCE, provinces.get(position).getCode());
				// An absent opk is forwarded as false, so the district step is included.
				intent.putExtra("opk", getIntent().getBooleanExtra("opk", false));
				// onActivityResult does not check request code 0; only the result code matters.
				startActivityForResult(intent, 0);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 城市（区县）已选好，一起回到调用方
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void receiveMessage(Object msg) {
	}
}
