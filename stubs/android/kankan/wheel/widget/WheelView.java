/* Stand-in for the kankan wheel WheelView: a chooser that shows a few items around the current one (drawn in
 * the middle) and changes the current item when the user drags it up or down. */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrayWheelAdapter<?> adapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private float lastY;
	/** 拖动中尚未换成条目的位移（像素） */
	private float offset;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		currentItem = 0;
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		int count = count();
		if (count == 0)
			return;
		currentItem = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		offset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int itemHeight() {
		return (int) (paint.getTextSize() * 2);
	}

	/** 第 current + step 项的下标，不循环时越界返回 -1 */
	private int indexAt(int step) {
		int count = count();
		int index = currentItem + step;
		if (cyclic && count > 0)
			return (index % count + count) % count;
		return index >= 0 && index < count ? index : -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight() * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int itemHeight = itemHeight();
		float centerY = getHeight() / 2f;
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
		int half = visibleItems / 2 + 1;
		for (int step = -half; step <= half; step++) {
			int index = indexAt(step);
			if (index < 0)
				continue;
			paint.setColor(step == 0 ? Color.BLACK : Color.GRAY);
			float y = centerY + step * itemHeight + offset - (paint.descent() + paint.ascent()) / 2;
			canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (count() == 0)
			return false;
		int itemHeight = itemHeight();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			// 向下拖出现前面的条目，向上拖出现后面的条目
			while (offset > itemHeight / 2f && indexAt(-1) >= 0) {
				currentItem = indexAt(-1);
				offset -= itemHeight;
			}
			while (offset < -itemHeight / 2f && indexAt(1) >= 0) {
				currentItem = indexAt(1);
				offset += itemHeight;
			}
			offset = Math.max(-itemHeight / 2f, Math.min(offset, itemHeight / 2f));
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing snaps the offset back at once, with no fling. The kankan WheelView keeps
			// scrolling after a fling and animates to the nearest item.
			offset = 0;
			break;
		}
		invalidate();
		return true;
	}
}
