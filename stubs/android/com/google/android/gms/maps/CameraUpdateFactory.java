// Stand-in for the Google Play services class of this name: the Play services app and the paired
// watch are a host and a device that are not here.
package com.google.android.gms.maps;

import android.content.res.Resources;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    // Centres the bounds and takes the largest zoom (at most 21) at which they fit in
    // width x height pixels less the padding.
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double x1 = GoogleMap.x(bounds.southwest), x2 = GoogleMap.x(bounds.northeast);
        double y1 = GoogleMap.y(bounds.northeast), y2 = GoogleMap.y(bounds.southwest);
        double worldWidth = 256 * Resources.getSystem().getDisplayMetrics().density;
        double zoom = Math.min(21, Math.min(log2((width - 2 * padding) / worldWidth / (x2 - x1)),
                log2((height - 2 * padding) / worldWidth / (y2 - y1))));
        return new CameraUpdate(GoogleMap.latLng((x1 + x2) / 2, (y1 + y2) / 2), (float) zoom);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
