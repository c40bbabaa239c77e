// Stand-in for the Google Play services class of this name: the Play services app and the paired
// watch are a host and a device that are not here.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
