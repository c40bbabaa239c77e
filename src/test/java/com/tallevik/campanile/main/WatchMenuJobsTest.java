/*
 * Robolectric tests of the watch's main menu and the reservation pages it opens, with the phone
 * side running in the same process. startWatch binds the watch's service through WatchStart, sets
 * up MainActivity and hands settle a check that the menu layout is visible. Each test then
 * prepares phone-side state in PersistedResorts, or removes the phone, and reads the reservation
 * button. Reservations and Tracker.SENT are static state shared across tests, so both are cleared
 * before each one. The static page, clickPage, mapTarget and navigationApp helpers are also used
 * by the near-hotels tests.
 */
package com.tallevik.campanile.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.wearable.view.GridViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.tallevik.campanile.R;
import com.tallevik.campanile.reservation.ReservationActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.services.WearableListenerService;
import fr.calnevia.campanile.utils.PersistedResorts;
import fr.calnevia.campanile.webservices.GetReservations;
import fr.calnevia.campanile.webservices.GetReservationsForAccount;
import start.Screen;
import start.WatchStart;
import support.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The watch's menu asks the phone for the next reservation; its pages; analytics to the phone. */
public class WatchMenuJobsTest extends AppTestCase {

    @Before
    public void noBookingOnPhone() {
        // Tests that need a booking add one themselves. The menu button therefore starts from "No
        // reservation" unless a test books something.
        PersistedResorts.getCurrent(app()).reservations.clear();
        // Tracker.SENT outlives each test, so without this a hit from an earlier test could
        // satisfy trackerGot.
        Tracker.SENT.clear();
    }

