// Stand-in for the Google Play services class of this name: the Play services app and the paired
// watch are a host and a device that are not here.
// No map is drawn: markers are icon views laid out on the MapView by a Web Mercator projection
// of the camera (256 dp world at zoom 0); a tap on an icon is a marker click, a tap elsewhere a
// map click at the projected position.
package com.google.android.gms.maps;

import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final MapView mMapView;
    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private boolean mMyLocationEnabled;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMapClickListener mOnMapClickListener;

    GoogleMap(MapView mapView) {
        mMapView = mapView;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = CameraPosition.fromLatLngZoom(update.mTarget, update.mZoom);
        mMapView.requestLayout();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        ImageView iconView = new ImageView(mMapView.getContext());
        final Marker marker = new Marker(options, iconView);
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, or when it returns false, the camera centres the marker.
                if (mOnMarkerClickListener == null || !mOnMarkerClickListener.onMarkerClick(marker)) {
                    animateCamera(new CameraUpdate(marker.getPosition(), mCameraPosition.zoom));
                }
            }
        });
        mMapView.addView(iconView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return marker;
    }

    public void clear() {
        mMapView.removeAllViews();
    }

    void onTap(float x, float y) {
        if (mOnMapClickListener != null) {
            double scale = scale();
            mOnMapClickListener.onMapClick(latLng(x(mCameraPosition.target) + (x - mMapView.getWidth() / 2f) / scale,
                    y(mCameraPosition.target) + (y - mMapView.getHeight() / 2f) / scale));
        }
    }

    Point toScreenLocation(LatLng point) {
        double scale = scale();
        return new Point((int) Math.round(mMapView.getWidth() / 2.0 + (x(point) - x(mCameraPosition.target)) * scale),
                (int) Math.round(mMapView.getHeight() / 2.0 + (y(point) - y(mCameraPosition.target)) * scale));
    }

    private double scale() {
        return 256 * Resources.getSystem().getDisplayMetrics().density * Math.pow(2, mCameraPosition.zoom);
    }

    // World coordinates in [0, 1], x eastwards from 180W, y southwards from the top.
    static double x(LatLng point) {
        return (point.longitude + 180) / 360;
    }

    static double y(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }
}
