/*
 * A ScrollView that calls its single registered listener when scrolling reaches the end of its
 * first child; atBottom holds the previous state so the call fires only on entering the bottom,
 * not on every scroll event there.
 */
package com.alvatix.taotumall.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** 滚动到底部时通知监听者（加载下一页） */
public class ScrollBottomScrollView extends ScrollView {

	public interface OnScrollBottomListener {
		void srollToBottom();
	}

	private OnScrollBottomListener listener;
	private boolean atBottom;

	public ScrollBottomScrollView(Context context) {
		super(context);
	}

	public ScrollBottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void registerOnScrollViewScrollToBottom(OnScrollBottomListener l) {
		listener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Example: a view 800 px high over a 2000 px child counts as at the bottom once t reaches
		// 1200.
		boolean bottom = getChildCount() > 0 && t + getHeight() >= getChildAt(0).getMeasuredHeight();
		// 每次到达底部只通知一次
		if (bottom && !atBottom && listener != null) {
			listener.srollToBottom();
		}
		atBottom = bottom;
	}
}
