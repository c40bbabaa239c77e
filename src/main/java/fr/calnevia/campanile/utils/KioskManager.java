package fr.calnevia.campanile.utils;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.model.Reservation;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages all calls to the Kiosk API.
 */

public class KioskManager {
    // Preferences keys
    private static final String PREF_DEVICE_ID = "kioskDeviceID";
    private static final String PREF_TOKEN = "kioskToken";

    // Singleton instance
    private static KioskManager sInstance;
    private Context mContext;

    private static final String URL =
            "https://api.loungeup.com/v2/apps/tallevik/list?" +
                    "auth=YOUR_API_AUTH";

    private KioskManager(Context context) {
        mContext = context;
    }

    /**
     * The first context passed is kept, and later calls ignore their argument.
     */
    public static KioskManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new KioskManager(context);
        }
        return sInstance;
    }

    /**
     * Get a token for the device. This registers the device on the API server
     * and retrieves a token for the device, unless it is already registered.
     */
    public void registerToken(final DeviceRegisteredListener listener) {
        // The URL is built for this log line even when the device is already registered, so
        // display metrics are read on every call.
        ALog.d(getClass(), "registerToken : " + buildRegistrationURL());

        // The request is skipped when both ID and token are stored, and the listener then gets
        // true without a network call.
        if (isRegistered() == false) {
            // The Handler runs on the thread that created it. A what of 0 is ignored, 2 carries
            // the response, and any other value reports failure.
            HttpConnection conn = new HttpConnection(new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // 2: request succeeded, 0: request started
                    if (msg.what == 2) {
                        String response = (String) msg.obj;

                        try {
                            JSONObject json = new JSONObject(response);
                            // Both fields are read before any write, so a response missing either
                            // one stores nothing.
                            String id = json.getString("id");
                            String secret = json.getString("secret");

                            ALog.d(KioskManager.class, "Device id : " + id);

                            LouvreSharedPreferences.setStringPreference(mContext, PREF_DEVICE_ID, id);
                            LouvreSharedPreferences.setStringPreference(mContext, PREF_TOKEN, secret);
                            if (listener != null) {
                                listener.onDeviceRegistered(true);
                            }
                        } catch (JSONException e) {
                            ALog.e(KioskManager.class, "Kiosk token registration failed");

                            if (listener != null) {
                                listener.onDeviceRegistered(false);
                            }
                        }

                    } else if (msg.what != 0) {
                        ALog.e(KioskManager.class, "Kiosk token registration failed : " + msg.what);

                        if (listener != null) {
                            listener.onDeviceRegistered(false);
                        }
                    }
                }
            });

            conn.get(buildRegistrationURL());

        } else if (listener != null) {
            listener.onDeviceRegistered(true);
        }
    }

    public void registerToken() {
        registerToken(null);
    }

    /**
     * Check that the device is registered.
     *
     * @return Returns true if the device already has a token, else false.
     */
    public boolean isRegistered() {
        String deviceId = LouvreSharedPreferences.getStringPreference(mContext,
                PREF_DEVICE_ID, null);
        String token = LouvreSharedPreferences.getStringPreference(mContext,
                PREF_TOKEN, null);

        // An empty stored string counts as unregistered, the same as a missing one.
        return (TextUtils.isEmpty(deviceId) == false)
                && (TextUtils.isEmpty(token) == false);
    }

    /**
     * Get a site ID for the given resort code. Every hotel has a site ID
     * necessary to call the Kiosk. This method retrieves that site ID from the
     * API server and stores it.
     */
    public void getReservationSiteId(final String resortCode) {
        getReservationSiteId(resortCode, null);
    }

    public void getReservationSiteId(final String resortCode, final SiteIDRetrievedListener listener) {
        ALog.d(getClass(), "getReservationSiteId : " + resortCode);

        // Only a non-empty resort code with no positive stored site ID triggers a request.
        // Otherwise the listener gets the stored value, or 0 when none is stored.
        if (TextUtils.isEmpty(resortCode) == false && LouvreSharedPreferences.getIntPreference(mContext, resortCode, 0) <= 0) {
            HttpConnection conn = new HttpConnection(new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // 2: request succeeded, 0: request started
                    if (msg.what == 2) {
                        String response = (String) msg.obj;

                        try {
                            JSONObject json = new JSONObject(response);

                            // A missing "error" or "list" field throws JSONException, and the
                            // listener gets 0.
                            if (json.getBoolean("error") == false) {
                                JSONArray array = json.getJSONArray("list");

                                int id = 0;
                                // An empty list stores nothing and reports 0, so the next call for
                                // this code requests again.
                                if (array != null && array.length() > 0) {
                                    // Only the first entry's ID is kept.
                                    id = array.getJSONObject(0).getInt("id");

                                    ALog.d(KioskManager.class, "Resort Code : " + resortCode + " Site ID : " + id);

                                    LouvreSharedPreferences.setIntPreference(mContext, resortCode, id);
                                }

                                if (listener != null) {
                                    listener.onSiteIDRetrieved(id);
                                }

                            } else {
                                ALog.e(KioskManager.class, "No site ID for this resort Code : " + resortCode);

                                if (listener != null) {
                                    listener.onSiteIDRetrieved(0);
                                }
                            }
                        } catch (JSONException e) {
                            ALog.e(KioskManager.class, "Kiosk site ID get failed");

                            if (listener != null) {
                                listener.onSiteIDRetrieved(0);
                            }
                        }

                    } else if (msg.what != 0) {
                        ALog.e(KioskManager.class, "Kiosk Site ID get failed : " + msg.what);

                        if (listener != null) {
                            listener.onSiteIDRetrieved(0);
                        }
                    }
                }
            });

            conn.get(mContext.getString(R.string.server_url) + mContext.getString(R.string.kiosk_get_site_id, resortCode));

        } else if (listener != null) {
            listener.onSiteIDRetrieved(LouvreSharedPreferences.getIntPreference(mContext, resortCode, 0));
        }
    }

    /**
     * Builds the URL needed to call the API and register the device.
     *
     * @return Returns the URL as a String.
     */
    private String buildRegistrationURL() {
        // Only spaces are percent-encoded, and the rest of the model name goes into the URL as it
        // is.
        String model = Build.MODEL.replace(" ", "%20");
        int api = Build.VERSION.SDK_INT;
        String lang = Locale.getDefault().getLanguage();

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        String url = mContext.getString(R.string.server_url) + mContext.getString(R.string.kiosk_registration_url, model,
                api, lang, height, width);

        return url;
    }

    /**
     * Builds the URL to call the Kiosk API.
     *
     * @return Returns the URL as a string.
     */
    public String getKioskURL() {

        // This may be -1 or 0, and either value still goes into the URL and the hash.
        int siteID = getAvailableSiteID();
        String tag = Locale.getDefault().getLanguage();
        String deviceID = LouvreSharedPreferences.getStringPreference(mContext, PREF_DEVICE_ID, null);
        // The time is in whole seconds, so 1700000000999 ms becomes 1700000000. The same value
        // goes into both the URL and the hash, so the two must stay equal.
        long time = System.currentTimeMillis() / 1000;
        String token = hashToken(deviceID, time, siteID);
        String deviceType = "smartphone";

        if (mContext.getResources().getBoolean(R.bool.isTablet))
            deviceType = "tablet";

        String url = mContext.getString(R.string.server_url) + mContext.getString(R.string.kiosk_url, siteID, deviceType,
                tag, deviceID, time, token);

        ALog.d(getClass(), url);

        return url;
    }

    /**
     * Generates a hashed token that is appended to the URL.
     *
     * @param deviceID The device ID that we get when registering the device.
     * @param time     Current time in seconds.
     * @param siteID   The site ID of the hotel.
     * @return Returns the SHA-1 hash of the concatenation of siteID, deviceID,
     * retrievedToken and time.
     */
    private String hashToken(String deviceID, long time, int siteID) {
        String retrievedToken = LouvreSharedPreferences.getStringPreference(
                mContext, PREF_TOKEN, null);
        // The order is site ID, device ID, stored token, then time. Site 42, device "abc", token
        // "xyz" and time 1700000000 give "42abcxyz1700000000". A null ID or token is appended as
        // the text "null".
        String str = siteID + deviceID + retrievedToken + time;

        HashCode hash = Hashing.sha1().hashString(str, Charset.defaultCharset());

        // This is lowercase hex, 40 characters long for SHA-1.
        return hash.toString();
    }

    /**
     * Retrieves the stored site ID of the reservation available for the kiosk.
     *
     * @return Returns the site ID of the available reservation, -1 if there is
     * none.
     */
    public int getAvailableSiteID() {
        PersistedResorts resorts = PersistedResorts.getCurrent(mContext);
        Reservation res = resorts.getKioskAvailableReservation(mContext);
        // -1 means there is no kiosk reservation. 0 means the reservation's site ID has not been
        // stored yet.
        int siteID = -1;

        if (res != null && TextUtils.isEmpty(res.resortCode) == false) {
            siteID = LouvreSharedPreferences.getIntPreference(mContext,
                    res.resortCode, 0);
        }

        return siteID;
    }

    public void getAsyncAvailableSiteID(SiteIDRetrievedListener listener) {
        PersistedResorts resorts = PersistedResorts.getCurrent(mContext);
        Reservation res = resorts.getKioskAvailableReservation(mContext);

        getReservationSiteId(res.resortCode, listener);
    }

    /**
     * Retrieves all the site IDs of the current reservations.
     */
    public void getAllReservationsSiteIds() {
        ArrayList<String> resortCodes = new ArrayList<String>();
        PersistedResorts resorts = PersistedResorts.getCurrent(mContext);

        for (Reservation res : resorts.reservations) {
            // This skips codes that have any stored value and codes already requested in this
            // pass, so each code is fetched at most once per call.
            if (!(LouvreSharedPreferences.hasPreference(mContext, res.resortCode))
                    && !resortCodes.contains(res.resortCode)) {
                resortCodes.add(res.resortCode);
                // No listener is passed, so results reach only the preferences.
                getReservationSiteId(res.resortCode);
            }
        }
    }

    /**
     * Receives the site ID, or 0 when the lookup failed or found none.
     */
    public interface SiteIDRetrievedListener {
        public void onSiteIDRetrieved(int siteID);
    }

    /**
     * Receives true when an ID and token are stored, whether now or earlier.
     */
    public interface DeviceRegisteredListener {
        public void onDeviceRegistered(boolean registered);
    }
}
