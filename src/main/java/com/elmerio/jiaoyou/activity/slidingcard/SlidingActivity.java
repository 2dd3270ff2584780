/*
 * onCreate marks loading and fetches the first page on a worker thread through ThreadUtil. Because
 * of that flag, the first show() displays the waiting text instead of asking for another page.
 * refresh and nextPage receive loaded pages; both clear loading and redraw. show() compares index
 * with users: a valid index shows that user's card, index == users.size() shows the empty text,
 * and two cards before the end it requests page + 1.
 */
package com.elmerio.jiaoyou.activity.slidingcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmerio.jiaoyou.R;
import com.elmerio.jiaoyou.activity.BaseActivity;
import com.elmerio.jiaoyou.activity.PersonalInfoActivity;
import com.elmerio.jiaoyou.dao.LocationDao;
import com.elmerio.jiaoyou.dao.domain.UserDo;
import com.elmerio.jiaoyou.handler.SlidingHandler;
import com.elmerio.jiaoyou.runnable.SlidingLoadRunnable;
import com.elmerio.jiaoyou.runnable.SlidingRunnable;
import com.elmerio.jiaoyou.util.DateUtil;
import com.elmerio.jiaoyou.util.ImageUtil;
import com.elmerio.jiaoyou.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动卡片看推荐用户：一次一张，左右滑动或点“下一位”换人，点卡片看资料；
 * 快看完时加载下一页推荐（SlidingLoadRunnable），结果由 SlidingHandler 送回
 */
public class SlidingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * index runs from 0 to users.size(); the upper value means past the last card.
	 */
	private List<UserDo> users = new ArrayList<UserDo>();
	private int index;
	/**
	 * Number of the last page appended; the first page is 0.
	 */
	private int page;
	/**
	 * True while a page request is running, so show() starts at most one at a time.
	 */
	private boolean loading;

	private SlidingHandler handler;
	private LocationDao locationDao;
	private View card;
	private ImageView face;
	private TextView nick;
	private TextView info;
	private TextView empty;
	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aus_sliding);
		setStatuebar(this, true);

		((TextView) findViewById(R.id.title_name)).setText("缘分卡片");
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.next).setOnClickListener(this);
		card = findViewById(R.id.card);
		face = (ImageView) findViewById(R.id.face);
		nick = (TextView) findViewById(R.id.nick);
		info = (TextView) findViewById(R.id.info);
		empty = (TextView) findViewById(R.id.empty);
		card.setOnClickListener(this);
		detector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Only mostly horizontal flings change the card; vertical ones return false.
				if (Math.abs(velocityX) > Math.abs(velocityY)) {
					next();
					return true;
				}
				return false;
			}
		});
		card.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 非滑动的触摸交给卡片自己的点击处理
				return detector.onTouchEvent(event);
			}
		});

		locationDao = new LocationDao(this);
		// Built with this thread's looper, which is the main one because onCreate runs there.
		handler = new SlidingHandler(Looper.myLooper(), this);
		loading = true;
		ThreadUtil.execute(new SlidingRunnable(handler));
		show();
	}

	/** 第一页推荐 */
	public void refresh(List<UserDo> list) {
		loading = false;
		// A null result is treated as an empty list.
		users = list == null ? new ArrayList<UserDo>() : list;
		index = 0;
		page = 0;
		show();
	}

	/** 下一页推荐接在后面 */
	public void nextPage(List<UserDo> list) {
		loading = false;
		// An empty page leaves page unchanged, so the next request asks for the same page number
		// again.
		if (list != null && !list.isEmpty()) {
			users.addAll(list);
			page++;
		}
		show();
	}

	private void next() {
		// Stops at users.size(), so further taps past the end keep the empty view.
		if (index < users.size()) {
			index++;
		}
		show();
	}

	private void show() {
		// 剩两张时预先加载下一页
		if (!loading && !users.isEmpty() && index >= users.size() - 2) {
			loading = true;
			ThreadUtil.execute(new SlidingLoadRunnable(page + 1, handler));
		}
		if (index >= users.size()) {
			card.setVisibility(View.GONE);
			empty.setVisibility(View.VISIBLE);
			// The text tells whether more cards may still arrive.
			empty.setText(loading ? "加载中..." : "暂时没有更多推荐了");
			return;
		}
		UserDo user = users.get(index);
		card.setVisibility(View.VISIBLE);
		empty.setVisibility(View.GONE);
		ImageUtil.setImageFast(user.getFace(), face, ImageUtil.PhotoType.BIG);
		nick.setText(user.getNick());
		String age = user.getBirth() != null ? DateUtil.birth2Age(user.getBirth()) + "岁" : "";
		info.setText(age + "  " + locationDao.getLocation(user.getCity()).getName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.next:
			next();
			break;
		case R.id.card:
			if (index < users.size()) {
				Intent intent = new Intent(this, PersonalInfoActivity.class);
				// The user is passed under the extra key "UP".
				intent.putExtra("UP", users.get(index));
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void receiveMessage(Object msg) {
	}
}
