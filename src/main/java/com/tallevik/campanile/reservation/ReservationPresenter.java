/*
 * Feeds one Booking to the four reservation cards and sends analytics through the wearable
 * messages service. Each card fragment registers its view with a setter. For the infos, map and
 * services cards the setter stores the view and pushes the booking fields to it at once; the
 * navigation view is only used when the user asks to navigate. The service binding inherited from
 * WearPresenter uses the infos view's context, so that view must be registered before onResume.
 */
package com.tallevik.campanile.reservation;

import android.content.Context;

import com.tallevik.campanile.common.model.Booking;
import com.tallevik.campanile.hotels.HotelMapView;
import com.tallevik.campanile.hotels.HotelNavigateView;
import com.tallevik.campanile.hotels.HotelPresenter;
import com.tallevik.campanile.hotels.HotelServicesView;
import com.tallevik.campanile.presenter.WearPresenter;
import com.tallevik.campanile.reservation.fragments.ReservationInfosView;
import com.tallevik.campanile.service.WearableMessagesService;

public class ReservationPresenter extends WearPresenter implements HotelPresenter {

    /**
     * Also the only source of the context used to bind and unbind the service.
     */
    private ReservationInfosView mReservationInfosView;
    private HotelMapView mHotelMapView;
    private Booking mBooking;
    private HotelServicesView mHotelServicesView;
    private HotelNavigateView mHotelNavigateView;

    public ReservationPresenter(Booking booking) {
        this.mBooking = booking;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // super must run first: it unbinds through getContext, which returns null once
        // mReservationInfosView is cleared.
        super.onDestroy();
        mReservationInfosView = null;
        mHotelMapView = null;
        mHotelServicesView = null;
        mHotelNavigateView = null;
        // With the booking cleared, later view registrations display nothing.
        mBooking = null;
    }

    @Override
    public void onPause() {

    }

    /*********** WearPresenter methods ****************/
    @Override
    protected void onServiceReadyToCommunicate(WearableMessagesService service) {
        // Sent on every service connection.
        service.sendAnalyticsPage("Reservation_Watch");
    }

    @Override
    protected Context getContext() {
        return mReservationInfosView != null ? mReservationInfosView.getContext() : null;
    }

    /********* RESERVATION INFOS FRAGMENT ********************/

    public void setReservationInfosView(ReservationInfosView reservationView) {
        this.mReservationInfosView = reservationView;
        // Data is pushed at registration, so the view gets the booking whether or not the service
        // has connected.
        displayHotelInfos(mBooking);
    }

    private void displayHotelInfos(Booking booking) {
        // Nothing is shown until both the view and the booking exist.
        if (mReservationInfosView != null && booking != null) {
            mReservationInfosView.displayHotelName(booking.hotel.brand, booking.hotel.name);
            mReservationInfosView.displayReservationDates(booking.startDate, booking.endDate, booking.nights);
            mReservationInfosView.displayNumReservation(booking.num);
            mReservationInfosView.displayAdultsAndChildren(booking.nbAdults, booking.nbChildren);
            mReservationInfosView.displayBreakfast(booking.nbBreakfast);
        }
    }


    /*************** MAP FRAGMENT ************************/

    @Override
    public void setHotelMapView(HotelMapView mapView) {
        this.mHotelMapView = mapView;
        displayHotelMap(mBooking);
    }

    // display the hotel address and its location on the map
    private void displayHotelMap(Booking booking) {
        if (mHotelMapView != null && booking != null) {
            mHotelMapView.displayHotelAddress(booking.hotel.address, booking.hotel.postalCode, booking.hotel.city);
            mHotelMapView.displayHotelOnMap(booking.hotel.lat, booking.hotel.lon, booking.hotel.brand, booking.hotel.name);
        }
    }

    /************** SERVICES FRAGMENT ***********************************/

    @Override
    public void setHotelServicesView(HotelServicesView hotelServicesView) {
        this.mHotelServicesView = hotelServicesView;
        displayHotelServices(mBooking);
    }

    private void displayHotelServices(Booking booking) {
        if (mHotelServicesView != null && booking != null) {
            mHotelServicesView.displayServicesList(booking.hotel.features, booking.hotel.brand);
        }
    }

    /**************** NAVIGATE FRAGMENT *********************************/

    @Override
    public void setHotelNavigateView(HotelNavigateView hotelNavigateView) {
        // Only stored; navigation starts from launchNavigationToHotel on user action.
        this.mHotelNavigateView = hotelNavigateView;
    }

    public void launchNavigationToHotel() {
        if (mHotelNavigateView != null && mBooking != null) {
            // Analytics are skipped when the service is not connected, but navigation still starts
            // with the hotel's coordinates.
            if(mWearableMessagesService != null) {
                mWearableMessagesService.sendAnalyticsEvent("Maps_Watch", "Navigate");
            }
            mHotelNavigateView.launchNavigation(mBooking.hotel.lat, mBooking.hotel.lon);
        }
    }

}
