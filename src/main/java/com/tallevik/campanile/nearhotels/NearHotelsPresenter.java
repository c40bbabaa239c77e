/*
 * Presenter for the nearby-hotels screen: once the messages service is ready, it logs an analytics
 * page and asks for nearby hotels. It listens for the reply under the near-hotels request code. A
 * non-empty list goes to the view to display, and any empty or failed result becomes an error
 * shown by the view.
 */
package com.tallevik.campanile.nearhotels;

import android.content.Context;

import com.tallevik.campanile.common.config.Constants;
import com.tallevik.campanile.common.model.Error;
import com.tallevik.campanile.common.model.Hotel;
import com.tallevik.campanile.common.model.NearHotels;
import com.tallevik.campanile.presenter.WearPresenter;
import com.tallevik.campanile.service.WearableMessagesService;

import java.util.List;

public class NearHotelsPresenter extends WearPresenter implements WearableMessagesService.DataReceptionListener<NearHotels> {

    private NearHotelsView mView;

    /**
     * Holds the last non-empty list received.
     */
    private List<Hotel> mHotelList;

    public NearHotelsPresenter(NearHotelsView view) {
        mView = view;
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
        //Unregister the near hotels listener from the messages service
        if (mWearableMessagesService != null) {
            // Uses the same request code the near-hotels request registers under, then clears the
            // view so late replies are dropped.
            mWearableMessagesService.unregisterListener(Constants.REQUEST_CODE_GET_NEAR_HOTELS);
        }
        super.onDestroy();
        mView = null;
    }

    @Override
    protected void onServiceReadyToCommunicate(WearableMessagesService messagesService) {
        // The page hit is sent before the data request, every time the service reports ready.
        messagesService.sendAnalyticsPage("AroundMe_Watch");
        messagesService.requestNearHotels(this);
    }

    @Override
    protected Context getContext() {
        return mView == null ? null : mView.getContext();
    }

    @Override
    public void onDataReceived(NearHotels response) {
        if(mView != null) {
            // A null response, null list or empty list are all routed through onDataError as
            // NO_RESULT, so the view shows its no-hotel layout.
            if(response == null || response.hotels == null || response.hotels.isEmpty()){
                onDataError(Error.NO_RESULT);
            } else {
                mHotelList = response.hotels;
                mView.displayHotelsPager(response.hotels);
            }
        }
    }

    @Override
    public void onDataError(Error error) {
        // Skipped after onDestroy has cleared the view.
        if (mView != null) mView.showError(error);
    }
}
