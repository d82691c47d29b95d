/*
 * Colors the status bar of an activity's window with one given color.
 */
package com.alvatix.taotumall.base;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/** 沉浸式状态栏：用给定颜色填充状态栏 */
public class StatusBarCompat {

	/**
	 * FILL is the only style.
	 */
	public enum Style {
		FILL
	}

	public static void init(Activity activity, int color) {
		init(activity, color, Style.FILL);
	}

	public static void init(Activity activity, int color, Style style) {
		Window window = activity.getWindow();
		// FLAG_TRANSLUCENT_STATUS must be cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set for
		// setStatusBarColor to take effect; setStatusBarColor needs API 21 or later.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
	}
}
