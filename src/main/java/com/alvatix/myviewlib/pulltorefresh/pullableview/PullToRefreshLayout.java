/*
 * Wraps one scrollable child so that dragging past its top or bottom edge moves the whole content
 * and reveals a text tip above or below; releasing beyond the tip height starts a refresh or a
 * load. A gesture runs from onInterceptTouchEvent, which takes over the touch once startPull sees
 * enough movement at an edge, to onTouchEvent, which moves the content through moveTo, and
 * release, which picks the outcome. state blocks new pulls until the caller answers onRefresh or
 * onLoadMore with refreshFinish or loadmoreFinish. moveTo is where pullDistance, the scroll offset
 * and the tip texts change together.
 */
package com.alvatix.myviewlib.pulltorefresh.pullableview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器。XML 中只放一个子控件（列表），getPullableView() 返回它；
 * 头部、底部的提示文字在代码中生成。
 */
public class PullToRefreshLayout extends FrameLayout {

	/**
	 * Each callback fires once per completed pull and must be answered by the matching finish
	 * call, or the layout stays parked and refuses further pulls.
	 */
	public interface OnPullListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	/**
	 * INIT while idle or dragging; REFRESHING or LOADING from release until the matching finish
	 * call.
	 */
	private static final int INIT = 0, REFRESHING = 1, LOADING = 2;

	private final TextView headView, loadView;
	/**
	 * tipHeight is both the tip size and the pull threshold in pixels; touchSlop is the movement
	 * needed before a drag counts as a pull.
	 */
	private final int tipHeight, touchSlop;
	private View pullableView;
	private OnPullListener listener;
	private boolean pullDownEnable = true, pullUpEnable = true;
	private int state = INIT;
	// 1 下拉中，-1 上拉中，0 没有拖动
	private int pullMode;
	/**
	 * lastY is the reference Y for the next delta; pullDistance is the current offset, positive
	 * showing the head tip and negative the load tip.
	 */
	private float lastY, pullDistance;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Set before makeTip runs, because makeTip sizes the tips with it; at density 2.0 this is
		// 50 × 2 = 100px.
		tipHeight = (int) (50 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The tips are added here, before XML children are inflated, so they take child indices 0
		// and 1 and the XML child becomes index 2.
		headView = makeTip(context);
		loadView = makeTip(context);
		// Sets the idle texts, since state is INIT and pullDistance 0 at this point.
		showTips();
	}

	private TextView makeTip(Context context) {
		TextView tip = new TextView(context);
		tip.setGravity(Gravity.CENTER);
		tip.setTextColor(Color.GRAY);
		addView(tip, new LayoutParams(LayoutParams.MATCH_PARENT, tipHeight));
		return tip;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Index 2 is the first XML child after the two tips; with no XML child getChildAt returns
		// null and startPull never starts a pull.
		pullableView = getChildAt(2);
	}

	public View getPullableView() {
		return pullableView;
	}

	public void setOnPullListener(OnPullListener listener) {
		this.listener = listener;
	}

	public void setPullDownEnable(boolean enable) {
		pullDownEnable = enable;
	}

	public void setPullUpEnable(boolean enable) {
		pullUpEnable = enable;
	}

	/** 刷新结束（不在刷新时调用无效果） */
	public void refreshFinish(int refreshResult) {
		// Calling while idle or loading does nothing, so a late refresh answer cannot snap back a
		// load in progress.
		if (state == REFRESHING) {
			reset();
		}
	}

	/** 加载结束（不在加载时调用无效果） */
	public void loadmoreFinish(int refreshResult) {
		if (state == LOADING) {
			reset();
		}
	}

	/**
	 * state goes back to INIT first so that showTips, run inside moveTo, shows the idle texts
	 * rather than the busy ones.
	 */
	private void reset() {
		state = INIT;
		moveTo(0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t;
		// The tips sit just outside the visible area, above and below the child, which fills the
		// layout; only the scroll set by moveTo brings them into view.
		headView.layout(0, -tipHeight, w, 0);
		if (pullableView != null) {
			pullableView.layout(0, 0, w, h);
		}
		loadView.layout(0, h, w, h + tipHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// DOWN is never intercepted, so the child still gets it and scrolls normally; interception
		// begins only after startPull sets pullMode on a MOVE.
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
			pullMode = 0;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && pullMode == 0) {
			startPull(ev.getY());
		}
		// Returning true once pullMode is set sends the rest of the gesture to onTouchEvent and
		// cancels it for the child.
		return pullMode != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		// Reached when no child consumed DOWN, such as a touch on empty space; it resets the same
		// way as the intercept path.
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pullMode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pullMode == 0) {
				startPull(ev.getY());
			} else {
				// 拖动距离减半，有拉动的阻力感
				float distance = pullDistance + (ev.getY() - lastY) / 2;
				lastY = ev.getY();
				// With tipHeight 100, a 240px drag adds 120 and passes the threshold; the clamp
				// keeps a down pull from crossing zero into the load side, and an up pull from
				// crossing into the head side.
				moveTo(pullMode > 0 ? Math.max(0, distance) : Math.min(0, distance));
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			break;
		}
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}

	/** 列表在顶部时可下拉，显示到最后一项时可上拉 */
	private void startPull(float y) {
		// No pull starts while busy, without a listener or without a child, so release can call
		// the listener knowing pullMode was only set when one existed.
		if (state != INIT || listener == null || pullableView == null) {
			return;
		}
		// lastY stays at the DOWN point until a pull starts, so dy is the total movement since
		// touch-down, compared against touchSlop.
		float dy = y - lastY;
		// canScrollVertically(-1) being false means the child is already at its top; the up case
		// checks its bottom the same way.
		if (dy > touchSlop && pullDownEnable && !pullableView.canScrollVertically(-1)) {
			pullMode = 1;
		} else if (dy < -touchSlop && pullUpEnable && !pullableView.canScrollVertically(1)) {
			pullMode = -1;
		} else {
			return;
		}
		// Rebasing lastY here makes the content start moving from zero instead of jumping by the
		// slop distance.
		lastY = y;
	}

	private void release() {
		// Taps and gestures that never became pulls leave state and position untouched.
		if (pullMode == 0) {
			return;
		}
		pullMode = 0;
		// The threshold is inclusive, so exactly tipHeight triggers; the content then parks with
		// the tip fully shown until the finish call.
		if (pullDistance >= tipHeight) {
			state = REFRESHING;
			moveTo(tipHeight);
			listener.onRefresh(this);
		} else if (pullDistance <= -tipHeight) {
			state = LOADING;
			moveTo(-tipHeight);
			listener.onLoadMore(this);
		} else {
			// Pulls shorter than tipHeight spring back to rest.
			moveTo(0);
		}
	}

	/** 整体移动：正数露出头部，负数露出底部 */
	private void moveTo(float distance) {
		pullDistance = distance;
		// A negative scroll y shows the area above the top, where headView sits; distance 60 gives
		// scrollY -60 and exposes the bottom 60px of the head tip.
		scrollTo(0, (int) -distance);
		showTips();
	}

	private void showTips() {
		if (state == REFRESHING) {
			headView.setText("正在刷新...");
		} else {
			// The prompt flips at the same threshold release uses, so the label tells the user
			// what letting go will do.
			headView.setText(pullDistance >= tipHeight ? "释放立即刷新" : "下拉刷新");
		}
		if (state == LOADING) {
			loadView.setText("正在加载...");
		} else {
			loadView.setText(pullDistance <= -tipHeight ? "释放立即加载" : "上拉加载更多");
		}
	}
}
