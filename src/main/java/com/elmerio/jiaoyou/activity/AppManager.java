/*
 * Keeps one shared stack of activities. Each add first drops entries that are finishing at that
 * moment, then pushes the new activity.
 */
package com.elmerio.jiaoyou.activity;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

/**
 * 应用的 activity 栈
 */
public class AppManager {

	private static final AppManager instance = new AppManager();

	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// 已结束的 activity 不再保留
		for (Iterator<Activity> it = activityStack.iterator(); it.hasNext();) {
			if (it.next().isFinishing()) {
				it.remove();
			}
		}
		// Duplicates are not checked, so the same activity can be pushed twice.
		activityStack.add(activity);
	}
}
