/*
 * Lets the wearable grid pager take over a touch gesture only when its own intercept logic agrees
 * and the gesture is a mostly horizontal scroll; otherwise child views keep the events.
 */
package com.tallevik.campanile.widget;

import android.content.Context;
import android.support.wearable.view.GridViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class MapGridViewPager extends GridViewPager {


    public MapGridViewPager(Context context) {
        super(context);
        // Each constructor builds the same detector, since the final field must be set in every
        // path.
        mGestureDetector = new GestureDetector(context,new HScrollDetector());
    }

    public MapGridViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context,new HScrollDetector());
    }

    public MapGridViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mGestureDetector = new GestureDetector(context,new HScrollDetector());
    }


    private final GestureDetector mGestureDetector;


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Super runs first on every event so the pager keeps its own tracking; the detector is
        // consulted only when super would intercept.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
    }

    // Reports a scroll only when it is more horizontal than vertical.
    private class HScrollDetector extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The distances are deltas since the previous scroll event: dx=-12, dy=5 gives 12 > 5,
            // true; an equal split returns false.
            return Math.abs(distanceX) > Math.abs(distanceY);
        }
    }
}
