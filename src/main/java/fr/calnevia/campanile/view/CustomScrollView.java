/*
 * A ScrollView with overscroll turned off that stops intercepting a gesture once its accumulated
 * horizontal travel exceeds its vertical travel, so that child views get horizontal swipes. Every
 * other intercepted event is passed to an optional listener. The travel counters reset on each
 * ACTION_DOWN.
 */
package fr.calnevia.campanile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {
	private float xDistance, yDistance, lastX, lastY;
	private OnScrollListener onScrollListener;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			lastX = ev.getX();
			lastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();
			// Absolute values make back-and-forth motion add up: moves of (+10,+3) then (-10,+3)
			// give xDistance 20 and yDistance 6.
			xDistance += Math.abs(curX - lastX);
			yDistance += Math.abs(curY - lastY);
			lastX = curX;
			lastY = curY;
			// mostly horizontal gesture: let the children handle it
			if (xDistance > yDistance) {
				return false;
			}
		}
		// Not reached for the horizontal moves that returned false above.
		if (onScrollListener != null) {
			onScrollListener.onScroll(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	public void setOnscrollListener(OnScrollListener l) {
		onScrollListener = l;
	}

	public static interface OnScrollListener {
		public void onScroll(MotionEvent evMotionEvent);
	}
}
