/*
 * Answers messages from a paired wearable, dispatching on the message path. The reservation and
 * near-hotels paths unmarshal a request carrying a request code and hand a request object to
 * WearRequestManager. The open paths start HomeActivity on the near-hotels view or on a persisted
 * resort's details, and the analytics paths forward a page or event to AnalyticsManager. Paths not
 * listed are ignored. The near-hotels request code is kept in a field so the request can be rerun
 * once location permission is granted.
 */
package fr.calnevia.campanile.services;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.tallevik.campanile.common.model.GAEvent;
import com.tallevik.campanile.common.model.GAPage;
import com.tallevik.campanile.common.model.HotelCode;
import com.tallevik.campanile.common.requests.WearMessageRequest;
import com.tallevik.campanile.common.utils.ParcelableUtils;

import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.utils.PermissionHelper;
import fr.calnevia.campanile.utils.PersistedResorts;
import fr.calnevia.campanile.wear.NearHotelsRequest;
import fr.calnevia.campanile.wear.ReservationRequest;
import fr.calnevia.campanile.wear.WearRequestManager;

public class WearableListenerService extends com.google.android.gms.wearable.WearableListenerService implements
    ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "WearableListenerService";

    private static final int REQUEST_CODE_LOCATION_PERMISSION = 1;

    /**
     * Request code of the latest near-hotels message; each new one overwrites it, and the
     * permission callback reuses it.
     */
    private int requestCodeNearHotels;

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        Log.d(TAG, "onMessageReceived path: " + path);

        switch (path) {
            case "/tallevik/get_reservation":
                WearMessageRequest wearMessageRequest = ParcelableUtils.unmarshall(messageEvent.getData(), WearMessageRequest.CREATOR);
                WearRequestManager.execute(new ReservationRequest(wearMessageRequest.requestCode));
                break;
            case "/tallevik/get_near_hotels":
                wearMessageRequest = ParcelableUtils.unmarshall(messageEvent.getData(), WearMessageRequest.CREATOR);
                requestCodeNearHotels = wearMessageRequest.requestCode;
                // The request runs at once whether or not location permission is held; the check
                // below only asks for the permission.
                WearRequestManager.execute(new NearHotelsRequest(requestCodeNearHotels));
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                    PermissionHelper.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_CODE_LOCATION_PERMISSION);
                }
                break;
            case "/tallevik/open_near_hotels":
                HomeActivity.launchForNearHotels(this);
                break; 
            case "/tallevik/open_hotel_details":
                // The payload is a HotelCode whose code selects the resort, from the persisted
                // list, that is passed to the details screen.
                HotelCode hotelCode = ParcelableUtils.unmarshall(messageEvent.getData(), HotelCode.CREATOR);
                HomeActivity.launchForHotelDetails(this,
                    PersistedResorts.getCurrent(getApplicationContext()).getResortWithCode(hotelCode.code));
                break;
            case "/tallevik/send_analytics_page":
                GAPage gaPage = ParcelableUtils.unmarshall(messageEvent.getData(), GAPage.CREATOR);
                AnalyticsManager.sendPage(gaPage.page);
                break;
            case "/tallevik/send_analytics_event":
                GAEvent gaEvent = ParcelableUtils.unmarshall(messageEvent.getData(), GAEvent.CREATOR);
                AnalyticsManager.sendAction(gaEvent.category, gaEvent.action);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_LOCATION_PERMISSION:
                // An empty result array counts as not granted. On grant, the near-hotels request
                // is sent again with the stored request code.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    WearRequestManager.execute(new NearHotelsRequest(requestCodeNearHotels));
                }
                break;
        }
    }
}
