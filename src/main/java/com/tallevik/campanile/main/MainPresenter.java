/*
 * Presenter for the main screen: when the messages service is ready, it asks it for the user's
 * reservation and registers itself as the listener. It stores the Booking it receives for later
 * clicks. It then tells the MainView whether a reservation exists. Its view reference is cleared
 * on destroy, so late service callbacks are ignored.
 */
package com.tallevik.campanile.main;

import android.content.Context;
import android.util.Log;

import com.tallevik.campanile.common.config.Constants;
import com.tallevik.campanile.common.model.Booking;
import com.tallevik.campanile.common.model.Error;
import com.tallevik.campanile.presenter.WearPresenter;
import com.tallevik.campanile.service.WearableMessagesService;

public class MainPresenter extends WearPresenter implements WearableMessagesService.DataReceptionListener<Booking> {

    private static final String TAG = "MainPresenter";

    private MainView mMainView;

    /**
     * Null until a non-null booking arrives; an error leaves any earlier value in place.
     */
    private Booking mBooking;

    public MainPresenter(MainView mainView) {
        super();
        mMainView = mainView;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
    }

    /**
     * Unregisters under the same request code the reservation request used, then clears the view
     * so later callbacks do nothing.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        //Unregister the booking listener from the messages service
        if (mWearableMessagesService != null) {
            mWearableMessagesService.unregisterListener(Constants.REQUEST_CODE_GET_RESERVATION);
        }

        super.onDestroy();
        mMainView = null;
    }

    @Override
    protected Context getContext() {
        // Returns null once onDestroy has cleared the view.
        return mMainView == null ? null : mMainView.getContext();
    }

    @Override
    protected void onServiceReadyToCommunicate(WearableMessagesService messagesService) {
        // The presenter itself receives the reply through onDataReceived or onDataError.
        messagesService.requestReservation(this);
    }

    @Override
    public void onDataReceived(Booking response) {
        if(mMainView != null) {
            Log.d(TAG, response == null ? "response null" : response.toString());
            mMainView.hideProgress();
            // A null response is stored too, and the menu then shows no reservation.
            mBooking = response;

            mMainView.displayMenu(mBooking != null);
        }
    }

    @Override
    public void onDataError(Error error) {
        if(mMainView != null) {
            mMainView.hideProgress();
            // PHONE_CONNECTION_ERROR falls through to default, so every error ends with the menu
            // shown and the reservation button disabled.
            switch (error) {
                case PHONE_CONNECTION_ERROR:
                    //TODO display error
                default:
                    mMainView.displayMenu(false);
            }
        }
    }

    public Booking getBooking() {
        return mBooking;
    }
}
