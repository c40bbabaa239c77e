/*
 * Robolectric tests of the watch's "find near hotels" flow, where the phone locates itself,
 * fetches nearby hotels and answers the watch. Before each test the phone gets fine-location
 * permission, an enabled GPS provider and an empty tracker. phoneAt pushes a location fix through
 * the shadow LocationManager. findNearHotels starts the watch menu, clicks the button, builds
 * NearHotelsActivity from the started intent and waits until its progress layout is hidden, so a
 * test then sees either the hotel list or a message. Hotel detail pages are read with
 * WatchMenuJobsTest's static helpers. Other tests cover location turned off, a denied permission,
 * no network and no hotel nearby.
 */
package com.tallevik.campanile.nearhotels;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.wearable.view.WearableListView;
import android.support.wearable.activity.ConfirmationActivity;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.tallevik.campanile.common.model.NearHotels;
import com.tallevik.campanile.common.responses.WearMessageResponse;
import com.tallevik.campanile.common.utils.ParcelableUtils;
import com.tallevik.campanile.common.utils.GoogleApiClientUtils;

import com.google.android.gms.analytics.Tracker;
import com.tallevik.campanile.R;
import com.tallevik.campanile.hoteldetail.HotelDetailsActivity;
import com.tallevik.campanile.main.MainActivity;
import com.tallevik.campanile.main.WatchMenuJobsTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.utils.Parameters;
import fr.calnevia.campanile.utils.PermissionHelper;
import start.Screen;
import start.WatchStart;
import support.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "Find near hotels" on the watch, answered by the phone, and a hotel's pages. */
public class WatchNearHotelsJobsTest extends AppTestCase {

    /**
     * This is set in phoneLocation, so every test and phoneAt act on a provider that starts
     * enabled.
     */
    private ShadowLocationManager location;

    @Before
    public void phoneLocation() {
        // Tests that need the permission denied revoke it again themselves.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        location = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Tracker.SENT.clear();
    }

    private void phoneAt(double lat, double lng) {
        // The fix is tagged with the GPS provider, which is the one enabled in phoneLocation.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        // The fix carries the current time rather than 0.
        fix.setTime(System.currentTimeMillis());
        location.simulateLocation(fix);
    }

