/*
 * Contract a presenter drives to show hotel, booking number, dates, guests and breakfasts, plus a
 * Context for resources.
 */
package com.tallevik.campanile.reservation.fragments;

import android.content.Context;

public interface ReservationInfosView {
    void displayHotelName(String hotelId, String hotelName);
    void displayNumReservation(String num);
    void displayReservationDates(String checkin, String checkout, int nights);
    void displayAdultsAndChildren(int adults, int children);
    void displayBreakfast(int breakfasts);

    Context getContext();
}
