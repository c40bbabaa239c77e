// Stand-in for the Google Play services class of this name: the Play services app and the paired
// watch are a host and a device that are not here.
// A marker is shown by its icon view, a child of the MapView tagged with the marker; clicking
// that view is a tap on the marker.
package com.google.android.gms.maps.model;

import android.widget.ImageView;

public final class Marker {
    private final LatLng mPosition;
    private final String mTitle;
    private final ImageView mIconView;

    public Marker(MarkerOptions options, ImageView iconView) {
        mPosition = options.mPosition;
        mTitle = options.mTitle;
        mIconView = iconView;
        mIconView.setTag(this);
        if (options.mIcon != null) {
            setIcon(options.mIcon);
        }
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIconView.setImageResource(icon.mResourceId);
    }
}