    /** The watch as its user starts it: its service bound, MainActivity shown until the menu appears. */
    static MainActivity startWatch() throws Exception {
        // The service is bound before the activity is set up, in the same order findNearHotels and
        // noAnswerTimesOut use.
        WatchStart.bindService(app());
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // settle's result is not asserted here, so a menu that never shows only surfaces through
        // the caller's own assertions.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return activity.findViewById(R.id.layout_menu).getVisibility() == View.VISIBLE;
            }
        });
        return activity;
    }

    static Button reservationButton(Activity activity) {
        return (Button) activity.findViewById(R.id.button_my_reservation);
    }

    /** Swipes the hotel pages to this one and gives its texts. */
    public static String page(Activity pages, int column) throws Exception {
        GridViewPager pager = (GridViewPager) pages.findViewById(R.id.reservation_pager);
        // Row 0 and the given column. Screen.settle then runs before the texts are read, so the
        // pager can move to that page.
        pager.setCurrentItem(0, column);
        Screen.settle(300);
        // This takes the pager's child at the column index, so it relies on the children being
        // ordered one per column.
        return Screen.texts(pager.getChildAt(column));
    }

    /** Clicks the button of this hotel page. */
    public static void clickPage(Activity pages, int column) {
        // The loop goes down through first children until it meets a Button. A leaf that is not a
        // Button fails the ViewGroup cast.
        View view = ((ViewGroup) pages.findViewById(R.id.reservation_pager)).getChildAt(column);
        while (!(view instanceof Button)) view = ((ViewGroup) view).getChildAt(0);
        view.performClick();
    }

    /** Where the hotel page's map is centred. */
    public static String mapTarget(Activity pages) {
        // Locale.US keeps the decimal point a dot whatever the default locale is. "%.4f" rounds
        // each coordinate, e.g. a latitude of 48.84432 becomes "48.8443".
        MapView map = (MapView) ((MapFragment) pages.getFragmentManager().findFragmentById(R.id.reservation_map)).getView();
        return String.format(Locale.US, "%.4f,%.4f", map.getMap().getCameraPosition().target.latitude,
                map.getMap().getCameraPosition().target.longitude);
    }

    /** A navigation app that takes the hotel's position. */
    public static void navigationApp() throws Exception {
        // The package and class are test names only; the package manager just needs some activity
        // that can take the intent.
        ComponentName navigate = new ComponentName("maps.app", "maps.app.Navigate");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("google.navigation");
        // addActivityIfNotPresent leaves an existing entry alone, so calling this helper twice in
        // one test is harmless.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(navigate);
        // The filter matches ACTION_VIEW with the default category and the google.navigation
        // scheme, so the navigate button's intent resolves to an activity.
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(navigate, filter);
    }

    static boolean trackerGot(String value) {
        // The list is read under its own lock because hits can be added from other threads while
        // settle is checking. The match is a substring of the whole list's text.
        synchronized (Tracker.SENT) {
            return Tracker.SENT.toString().contains(value);
        }
    }

    @Test
    public void noReservationOnPhone() throws Exception {
        // Nothing was booked, so the phone has no reservation to send.
        MainActivity activity = startWatch();
        assertEquals("No reservation", reservationButton(activity).getText().toString());
        assertFalse(reservationButton(activity).isEnabled());
        // Finding near hotels does not depend on a reservation and stays available.
        assertTrue(activity.findViewById(R.id.button_find_near_hotels).isEnabled());
    }

    @Test
    public void signedInPhoneFetchesTheAccountBooking() throws Exception {
        // The booking is made for tomorrow, and the account signed in next is expected to own it.
        WatchStart.bookAtStandIn(app(), "Paris", "KYPGL", LocalDate.now().plusDays(1), true);
        ((CampanileApplication) app()).singIn("jean.dupont@example.com", "Secret123", "Jean", "Dupont", "0611223344", 0);
        // The first ask waits for the account's bookings, and is answered once.
        MainActivity activity = startWatch();
        assertTrue(reservationButton(activity).isEnabled());
        // Collects only send_reservation messages that arrive after this listener is added, which
        // is after the first answer has already reached the menu.
        final List<MessageEvent> answers = new ArrayList<>();
        GoogleApiClient watch = new GoogleApiClient.Builder(activity).addApi(Wearable.API).build();
        watch.blockingConnect();
        Wearable.MessageApi.addListener(watch, new MessageApi.MessageListener() {
            public void onMessageReceived(MessageEvent event) {
                if (event.getPath().equals("/tallevik/send_reservation")) answers.add(event);
            }
        });
        // Runs the account refresh again by hand. The test then checks that this refresh does not
        // push a second reservation to the watch.
        new GetReservationsForAccount().runNow(null, app(), false, false);
        // A refresh step of 0 is taken as the refresh having finished. Screen.settle then gives
        // any late message a chance to arrive before the count is checked.
        assertTrue(settle(new Callable<Boolean>() {
            public Boolean call() {
                return PersistedResorts.getCurrent(app()).reservationsRefreshStep == 0;
            }
        }));
        Screen.settle(300);
        assertEquals(0, answers.size());
    }

    @Test
    public void reservationOnPhoneOpensItsPages() throws Exception {
        // A booking at KYPGL from tomorrow, 2 nights, made at the stand-in and imported by the phone.
        String number = WatchStart.bookAtStandIn(app(), "Paris", "KYPGL", LocalDate.now().plusDays(1), false);
        // The phone imports the booking by last name and booking number, as a guest without an
        // account would.
        GetReservations.runAndAdd("DUPONT", number, app(), false);
        // Waits for both the next reservation and the KYPGL resort record, since the pages show
        // the resort's address and map.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return PersistedResorts.getCurrent(app()).getNextReservation() != null
                        && PersistedResorts.getCurrent(app()).getResortWithCode("KYPGL") != null;
            }
        });

        MainActivity activity = startWatch();
        assertTrue(reservationButton(activity).isEnabled());
        reservationButton(activity).performClick();
        // The activity is built from the intent the click started, so it receives the same extras
        // the real start would.
        Activity pages = Robolectric.buildActivity(ReservationActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        String infos = page(pages, 0);
        // Page 0 holds the booking summary. The check for 2 nights matches bookAtStandIn's stay.
        assertTrue(infos, infos.contains("Paris 12 - Gare de Lyon\nBooking no. " + number + "\nFrom ")
                && infos.contains("\n2 nights\n2 adults\n0 children\n1 breakfast"));
        assertTrue(page(pages, 1).startsWith("23 Rue de Chalon"));
        // The map is centred on the resort's position, rounded to four decimals by mapTarget.
        assertEquals("48.8443,2.3744", mapTarget(pages));
        assertTrue(page(pages, 2).contains("Pets welcome"));

        // The navigation activity must be registered before the click, or the view intent finds no
        // activity to start.
        navigationApp();
        clickPage(pages, 3);
        // The regex allows extra digits after the truncated coordinates. mode=w is expected at the
        // end.
        assertTrue(shadowOf(pages).getNextStartedActivity().getDataString().matches("google.navigation:///\\?q=48.844.*,2.37.*&mode=w"));
        // Both the navigate event and the watch's reservation screen have to reach the phone's
        // tracker.
        assertTrue(settle(new Callable<Boolean>() {
            public Boolean call() {
                return trackerGot("Navigate") && trackerGot("Reservation_Watch");
            }
        }));
    }

    @Test
    public void phoneUnreachable() throws Exception {
        // With no paired node the watch cannot ask. The menu still appears and falls back to "No
        // reservation".
        NodeApi.unpair(app());
        MainActivity activity = startWatch();
        assertEquals("No reservation", reservationButton(activity).getText().toString());
    }

    @Test
    public void noAnswerTimesOut() throws Exception {
        // The phone has no listener service: nothing answers.
        shadowOf(app().getPackageManager()).removeService(new ComponentName(app(), WearableListenerService.class));
        WatchStart.bindService(app());
        // startWatch is not used here, because its wait for the menu would not finish while no
        // answer comes.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // After 19 seconds of looper time the menu is still hidden while the watch keeps waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_menu).getVisibility());
        // At 21 seconds in total the menu shows the fallback, so the timeout lies between 19 and
        // 21 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("No reservation", reservationButton(activity).getText().toString());
    }
}
