/*
 * Counts down to endTime by rescheduling itself on the view's message queue once a second until
 * the remaining time reaches zero. running records whether a countdown is active, so that
 * reattaching resumes it. fiveMinutesTold limits the five-minute callback to a single call per
 * setEndTime.
 */
package com.elmerio.jiaoyou.activity.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 倒计时：每秒显示到 setEndTime 给定时刻（毫秒）的剩余时间“剩余 HH:MM:SS”；setTimer 给出的六个
 * TextView 各显示时、分、秒的十位和个位。剩余 5 分钟时回调一次 remainFiveMinutes，到点回调 timeEnd。
 */
public class CustomDigitalClock extends TextView {

	private long endTime;
	private ClockListener clockListener;
	private TextView[] digits;
	private boolean fiveMinutesTold;
	private boolean running;

	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			tick();
		}
	};

	public CustomDigitalClock(Context context) {
		super(context);
	}

	public CustomDigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
		fiveMinutesTold = false;
		running = true;
		// Removing the pending tick before ticking keeps only one chain of updates running.
		removeCallbacks(ticker);
		tick();
	}

	public void setClockListener(ClockListener clockListener) {
		this.clockListener = clockListener;
	}

	public void setTimer(TextView h0, TextView h1, TextView m0, TextView m1, TextView s0, TextView s1) {
		digits = new TextView[] { h0, h1, m0, m1, s0, s1 };
	}

	private void tick() {
		long remain = Math.max(0, endTime - System.currentTimeMillis());
		// Seconds round up, so 1,500 ms left shows 2 s. 3,725,000 ms gives 3725 s, shown as
		// 01:02:05 and split into the digits 010205.
		long seconds = (remain + 999) / 1000;
		long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
		setText(String.format("剩余 %02d:%02d:%02d", h, m, s));
		if (digits != null) {
			// Hours are taken mod 100 so the string always has six characters, one per TextView.
			String six = String.format("%02d%02d%02d", h % 100, m, s);
			for (int i = 0; i < 6; i++) {
				if (digits[i] != null)
					digits[i].setText(six.substring(i, i + 1));
			}
		}
		if (remain <= 0) {
			running = false;
			if (clockListener != null)
				clockListener.timeEnd();
			return;
		}
		// This is reached only while time remains, so an end time set less than five minutes away
		// still fires this once before timeEnd.
		if (!fiveMinutesTold && remain <= 5 * 60 * 1000) {
			fiveMinutesTold = true;
			if (clockListener != null)
				clockListener.remainFiveMinutes();
		}
		postDelayed(ticker, 1000);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts ticking after a detach removed the pending callback. It is skipped once the
		// countdown has ended.
		if (running) {
			removeCallbacks(ticker);
			tick();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(ticker);
		super.onDetachedFromWindow();
	}

	public interface ClockListener {
		void timeEnd();

		void remainFiveMinutes();
	}
}
