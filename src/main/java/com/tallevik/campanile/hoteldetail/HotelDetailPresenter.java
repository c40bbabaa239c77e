/*
 * Keeps a single Hotel and sends its fields to whichever detail pages register with it. Each
 * setter stores its view and then renders at once from the held hotel, so pages can attach in any
 * order and are filled as soon as they exist. The navigate and open-on-phone actions use the
 * registered view and the inherited mWearableMessagesService, sending analytics only when that
 * service is present. After onDestroy clears every reference, the null checks turn display and
 * action calls into no-ops.
 */
package com.tallevik.campanile.hoteldetail;

import android.content.Context;

import com.tallevik.campanile.common.model.Hotel;
import com.tallevik.campanile.hotels.HotelMapView;
import com.tallevik.campanile.hotels.HotelNavigateView;
import com.tallevik.campanile.hotels.HotelPresenter;
import com.tallevik.campanile.hotels.HotelServicesView;
import com.tallevik.campanile.nearhotels.fragments.NearHotelInfosView;
import com.tallevik.campanile.presenter.WearPresenter;
import com.tallevik.campanile.service.WearableMessagesService;

public class HotelDetailPresenter extends WearPresenter implements HotelPresenter {
    private NearHotelInfosView mHotelInfosView;
    private HotelMapView mHotelMapView;
    private HotelServicesView mHotelServicesView;
    private HotelNavigateView mHotelNavigateView;
    private Hotel mHotel;

    public HotelDetailPresenter(Hotel hotel) {
        mHotel = hotel;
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
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHotelInfosView = null;
        mHotelMapView = null;
        mHotelServicesView = null;
        mHotelNavigateView = null;
        mHotel = null;
    }

    @Override
    protected void onServiceReadyToCommunicate(WearableMessagesService service) {
        // Once the wearable service connects, records a single page view for this screen.
        service.sendAnalyticsPage("Reservation_Watch");
    }

    @Override
    protected Context getContext() {
        // Borrows the context from the info page, so this is null until setHotelInfosView runs and
        // again after onDestroy.
        return mHotelInfosView != null ? mHotelInfosView.getContext() : null;
    }


    /* HOTEL INFO */

    public void setHotelInfosView(NearHotelInfosView view) {
        mHotelInfosView = view;
        displayHotelInfos(mHotel);
    }

    private void displayHotelInfos(Hotel hotel) {
        // Rendering is skipped if the page has not attached, or if the hotel is null, as when the
        // activity was started without the extra.
        if (mHotelInfosView != null && hotel != null) {
            mHotelInfosView.displayHotelName(hotel.brand, hotel.name);
            mHotelInfosView.displayMinPrice(hotel.minPrice);
            mHotelInfosView.displayDistance(hotel.distance);
            mHotelInfosView.displayTARate(hotel.tripadvisorRate);
        }
    }

    /* HOTEL MAP */

    @Override
    public void setHotelMapView(HotelMapView view) {
        mHotelMapView = view;
        displayHotelMap(mHotel);
    }

    private void displayHotelMap(Hotel hotel) {
        if (mHotelMapView != null && hotel != null) {
            mHotelMapView.displayHotelAddress(hotel.address, hotel.postalCode, hotel.city);
            mHotelMapView.displayHotelOnMap(hotel.lat, hotel.lon, hotel.brand, hotel.name);
        }
    }

    /* HOTEL SERVICES */

    @Override
    public void setHotelServicesView(HotelServicesView view) {
        mHotelServicesView = view;
        displayHotelServices(mHotel);
    }

    private void displayHotelServices(Hotel hotel) {
        if (mHotelServicesView != null && hotel != null) {
            mHotelServicesView.displayServicesList(hotel.features, hotel.brand);
        }
    }

    /* HOTEL NAVIGATION */

    @Override
    public void setHotelNavigateView(HotelNavigateView view) {
        // Nothing is rendered here; the navigate view is only used when launchNavigationToHotel is
        // called.
        mHotelNavigateView = view;
    }

    public void launchNavigationToHotel() {
        if (mHotelNavigateView != null && mHotel != null) {
            // Analytics is optional, and navigation still launches while the service is not
            // connected.
            if(mWearableMessagesService != null){
                mWearableMessagesService.sendAnalyticsEvent("Maps_Watch", "Navigate");
            }
            mHotelNavigateView.launchNavigation(mHotel.lat, mHotel.lon);
        }
    }

    /* OPEN HOTEL ON PHONE */

    public void openHotelOnPhone() {
        // Does nothing until the service has connected, so an early tap sends no request to the
        // phone.
        if (mWearableMessagesService != null && mHotel != null) {
            mWearableMessagesService.openHotelOnPhone(mHotel.resortCode);
        }
    }
}
