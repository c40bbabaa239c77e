/*
 * Page that starts turn-by-turn navigation to the given coordinates when asked by the presenter.
 */
package com.tallevik.campanile.hotels;

public interface HotelNavigateView {
    void launchNavigation(double lat, double lon);
}
