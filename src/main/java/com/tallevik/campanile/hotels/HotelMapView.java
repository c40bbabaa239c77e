/*
 * Calls the presenter makes on the map page: a formatted address, then a marker at the
 * coordinates.
 */
package com.tallevik.campanile.hotels;

public interface HotelMapView {
    void displayHotelAddress(String address, String postalCode, String city);

    void displayHotelOnMap(double lat, double lon, String brand, String hotelName);
}
