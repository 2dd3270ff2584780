/*
 * Full-screen photo pager. The extras supply the list and the start page, and PhotoFlowAdapter
 * renders the pages. The counter label is rewritten on every page change as position plus one over
 * the total.
 */
package com.elmerio.jiaoyou.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.adapter.PhotoFlowAdapter;
import com.elmerio.jiaoyou.dao.domain.UserPhotoDo;

import java.util.ArrayList;
import java.util.List;

/**
 * 全屏看相册：extras "KD" 为照片列表（ArrayList<UserPhotoDo>），"KP" 为起始位置
 */
public class PhotoFlowActivity extends BaseActivity {

	private List<UserPhotoDo> data;
	private TextView index;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_photo_flow);
		setStatuebar(this, false);

		// The unchecked cast expects an ArrayList of UserPhotoDo. A missing extra becomes an empty
		// list, so the counter and adapter still work.
		data = (ArrayList<UserPhotoDo>) getIntent().getSerializableExtra("KD");
		if (data == null) {
			data = new ArrayList<UserPhotoDo>();
		}
		index = (TextView) findViewById(R.id.index);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PhotoFlowAdapter(data, this));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// The counter is also set directly here, so it is filled even when no page change is
		// reported.
		int position = getIntent().getIntExtra("KP", 0);
		pager.setCurrentItem(position);
		showIndex(position);
	}

	private void showIndex(int position) {
		// Counts from one; for example, position 2 of 5 photos reads 3/5, and an empty list shows
		// 1/0.
		index.setText((position + 1) + "/" + data.size());
	}

	@Override
	public void receiveMessage(Object msg) {
	}
}
