// Stand-in for the Google Play services class of this name: the Play services app and the paired
// watch are a host and a device that are not here.
// Kept settings only: the stand-in map draws no controls and has no gestures but taps.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean mMyLocationButtonEnabled = true;
    boolean mCompassEnabled = true;
    boolean mZoomControlsEnabled = true;
    boolean mAllGesturesEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        mAllGesturesEnabled = enabled;
    }
}
