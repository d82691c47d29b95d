/*
 * Lays children out left to right and starts a new row when the next child would cross the right
 * padding, with an 8 dp gap between items and between rows. onMeasure measures the children, then
 * runs arrange without placing them to get the height and set usedWidth. onLayout runs arrange
 * again to place them. Gone children take no space.
 */
package com.alvatix.taotumall.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** 自动换行排列子控件（规格标签） */
public class FlowLayout extends ViewGroup {

	private final int spacing;
	private int usedWidth;

	public FlowLayout(Context context) {
		this(context, null);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 8 dp in pixels, e.g. density 2.0 gives 16.
		spacing = (int) (8 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// An unspecified width means no limit, so everything stays on one row.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
		int height = arrange(maxWidth, false);
		setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		arrange(r - l, true);
	}

	/** 逐个排列子控件，放不下时换行；返回总高度 */
	private int arrange(int maxWidth, boolean layout) {
		int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0, right = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			// Wraps only when the row already holds a child, so a child wider than the row still
			// gets a row to itself.
			if (x > getPaddingLeft() && x + w > maxWidth - getPaddingRight()) {
				x = getPaddingLeft();
				y += lineHeight + spacing;
				lineHeight = 0;
			}
			if (layout) {
				child.layout(x, y, x + w, y + h);
			}
			right = Math.max(right, x + w);
			x += w + spacing;
			lineHeight = Math.max(lineHeight, h);
		}
		// The right edge of the widest row plus right padding; onMeasure reads it right after this
		// call.
		usedWidth = right + getPaddingRight();
		// The last row's top plus its tallest child plus bottom padding; no gap is added below the
		// last row.
		return y + lineHeight + getPaddingBottom();
	}
}
