/*
 * Answers a wear request for hotels near the phone. It checks fine-location permission and the GPS
 * provider, connects a Google API client, and takes the last known location or the first fresh
 * fix. Around that point it runs a one-adult, one-night availability search, then a continuation
 * that merges prices and rooms into the kept results in mResults and drops resorts known to have
 * no rooms. TripAdvisor items and rating images are then fetched for the remaining resorts, with
 * the counters mRequestToDoCount and mTABitmapsToLoad starting each next step when they reach
 * zero. The chain ends in deliverResult with NearHotels or in deliverError with an Error code.
 */
package fr.calnevia.campanile.wear;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.tallevik.campanile.common.model.Error;
import com.tallevik.campanile.common.model.Hotel;
import com.tallevik.campanile.common.model.NearHotels;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.cms.api.APIRequestTripAdvisor;
import fr.calnevia.campanile.cms.data.tripadvisor.TripAdvisorItem;
import fr.calnevia.campanile.model.GeoLocation;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.DataMappingUtils;
import fr.calnevia.campanile.webservices.SearchBegin;
import fr.calnevia.campanile.webservices.SearchContinue;
import fr.calnevia.campanile.webservices.interfaces.IAvailabilitySearchCallback;
import fr.calnevia.campanile.webservices.interfaces.IAvailabilitySearchProcessor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class NearHotelsRequest extends WearMessageRequest implements IAvailabilitySearchProcessor, LocationListener, IAvailabilitySearchCallback {

    private static final String TAG = "NearHotelsRequest";
    /**
     * Application context, used for the permission check, system services, the search calls and
     * image loading.
     */
    private Context mContext;
    private LocationManager mLocationManager;

    //Google API client used to get the device location
    private GoogleApiClient mGoogleApiClient;
    /**
     * Built only when no last location is known; see createLocationRequest.
     */
    private LocationRequest mLocationRequest;

    /**
     * Resorts from the first search response. resortsReceived updates and filters this same list
     * in place, and the TripAdvisor and bitmap steps then read it by index and by iteration.
     */
    private List<Resort> mResults;
    /**
     * Rating images still loading. It is set in getTripAdvisorBitmaps and counted down in both
     * Picasso callbacks.
     */
    private int mTABitmapsToLoad;
    /**
     * Resorts whose TripAdvisor step has not finished. It starts at the result count and is
     * lowered once per resort.
     */
    private int mRequestToDoCount;
    // Picasso only holds targets weakly, and nothing holds this request while they load, so they
    // are kept here until they are called back.
    private static final List<Target> sTATargets = new ArrayList<>();


    @Override
    protected String getPath() {
        return "/tallevik/send_near_hotels";
    }

    public NearHotelsRequest(int requestId) {
        super(requestId);
        // The context comes from the application singleton, so callers pass only the request id.
        mContext = CampanileApplication.getInstance().getApplicationContext();
    }

    @Override
    public void run() {
        ALog.d(TAG, "NarHotelsRequest run");
        //Check permission
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            deliverError(Error.PERMISSION_NOT_ALLOWED);
            return;
        }

        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            deliverError(Error.GPS_NOT_ACTIVATED);
            return;
        }

        mGoogleApiClient = new GoogleApiClient.Builder(mContext)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(@Nullable Bundle bundle) {
                        // The last known fix can be null when no recent location exists, which is
                        // why the else branch asks for updates instead.
                        final Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                        if (lastLocation != null) {
                            ALog.d(TAG, "location found !");

                            // The search is started on the main looper, the same looper the update
                            // branch uses for onLocationChanged.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    launchSearchBeginRequest(lastLocation);
                                    // The client is disconnected after launching, since it only
                                    // served to get this one location.
                                    mGoogleApiClient.disconnect();
                                }
                            });
                        } else {
                            ALog.d(TAG, "last location null, request location");
                            createLocationRequest();
                            // Updates go to this object's onLocationChanged, on the main thread.
                            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, NearHotelsRequest.this, Looper.getMainLooper());
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {

                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        ALog.e(TAG, "GAC failed connecting");
                        // A failed connection ends the request with UNKNOWN, and no search is
                        // attempted.
                        deliverError(Error.UNKNOWN);
                    }
                })
                .addApi(LocationServices.API)
                .build();

        mGoogleApiClient.connect();
    }

    /**
     * Asks for high-accuracy updates every 10 s and no faster than every 5 s. Only the first
     * non-null fix is used, because onLocationChanged then removes the updates.
     */
    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setFastestInterval(5000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void launchSearchBeginRequest(final Location location) {
        launchSearchBeginRequest(new GeoLocation(location));
    }

    /**
     * Writes near-me criteria into the object returned by SearchCriteria.getCurrent: one adult, no
     * children, one night from now until the same time tomorrow. It then starts the availability
     * search around the location, with this object as callback.
     */
    private void launchSearchBeginRequest(GeoLocation location) {
        ALog.d(TAG, "Launch Search begin request");
        Calendar calendar = Calendar.getInstance();
        SearchCriteria searchCriteria = SearchCriteria.getCurrent(mContext);

        searchCriteria.searchKind = SearchCriteria.SearchKindNearMe;
        searchCriteria.adults = 1;
        searchCriteria.children = 0;
        searchCriteria.arrival = calendar.getTime();
        // Adding to DAY_OF_MONTH rolls over month and year ends, so the last day of a month gives
        // a departure on the first day of the next month.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        searchCriteria.departure = calendar.getTime();
        searchCriteria.nights = 1;

        SearchBegin searchBegin = new SearchBegin();
        searchBegin.beginSearchForAvailability(null, null, location, Calendar.getInstance().getTime(), 1, 1, 0, 0, this, mContext);
    }


    /**
     * taBitmaps is null only when resortList is null or empty, and that case takes the error
     * branch before the map is read.
     */
    private void sendNearHotelsList(final List<Resort> resortList, final HashMap<String, Bitmap> taBitmaps) {
        ALog.d(TAG, "sendNearHotelsList : " + ((resortList == null || resortList.isEmpty()) ? 0 : resortList.size()));

        WearRequestManager.execute(new Runnable() {
            @Override
            public void run() {
                if (resortList == null || resortList.isEmpty()) {
                    deliverError(Error.NO_RESULT);
                } else {
                    List<Hotel> hotelList = new ArrayList<>(resortList.size());
                    for (Resort resort : resortList) {
                        Hotel hotel = DataMappingUtils.getHotelFromResort(mContext, resort);
                        //Set trip advisor image
                        hotel.tripadvisorRate = taBitmaps.get(resort.code);
                        hotelList.add(hotel);
                    }

                    NearHotels nearHotels = new NearHotels(hotelList);
                    deliverResult(nearHotels);
                }
            }
        });
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first non-null fix starts the search. Removing the updates and disconnecting right
        // away stops later fixes from starting another search.
        if (location != null) {
            ALog.d(TAG, "Location changed");
            launchSearchBeginRequest(location);
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }


    @Override
    public void availabilitySearchResortsReceived(ArrayList<Resort> results, long newResultsInMs, boolean moreToCome, boolean moreResortsAvailable, String message, String scenarioId) {
        ALog.d(TAG, "availabilitySearchResortsReceived");
        // Kept so that resortsReceived can merge the continuation's data into these same objects.
        mResults = results;

        // Continues the search from index 0 over as many resorts as were returned, with this
        // object as callback.
        SearchContinue.run(0,
                scenarioId,
                this,
                mContext,
                results.size());
    }


    @Override
    public void availabilitySearchLocationNotFound() {
        ALog.e(TAG, "availabilitySearchLocationNotFound");
        // Errors are delivered through WearRequestManager.execute, in the same way as the result
        // in sendNearHotelsList.
        WearRequestManager.execute(new Runnable() {
            @Override
            public void run() {
                deliverError(Error.UNKNOWN);
            }
        });

    }

    @Override
    public void availabilitySearchNoResort() {
        ALog.e(TAG, "availabilitySearchNoResort");
        WearRequestManager.execute(new Runnable() {
            @Override
            public void run() {
                deliverError(Error.NO_RESULT);
            }
        });

    }

    @Override
    public void availabilitySearchLocationCanBe(ArrayList<fr.calnevia.campanile.model.Location> locations) {
        ALog.d(TAG, "availabilitySearchLocationCanBe");

        // Retries the search with the first suggested location's coordinates as floats. A null or
        // empty list starts nothing.
        if (locations != null && !locations.isEmpty()) {
            launchSearchBeginRequest(new GeoLocation(locations.get(0).latitude.floatValue(), locations.get(0).longitude.floatValue()));
        }
    }

    @Override
    public void availabilitySearchWithNetworkError() {
        ALog.e(TAG, "availabilitySearchWithNetworkError");
        WearRequestManager.execute(new Runnable() {
            @Override
            public void run() {
                deliverError(Error.NETWORK_ERROR);
            }
        });

    }

    @Override
    public void availabilitySearchCorrectLocation(String s) {
        // Only logs; nothing is searched or delivered from this call.
        ALog.d(TAG, "availabilitySearchCorrectLocation");

    }


    @Override
    public void resortsReceived(ArrayList<Resort> resorts, boolean hasMoreResults) {
        ALog.d(TAG, "resortsReceived");

        // Copies price, compared price, rates, rooms and label onto the resort with the same code,
        // stopping at the first match. Every matched resort is marked as available with known
        // availability.
        for (Resort result : mResults) {
            for (Resort iter : resorts) {
                if (result.code.equals(iter.code)) {
                    result.minPrice = iter.minPrice;
                    result.isAvailable = true;
                    result.availablilityKnown = true;
                    result.minComparedPrice = iter.minComparedPrice;
                    result.availableRates = iter.availableRates;
                    result.availableRooms = iter.availableRooms;
                    result.label = iter.label;
                    break;
                }
            }
        }

        //Keep only available hotels
        Iterator<Resort> it = mResults.iterator();
        // Only resorts with known availability can be removed, and one is removed when it is
        // unavailable or its room list is null or empty. Example: A with two rooms stays, B with
        // an empty room list is removed, and C, unmatched and still unknown, stays.
        while (it.hasNext()) {
            Resort resort = it.next();
            if (resort.availablilityKnown) {
                if (!(resort.isAvailable && resort.availableRooms != null && resort.availableRooms.size() != 0)) {
                    it.remove();
                }
            }
        }


        // A non-empty list goes on to TripAdvisor. An empty one is sent at once and ends in
        // NO_RESULT.
        if (mResults != null && !mResults.isEmpty()) {
            getTripAdvisorItems();
        } else {
            sendNearHotelsList(mResults, null);
        }

    }

    /**
     * Each resort lowers mRequestToDoCount once: at once for PC-brand resorts or resorts that
     * already hold an item, otherwise in the response or error callback of its fetch. Whichever
     * decrement reaches zero calls getTripAdvisorBitmaps. Example: with three resorts, one PC, one
     * holding an item and one fetched, the loop goes from 3 to 2 to 1, and the response brings it
     * to 0.
     */
    public void getTripAdvisorItems() {
        ALog.d(TAG, "getTripAdvisorItems");
        APIRequestTripAdvisor request = new APIRequestTripAdvisor(mContext);
        // Local lock shared by the loop and this call's callbacks, so each decrement and its zero
        // check happen together.
        final Object lock = new Object();

        // Set before any fetch starts, so no callback can see a count lower than the number of
        // resorts still pending.
        mRequestToDoCount = mResults.size();
        for (int i = 0; i < mResults.size(); i++) {
            if (!mResults.get(i).brand.equals(Resort.ResortBrands.PC.toString())) {
                // If we don't have the tripAdvisorItem
                if (mResults.get(i).tripAdvisorItem == null) {

                    final int finalI = i;
                    final String code = mResults.get(i).code;
                    request.getItem(code, new Response.Listener<TripAdvisorItem>() {

                        @Override
                        public void onResponse(TripAdvisorItem item) {
                            synchronized (lock) {
                                mRequestToDoCount--;
                                // A null item only counts down. The index and code checks keep the
                                // item on the requested resort when the list has changed.
                                if (item != null && finalI < mResults.size() && code.equals(mResults.get(finalI).code)) {
                                    mResults.get(finalI).tripAdvisorItem = item;
                                }

                                if (mRequestToDoCount <= 0) {
                                    getTripAdvisorBitmaps();
                                }
                            }
                        }
                    },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    synchronized (lock) {
                                        // A failed fetch still counts down, so the chain goes on
                                        // and that resort simply keeps no item.
                                        mRequestToDoCount--;

                                        if (mRequestToDoCount <= 0) {
                                            getTripAdvisorBitmaps();
                                        }
                                    }

                                }

                            });
                } else {
                    synchronized (lock) {
                        mRequestToDoCount--;
                        if (mRequestToDoCount <= 0) {
                            getTripAdvisorBitmaps();
                        }
                    }
                }

            } else {
                synchronized (lock) {
                    mRequestToDoCount--;
                    if (mRequestToDoCount <= 0) {
                        getTripAdvisorBitmaps();
                    }
                }
            }
        }
    }


    /**
     * Builds a map from resort code to rating bitmap, and sends the list once every image has
     * loaded or failed.
     */
    public void getTripAdvisorBitmaps() {
        ALog.d(TAG, "getTripAdvisorBitmaps");
        final HashMap<String, Bitmap> resortsBitmaps = new HashMap<String, Bitmap>();
        // If we have to load some item's bitmap, load them else send the list
        mTABitmapsToLoad = 0;

        // All loads are counted before any starts. A callback that runs during the start loop,
        // such as one served from Picasso's memory cache, therefore cannot bring the count to zero
        // early.
        for (Resort resort : mResults) {
            if (resort.tripAdvisorItem != null && !TextUtils.isEmpty(resort.tripAdvisorItem.getRating_image_url())) {
                mTABitmapsToLoad++;
            }
        }


        if (mTABitmapsToLoad > 0) {
            // Do resort loop again to load TripAdvisor images
            for (Resort resort : mResults) {
                final String resortCode = resort.code;
                if (resort.tripAdvisorItem != null && !TextUtils.isEmpty(resort.tripAdvisorItem.getRating_image_url())) {
                    Target target = new Target() {
                        @Override
                        public void onPrepareLoad(Drawable arg0) {
                        }

                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
                            sTATargets.remove(this);
                            // Keep TripAdvisor image for the hotel
                            resortsBitmaps.put(resortCode, bitmap);
                            mTABitmapsToLoad--;
                            if (mTABitmapsToLoad <= 0) {
                                sendNearHotelsList(mResults, resortsBitmaps);
                            }
                        }

                        @Override
                        public void onBitmapFailed(Drawable arg0) {
                            sTATargets.remove(this);
                            // A failed image is stored as null and still counts down, so the list
                            // is sent even when every load fails.
                            resortsBitmaps.put(resortCode, null);
                            mTABitmapsToLoad--;
                            if (mTABitmapsToLoad <= 0) {
                                sendNearHotelsList(mResults, resortsBitmaps);
                            }
                        }
                    };
                    // The target is added before loading starts so it stays held for the whole
                    // load, and each callback removes its own target.
                    sTATargets.add(target);
                    Picasso.with(mContext).load(resort.tripAdvisorItem.getRating_image_url()).into(target);
                }
            }
        } else {
            // No resort has a rating image URL, so the list is sent with an empty map.
            sendNearHotelsList(mResults, resortsBitmaps);
        }
    }

    @Override
    public void availabilitySearchContinueWithNetworkError() {
        ALog.e(TAG, "availabilitySearchContinueWithNetworkError");
        // A network failure during the continuation ends the request with NETWORK_ERROR.
        WearRequestManager.execute(new Runnable() {
            @Override
            public void run() {
                deliverError(Error.NETWORK_ERROR);
            }
        });

    }
}
