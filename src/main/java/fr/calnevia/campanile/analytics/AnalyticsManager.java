/*
 * Static helpers that report screens and events to Google Analytics through a Tracker, and report
 * events to Tune and to Facebook app events. init must run before any method that uses sTracker,
 * or those calls dereference null. A shared search type, set through setCurrentSearchType, chooses
 * a prefix for the "Book" variants. Types 1 and 4 add "FavHotels_", 5 adds "LastViewed_", 6 adds
 * "LastSearches_", and any other value adds nothing. The Tune and Facebook methods use neither the
 * tracker nor the search type.
 */
package fr.calnevia.campanile.analytics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.tune.Tune;
import com.tune.TuneEvent;
import com.tune.TuneEventItem;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.utils.ALog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;

public class AnalyticsManager {
    private static Tracker sTracker;
    /**
     * One value shared by all callers. init resets it to 0, and it then applies to every later
     * Book call until setCurrentSearchType changes it.
     */
    private static int sSearchType;

    public static void init(CampanileApplication application) {
        sTracker = application.getDefaultTracker();
        sSearchType = 0;
    }

    public static void sendPage(String name) {
        ALog.d(AnalyticsManager.class, "Analytics PAGE => " + name);
        // The screen name is set on the tracker and then a screen view is sent, so the hit is
        // recorded under this name.
        sTracker.setScreenName(name);
        sTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void sendBookPage(String name) {
        // prefix depends on where the search came from
        switch (sSearchType) {
            case 1:
            case 4:
                // Example: search type 4 and name N send the screen "FavHotels_N".
                sendPage("FavHotels_" + name);
                break;
            case 5:
                sendPage("LastViewed_" + name);
                break;
            case 6:
                sendPage("LastSearches_" + name);
                break;
            default:
                sendPage(name);
                break;
        }
    }

    public static void sendAction(String category, String action) {
        ALog.d(AnalyticsManager.class, "Analytics ACTION => " + category + "." + action);
        sTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }

    public static void sendActionWithParameters(String category, String action, String params) {
        // Example: action "sort" with params "price" sends the action "sort_price".
        sendAction(category, action + "_" + params);
    }

    public static void sendActionWithHotelID(String category, String action, String hotelID) {
        // The hotel ID goes first. Hotel "H1" with action "call" sends "H1.call".
        sendAction(category, hotelID + "." + action);
    }

    public static void sendBookActionWithHotelID(String category, String action, String hotelID) {
        switch (sSearchType) {
            case 1:
            case 4:
                // Here the prefix goes on the category, not the action, unlike sendBookPage where
                // it prefixes the screen name.
                sendActionWithHotelID("FavHotels_" + category, action, hotelID);
                break;
            case 5:
                sendActionWithHotelID("LastViewed_" + category, action, hotelID);
                break;
            case 6:
                sendActionWithHotelID("LastSearches_" + category, action, hotelID);
                break;
            default:
                sendActionWithHotelID(category, action, hotelID);
                break;
        }
    }

    public static void sendActionWithHotelIDAndParam(String category, String action, String hotelID, String param) {
        // Example: hotel "H1", action "share" and param "mail" send "H1.share_mail".
        sendAction(category, hotelID + "." + action + "_" + param);
    }

    public static void sendBookActionWithHotelIDAndParam(String category, String action, String hotelID, String param) {
        switch (sSearchType) {
            case 1:
            case 4:
                sendActionWithHotelIDAndParam("FavHotels_" + category, action, hotelID, param);
                break;
            case 5:
                sendActionWithHotelIDAndParam("LastViewed_" + category, action, hotelID, param);
                break;
            case 6:
                sendActionWithHotelIDAndParam("LastSearches_" + category, action, hotelID, param);
                break;
            default:
                sendActionWithHotelIDAndParam(category, action, hotelID, param);
                break;
        }
    }

    /**
     * The value persists, so it must be set before the Book calls it should affect.
     */
    public static void setCurrentSearchType(int searchType) {
        sSearchType = searchType;
    }

    public static void sendTuneCustomEvent(String eventName)   {
        TuneEvent tuneEvent = new TuneEvent(eventName);
        Tune.getInstance().measureEvent(tuneEvent);
    }

    public static void sendTuneCustomEvent(String eventName, String eventAttribute1)   {
        TuneEvent tuneEvent = new TuneEvent(eventName).withAttribute1(eventAttribute1);
        Tune.getInstance().measureEvent(tuneEvent);
    }

    public static void sendTuneCustomEvent(String eventName, String eventAttribute1, String eventAttribute2)   {
        TuneEvent tuneEvent = new TuneEvent(eventName).withAttribute1(eventAttribute1).withAttribute2(eventAttribute2);
        Tune.getInstance().measureEvent(tuneEvent);
    }

    public static void sendTuneSearchEvent(String place)   {
        sendTuneCustomEvent("search", place);
    }

    public static void sendTuneBookingEvent(String hotelID, float price, String currencyCode, int numberNight, float averagePricePerNight)   {
        // Nights are the quantity, the stay total is the revenue, and the nightly average is the
        // unit price. The same total is also set as the event's revenue below.
        TuneEventItem item = new TuneEventItem(hotelID)
                .withQuantity(numberNight)
                .withRevenue(price)
                .withUnitPrice(averagePricePerNight);
        // The purchase carries exactly one item, the booked hotel.
        ArrayList<TuneEventItem> itemList = new ArrayList<>(1);
        itemList.add(item);

        TuneEvent tuneEvent = new TuneEvent("purchase")
                .withRevenue(price)
                .withCurrencyCode(currencyCode)
                .withEventItems(itemList);

        Tune.getInstance().measureEvent(tuneEvent);
    }

    public static void sendTuneLoginEvent()   {
        sendTuneCustomEvent("login");
    }


    public static void sendFacebookBookingEvent(Context context,  String hotelID, float price, String currencyCode, int numberNight)   {
        Bundle params = new Bundle();
        params.putString("fb_content_id", hotelID);
        params.putString("fb_content_type", "product");
        // The number of nights is reported as the item count.
        params.putInt("fb_num_items", numberNight);
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        // new BigDecimal(float) keeps the float's exact binary value, so 0.1f becomes
        // 0.100000001490116119384765625. Currency.getInstance throws on a code it does not
        // recognise.
        logger.logPurchase(new BigDecimal(price), Currency.getInstance(currencyCode), params);
    }

    public static void sendFacebookSearchEvent(Context context, String place)   {
        Bundle params = new Bundle();
        params.putString("fb_search_string", place);
        params.putString("fb_content_type", "product");
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent("fb_mobile_search", params);
    }

    public static void sendFacebookAddToCartEvent(Context context, String hotelID, float price, String currencyCode)   {
        Bundle params = new Bundle();
        params.putString("fb_content_id", hotelID);
        params.putString("fb_currency", currencyCode);
        params.putString("fb_content_type", "product");
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        // The price is passed as the event's value to sum, with the currency given in the
        // parameters.
        logger.logEvent("fb_mobile_add_to_cart", price, params);
    }

    public static void sendFacebookCallEvent(Context context, String hotelID, String callType)   {
        Bundle params = new Bundle();
        params.putString("hotelID", hotelID);
        params.putString("callType", callType);
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        // A custom event with its own parameter keys, unlike the standard fb_ names used
        // elsewhere.
        logger.logEvent("call", params);
    }

    public static void sendFacebookFavoriteEvent(Context context, String hotelID)   {
        Bundle params = new Bundle();
        params.putString("fb_content_id", hotelID);
        params.putString("fb_content_type", "product");
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        logger.logEvent("fb_mobile_add_to_wishlist", params);
    }

    public static void sendFacebookInitiatedCheckoutEvent(Context context, String hotelID, float price, String currencyCode, int items)   {
        Bundle params = new Bundle();
        params.putString("fb_content_type", "product");
        params.putString("fb_content_id", hotelID);
        params.putString("fb_currency", currencyCode);
        params.putInt("fb_num_items", items);
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        // The price is the value to sum, and items is sent as the item count.
        logger.logEvent("fb_mobile_initiated_checkout", price, params);
    }

    public static void sendFacebookViewedContentEvent(Context context, String hotelID, String currencyCode)   {
        Bundle params = new Bundle();
        params.putString("fb_content_id", hotelID);
        params.putString("fb_content_type", "product");
        params.putString("fb_currency", currencyCode);
        AppEventsLogger logger = AppEventsLogger.newLogger(context);
        // Sent without a value to sum; only the hotel, content type and currency go with it.
        logger.logEvent("fb_mobile_content_view", params);
    }
}
