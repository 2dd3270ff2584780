/*
 * Shows the message-page app recommendations in a list. The ads come from AdvertUtil's message ad
 * list, the adapter renders them and handles taps, and a non-empty list is reported as exposed
 * once per creation. onResume redraws the rows so their install state can change after returning.
 */
package com.elmerio.jiaoyou.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.adapter.AppListAdapter;
import com.elmerio.jiaoyou.advert.dao.AdvertsDo;
import com.elmerio.jiaoyou.advert.util.AdvertUtil;

import java.util.List;

/**
 * 精彩应用：消息页的应用推荐列表（消息广告），点击下载或打开网页由 AppListAdapter 处理
 */
public class AppListActivity extends BaseActivity {

	private AppListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_app_list);
		setStatuebar(this, true);

		((TextView) findViewById(R.id.title_name)).setText("精彩应用");
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		List<AdvertsDo> ads = AdvertUtil.getInstance().getMessageAD();
		ListView list = (ListView) findViewById(R.id.list);
		// The empty view takes the list's place whenever the adapter reports no rows.
		list.setEmptyView(findViewById(R.id.empty));
		adapter = new AppListAdapter(this, ads);
		list.setAdapter(adapter);
		// Exposure is reported only when there is at least one ad, so a null or empty list sends
		// nothing.
		if (ads != null && ads.size() > 0) {
			AdvertUtil.getInstance().sendAdExport(this, ads);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从安装界面回来时刷新“安装/已安装”
		adapter.notifyDataSetChanged();
	}

	@Override
	public void receiveMessage(Object msg) {
	}
}
