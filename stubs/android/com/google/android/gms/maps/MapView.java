// Stand-in for the Google Play services class of this name: the Play services app and the paired
// watch are a host and a device that are not here.
// A plain FrameLayout: the map is ready after onCreate; its markers are the child views.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.Marker;

public class MapView extends FrameLayout {
    private GoogleMap mMap;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
        mMap = new GoogleMap(this);
    }

    public GoogleMap getMap() {
        return mMap;
    }

    // Nothing is rendered or loaded, so the lifecycle has nothing more to do.
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Each marker icon stands with its bottom centre on the marker's position.
        for (int i = 0; i < getChildCount(); i++) {
            View iconView = getChildAt(i);
            Point point = mMap.toScreenLocation(((Marker) iconView.getTag()).getPosition());
            int width = iconView.getMeasuredWidth();
            iconView.layout(point.x - width / 2, point.y - iconView.getMeasuredHeight(), point.x - width / 2 + width, point.y);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMap != null && event.getAction() == MotionEvent.ACTION_UP) {
            mMap.onTap(event.getX(), event.getY());
        }
        return mMap != null;
    }
}
