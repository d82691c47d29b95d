/*
 * List sized to show all its rows, for use inside a scrolling parent.
 */
package com.alvatix.taotumall.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 不滚动、显示全部条目的 ListView（放在 ScrollView 或列表项中） */
public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge bound makes every row count toward the height; >> 2 keeps the bound
		// inside MeasureSpec's size bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
