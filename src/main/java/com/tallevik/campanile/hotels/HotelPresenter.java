/*
 * Registration points the page fragments use; each setter gives the page the hotel data it shows.
 */
package com.tallevik.campanile.hotels;

public interface HotelPresenter {
    void setHotelMapView(HotelMapView view);

    void setHotelServicesView(HotelServicesView view);

    void setHotelNavigateView(HotelNavigateView view);
}