    /** Starts the watch, clicks "find near hotels" and waits for the list or a message. */
    private Activity findNearHotels() throws Exception {
        WatchStart.bindService(app());
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The same wait for the menu as WatchMenuJobsTest.startWatch.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.layout_menu).getVisibility() == View.VISIBLE;
            }
        });
        main.findViewById(R.id.button_find_near_hotels).performClick();
        // The activity is built from the intent the menu click started, so it gets whatever extras
        // the menu passed.
        final Activity near = Robolectric.buildActivity(NearHotelsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The wait ends as soon as progress is hidden, whether the phone sent hotels or an error
        // message.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return near.findViewById(R.id.layout_progress).getVisibility() != View.VISIBLE;
            }
        });
        return near;
    }

    private static String shown(Activity activity) {
        // Collects the texts of the whole window, so list rows and messages are both read.
        return Screen.texts(activity.getWindow().getDecorView());
    }

    @Test
    public void nearHotelsListedAndOpened() throws Exception {
        // The same position is used in every test that expects hotels; the expected rows describe
        // what the server returns for it.
        phoneAt(48.842, 2.345);
        Activity near = findNearHotels();
        WearableListView list = (WearableListView) near.findViewById(R.id.near_hotels_list);
        // A list that has never been measured and laid out has no child rows. 320 by 320 gives it
        // room to bind the rows read below.
        list.measure(0, 0);
        list.layout(0, 0, 320, 320);
        String rows = shown(near);
        // Nearest first, with distance and lowest price; the fully booked PCPNO is left out.
        assertTrue(rows, rows.endsWith("Paris 14 - Montparnasse\n2 km from you\n- From 52€70\n"
                + "Kyriad  Paris 12 - Gare de Lyon\n2 km from you\n- From 74€00\n"));

        // Child 1 is the second row, the Kyriad at Gare de Lyon, which is shown second.
        list.getChildAt(1).performClick();
        Activity pages = Robolectric.buildActivity(HotelDetailsActivity.class, shadowOf(near).getNextStartedActivity()).setup().get();
        assertEquals("Kyriad\nParis 12 - Gare de Lyon\n2 km from you\nFrom 74€00\n", WatchMenuJobsTest.page(pages, 0));
        // Only checks that a rating image was set, not which one.
        assertTrue(((ImageView) pages.findViewById(R.id.near_hotel_ta_rate)).getDrawable() != null);
        assertTrue(WatchMenuJobsTest.page(pages, 1).startsWith("23 Rue de Chalon"));
        assertEquals("48.8443,2.3744", WatchMenuJobsTest.mapTarget(pages));
        assertTrue(WatchMenuJobsTest.page(pages, 2).contains("Pets welcome"));

        WatchMenuJobsTest.navigationApp();
        WatchMenuJobsTest.clickPage(pages, 3);
        // This only checks a prefix. The full intent format is checked in WatchMenuJobsTest.
        assertTrue(shadowOf(pages).getNextStartedActivity().getDataString().startsWith("google.navigation:///?q=48.844"));

        // Open on phone: the watch confirms, the phone opens the hotel's details (on the phone's
        // own thread, so either start may come first).
        WatchMenuJobsTest.clickPage(pages, 4);
        // The map is keyed by class name because the watch's confirmation and the phone's start
        // can come in either order.
        final Map<String, Intent> started = new HashMap<>();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                // Each round drains every intent started so far, so a start caught in an early
                // round is not lost.
                for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; )
                    started.put(next.getComponent().getClassName(), next);
                // Exactly two distinct activities must have started, and the next lines check that
                // they are the confirmation and HomeActivity.
                return started.size() == 2;
            }
        });
        assertTrue(started.keySet().toString(), started.containsKey(ConfirmationActivity.class.getName()));
        Intent phone = started.get(HomeActivity.class.getName());
        // The phone's HomeActivity receives the hotel as a Resort parcel whose code matches the
        // opened hotel.
        assertEquals("KYPGL", ((Resort) phone.getParcelableExtra(Parameters.EXTRA_HOME_ACTIVITY_RESORT)).code);
        // The watch's pages and events reached the phone's analytics.
        assertTrue(settle(new Callable<Boolean>() {
            public Boolean call() {
                String sent = Tracker.SENT.toString();
                return sent.contains("AroundMe_Watch") && sent.contains("Reservation_Watch") && sent.contains("Maps_Watch");
            }
        }));
    }

    private void assertMessage(String message) throws Exception {
        // The message is checked anywhere in the window, and the failure text shows everything
        // that was on screen.
        Activity near = findNearHotels();
        assertTrue(shown(near), shown(near).contains(message));
    }

    @Test
    public void locationServicesOff() throws Exception {
        // Only the provider is switched off; the permission stays granted.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertMessage("Location is off\nTurn on location");
    }

    @Test
    public void locationPermissionAskedOnPhone() throws Exception {
        // Revokes the permission that phoneLocation granted.
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final List<String> sent = new ArrayList<>();
        // The client uses the context bindService returns, so it listens on the watch side like
        // the menu's own client.
        GoogleApiClient watch = new GoogleApiClient.Builder(WatchStart.bindService(app())).addApi(Wearable.API).build();
        watch.blockingConnect();
        Wearable.MessageApi.addListener(watch, new MessageApi.MessageListener() {
            public void onMessageReceived(MessageEvent event) {
                // Each message's payload is unmarshalled into a WearMessageResponse.
                WearMessageResponse response = ParcelableUtils.unmarshall(event.getData(), WearMessageResponse.CREATOR);
                String hotels = "";
                // Hotel codes are appended only for a successful response. A failure adds just the
                // path, e.g. "/tallevik/send_near_hotels" with no codes.
                for (int i = 0; response.isSuccess() && i < ((NearHotels) response.data).hotels.size(); i++)
                    hotels += " " + ((NearHotels) response.data).hotels.get(i).resortCode;
                sent.add(event.getPath() + hotels);
            }
        });
        // The watch shows this message while the phone asks for the permission itself.
        assertMessage("Allow location access");

        // The phone asks through an activity of its own; the user grants it in the platform's dialog.
        final Intent[] ask = new Intent[1];
        // The phone's permission activity may start on another thread, so the next started intent
        // is polled for.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                ask[0] = shadowOf(app()).getNextStartedActivity();
                return ask[0] != null;
            }
        });
        Activity asking = Robolectric.buildActivity(PermissionHelper.RequestActivity.class, ask[0]).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(request.requestedPermissions));
        // The permission is granted and a fix placed before the result is delivered, so the phone
        // can locate itself as soon as it resumes.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        phoneAt(48.842, 2.345);
        // The result is handed to the activity directly, standing for the user's tap in the system
        // dialog.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(asking.isFinishing());
        // After the grant the phone searches again and answers the watch with CAPMO then KYPGL,
        // the two hotels near this position.
        assertTrue(sent.toString(), settle(new Callable<Boolean>() {
            public Boolean call() {
                return sent.contains("/tallevik/send_near_hotels CAPMO KYPGL");
            }
        }));
    }

    @Test
    public void noNetwork() throws Exception {
        phoneAt(48.842, 2.345);
        // With the test server down the phone's request fails, and the watch shows a connection
        // problem instead of a list.
        server.stop();
        assertMessage("Connection problem");
    }

    @Test
    public void noHotelFound() throws Exception {
        // A position far from every hotel the server knows, so the search returns nothing.
        phoneAt(45.0, -30.0);
        assertMessage("No hotel found near you");
    }

    @Test
    public void nearHotelsSearchOpenedOnPhone() throws Exception {
        // Nothing on the watch sends it: the watch's own helper sends the message from a watch client.
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // This fix is on the GPS provider. The network provider switched on above is only enabled.
        phoneAt(48.842, 2.345);
        GoogleApiClient watch = new GoogleApiClient.Builder(WatchStart.bindService(app())).addApi(Wearable.API).build();
        watch.blockingConnect();
        // The message carries no payload; the phone only needs its path to open its near-hotels
        // search.
        GoogleApiClientUtils.sendMessageAsync(watch, "/tallevik/open_near_hotels", null);
        final Intent[] phone = new Intent[1];
        // The phone starts HomeActivity in response, possibly on another thread, so the started
        // intent is polled for.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                phone[0] = shadowOf(app()).getNextStartedActivity();
                return phone[0] != null;
            }
        });
        final Activity home = Robolectric.buildActivity(HomeActivity.class, phone[0]).setup().get();
        // Lets the home screen start its location updates before the fix below arrives.
        Screen.settle(500);
        phoneAt(48.842, 2.345); // the fix the phone's location updates give
        // Waits for the first hotel row, then checks the other nearby hotel is listed too.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return shown(home).contains("Paris 12 - Gare de Lyon");
            }
        });
        assertTrue(shown(home), shown(home).contains("Paris 14 - Montparnasse"));
    }
}
