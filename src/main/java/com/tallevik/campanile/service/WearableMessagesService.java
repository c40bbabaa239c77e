/*
 * Bound service that sends watch requests to the phone over the Wearable MessageApi and routes
 * each reply to the listener stored under its request code. sendMessageForData records the
 * listener in mListeners and arms a shared 20-second timeout. onMessageReceived unmarshals a
 * WearMessageResponse, calls the matching listener once and removes it, cancelling the timeout
 * when none remain. The timeout and a phone connection error both fail every pending listener and
 * clear the map. The service gets replies only after onConnected registers it as a message
 * listener.
 */
package com.tallevik.campanile.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.tallevik.campanile.common.config.Constants;
import com.tallevik.campanile.common.model.Error;
import com.tallevik.campanile.common.model.GAEvent;
import com.tallevik.campanile.common.model.GAPage;
import com.tallevik.campanile.common.model.HotelCode;
import com.tallevik.campanile.common.requests.WearMessageRequest;
import com.tallevik.campanile.common.responses.WearMessageResponse;
import com.tallevik.campanile.common.utils.GoogleApiClientUtils;
import com.tallevik.campanile.common.utils.ParcelableUtils;

public class WearableMessagesService extends Service implements MessageApi.MessageListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        GoogleApiClientUtils.WatchNotConnectedListener {

    private static final String TAG = "WearableMessagesService";

    private final IBinder mBinder = new LocalBinder();
    /**
     * Holds one listener per request code. An entry leaves on its reply, on unregisterListener, or
     * when the timeout or a connection error clears the whole map.
     */
    private SparseArray<DataReceptionListener> mListeners;
    private Handler mTimeoutHandler;
    /**
     * One runnable is shared by every request, so whichever post fires first fails all pending
     * listeners with Error.TIMEOUT, including those sent after it was posted.
     */
    private final Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "Request timeout !");
            for (int i = 0; i < mListeners.size(); i++) {
                DataReceptionListener listener = mListeners.valueAt(i);
                listener.onDataError(Error.TIMEOUT);
            }
            mListeners.clear();
        }
    };

    private GoogleApiClient mGoogleApiClient;

    public interface DataReceptionListener<T extends Parcelable> {
        void onDataReceived(T data);
        void onDataError(Error error);
    }

    public class LocalBinder extends Binder {
        public WearableMessagesService getService() {
            // Return this instance so clients can call public methods
            return WearableMessagesService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mGoogleApiClient = GoogleApiClientUtils.connectGoogleApiClient(this, this, this);
        mListeners = new SparseArray<>();
        mTimeoutHandler = new Handler();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent
        // itself is not read.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        super.onDestroy();
    }

    public void sendMessageForData(int requestCode, String path, DataReceptionListener listener, GoogleApiClientUtils.WatchNotConnectedListener notConnectedListener) {
        WearMessageRequest request = new WearMessageRequest(requestCode, path);

        // append replaces the listener if the code is already pending, so of two concurrent
        // requests with the same code only the later listener is called.
        mListeners.append(requestCode, listener);

        // Each call posts another delayed run of the same runnable, and removeCallbacks in
        // onMessageReceived drops all of them at once. Example: requests sent at 0 s and 15 s are
        // both failed at 20 s unless the map has emptied before then.
        mTimeoutHandler.postDelayed(mTimeoutRunnable, 20000);
        GoogleApiClientUtils.sendMessageWithDataAsync(mGoogleApiClient, path, request, notConnectedListener);
    }


    public void requestNearHotels(DataReceptionListener hotelsReceptionListener) {
        // The phone must echo this request code in the response so the reply finds this listener.
        sendMessageForData(Constants.REQUEST_CODE_GET_NEAR_HOTELS, Constants.PATH_GET_NEAR_HOTELS, hotelsReceptionListener, this);
    }

    public void requestReservation(DataReceptionListener listener) {
        // The phone must echo this request code in the response so the reply finds this listener.
        sendMessageForData(Constants.REQUEST_CODE_GET_RESERVATION, Constants.PATH_GET_RESERVATION, listener, this);
    }

    /**
     * Fire-and-forget: no listener or timeout is registered and the not-connected listener is
     * null; the analytics senders below work the same way.
     */
    public void openHotelOnPhone(String hotelCode) {
        HotelCode hotelCodeData = new HotelCode();
        hotelCodeData.code = hotelCode;
        GoogleApiClientUtils.sendMessageWithDataAsync(mGoogleApiClient, Constants.PATH_OPEN_HOTEL_DETAILS, hotelCodeData, null);
    }

    public void unregisterListener(int requestCode) {
        mListeners.remove(requestCode);
    }

    public void sendAnalyticsPage(String page) {
        GAPage gaPage = new GAPage();
        gaPage.page = page;
        GoogleApiClientUtils.sendMessageWithDataAsync(mGoogleApiClient, Constants.PATH_SEND_ANALYTICS_PAGE, gaPage, null);
    }

    public void sendAnalyticsEvent(String category, String action) {
        GAEvent gaEvent = new GAEvent();
        gaEvent.category = category;
        gaEvent.action = action;
        GoogleApiClientUtils.sendMessageWithDataAsync(mGoogleApiClient, Constants.PATH_SEND_ANALYTICS_EVENT, gaEvent, null);
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        String path = messageEvent.getPath();
        Log.d(TAG, "Message received: " + path);

        byte[] rawData = messageEvent.getData();
        // Empty payloads are ignored; otherwise the bytes must unmarshal to a WearMessageResponse
        // that carries the original request code.
        if (rawData != null && rawData.length > 0) {
            WearMessageResponse response = ParcelableUtils.unmarshall(rawData, WearMessageResponse.CREATOR);
            DataReceptionListener listener = mListeners.get(response.requestCode);
            // A code with no listener, because it timed out, failed or was unregistered, is
            // dropped without a callback.
            if (listener != null) {
                if (response.isSuccess()) {
                    listener.onDataReceived(response.data);
                } else {
                    listener.onDataError(response.error);
                }
                // Removing the entry after the callback makes each listener fire at most once; the
                // timeout is cancelled only when no request is left waiting.
                mListeners.remove(response.requestCode);
                if (mListeners.size() == 0) {
                    mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
                }
            }

        }

    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Only from this call onward does this service receive messages in onMessageReceived.
        Wearable.MessageApi.addListener(mGoogleApiClient, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onWatchConnectionError() {
        // Fails every pending request, not just the one whose send found no connection; any posted
        // timeout still runs later against the empty map.
        for(int i=0; i < mListeners.size(); i++) {
            DataReceptionListener listener = mListeners.valueAt(i);
            listener.onDataError(Error.PHONE_CONNECTION_ERROR);
        }
        mListeners.clear();
    }
}
