/*
 * Keeps one process-wide list of activities that callers add and remove, so clearAllActivity can
 * finish every listed one. ArrayList allows the same activity to be added twice, and
 * removeActivity drops only its first entry.
 */
package com.alvatix.taotumall.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** 记录打开的 activity，退出程序时全部关闭 */
public class MyActivityManager {

	private static final MyActivityManager instance = new MyActivityManager();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static MyActivityManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void clearAllActivity() {
		// finish() 会调用 removeActivity，所以遍历副本
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// Emptied after the loop so the list ends empty whether or not each finish() led to
		// removeActivity.
		activities.clear();
	}
}
