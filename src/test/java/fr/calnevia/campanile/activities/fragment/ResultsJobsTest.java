/*
 * Tests the search results and the home screen's other lists against the fixture data. search
 * fills SearchCriteria directly instead of using the calendar, then waits for the first result's
 * availability. Most tests start from it and then switch between list and map, open banners, or go
 * back to the search form. storeBooking writes reservations and hotel infos straight into
 * PersistedResorts, so the home screen's stay cards can be tested without a booking flow; the test
 * that uses it clears them afterwards. shown and day are the shared wait and date helpers.
 */
package fr.calnevia.campanile.activities.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.model.Reservation;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.PersistedResorts;
import host.NearestCityGeocoder;
import start.Screen;
import support.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Search results (list, map, more, area), banners, stays, recent hotels, history. */
public class ResultsJobsTest extends AppTestCase {

    /** Opens the app, leaves the "New application" dialog and searches the city from tomorrow for that many nights. */
    static HomeActivity search(String city, int nights) throws Exception {
        // setup() takes the activity through create to resume; the startup dialog it shows is
        // closed with its negative button so the home views get the clicks.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The home's banners are in before the search (the results set up their banner only from those already in).
        final View banners = home.findViewById(R.id.sshf_banner_pager);
        assertTrue(settle(new Callable<Boolean>() {
            public Boolean call() { return banners.getVisibility() == View.VISIBLE; }
        }));
        // The dates go into the shared criteria without the calendar: nights 2 gives arrival
        // day(1) and departure day(3), each at midnight.
        SearchCriteria criteria = SearchCriteria.getCurrent(home);
        criteria.arrival = day(1);
        criteria.departure = day(1 + nights);
        criteria.nights = nights;
        ((EditText) home.findViewById(R.id.sshf_location_edt)).setText(city);
        home.findViewById(R.id.sshf_search_ll).performClick();
        // The wait ends once there is more than one row and the first hotel's availability is
        // known; the list is null until the results fragment is attached.
        settle(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) home.findViewById(R.id.ssrf_result_lv);
                return list != null && list.getCount() > 1 && ((Resort) list.getItemAtPosition(0)).availablilityKnown;
            }
        });
        return home;
    }

    @Test
    public void browseResultsAsListAndMap() throws Exception {
        final HomeActivity home = search("Paris", 2);
        final ListView list = (ListView) home.findViewById(R.id.ssrf_result_lv);
        // Review counts show only after the ratings arrive, so the text checks wait for them.
        assertTrue(settle(new Callable<Boolean>() {
            public Boolean call() { return Screen.texts(list).contains("2 reviews"); }
        }));
        String texts = Screen.texts(list);
        assertTrue(texts.contains("Kyriad Paris 12 - Gare de Lyon\n2 km from the centre\nTripAdvisor\n2 reviews\nfrom\n148€00"));
        assertTrue(texts.contains("Campanile Paris 14 - Montparnasse\n3 km from the centre\nTripAdvisor\n3 reviews\nfrom\n105€40"));
        assertTrue(texts.contains("Premiere Classe Paris Nord - Porte de la Chapelle\n5 km from the centre\nPrice unavailable"));

        // The toggle switches the results to the map, with one marker view per hotel, three for
        // this search.
        home.getMapListButton().performClick();
        MapView map = (MapView) home.findViewById(R.id.ssrf_map_view);
        assertTrue(map.isShown());
        assertEquals(3, map.getChildCount());
        for (int i = 0; i < map.getChildCount(); i++) {
            // Marker views are matched by the ending of their marker's title; clicking the match
            // opens its balloon.
            if (((Marker) map.getChildAt(i).getTag()).getTitle().endsWith("Montparnasse")) map.getChildAt(i).performClick();
        }
        ViewGroup balloon = (ViewGroup) home.findViewById(R.id.ssrf_balloon_layout);
        // The balloon writes the price as 105.40 EUR, the same amount the list writes as 105€40.
        assertTrue(Screen.texts(balloon).contains("Campanile Paris 14 - Montparnasse\nFrom 105.40 EUR"));
        // Tapping the balloon opens that hotel's detail page.
        balloon.performClick();
        assertTrue(shown(home, R.id.srd_resort_name));
        assertEquals("Campanile Paris 14 - Montparnasse", ((TextView) home.findViewById(R.id.srd_resort_name)).getText().toString());
    }

    @Test
    public void loadMoreHotels() throws Exception {
        final HomeActivity home = search("France", 1);
        final ListView list = (ListView) home.findViewById(R.id.ssrf_result_lv);
        assertEquals(6, list.getCount());
        assertTrue(list.findViewById(R.id.tv_more_hotels).isShown());
        list.findViewById(R.id.tv_more_hotels).performClick();
        // After the link is clicked, eight rows are awaited, and position 6, the seventh, must
        // have its availability known.
        assertTrue(settle(new Callable<Boolean>() {
            public Boolean call() { return list.getCount() == 7 + 1 && ((Resort) list.getItemAtPosition(6)).availablilityKnown; }
        }));
        String texts = Screen.texts(list);
        assertTrue(texts.contains("Kyriad Nantes Centre - Gare\n307 km from the centre\nfrom\n65€00"));
        assertTrue(texts.contains("Golden Tulip Nice Promenade\n500 km from the centre") && texts.contains("80€75"));
        // Once the extra hotels are in, the more-hotels link is hidden.
        assertFalse(list.findViewById(R.id.tv_more_hotels).isShown());
    }

    @Test
    public void bannersOnResultsAndFavourites() throws Exception {
        // The Nice search brings a promotional banner into the results.
        final HomeActivity home = search("Nice", 1);
        final View promo = home.findViewById(R.id.spb_banner_img);
        assertTrue(settle(new Callable<Boolean>() {
            public Boolean call() { return promo.isShown(); }
        }));
        // Its click opens an in-app web view; the last URL it loaded must be the server URL
        // resource plus a path.
        promo.performClick();
        assertTrue(settle(new Callable<Boolean>() {
            public Boolean call() { return home.findViewById(R.id.swvf_web_view) != null; }
        }));
        assertEquals(app().getString(R.string.server_url) + "passforyou", shadowOf((WebView) home.findViewById(R.id.swvf_web_view)).getLastLoadedUrl());

        // The favourites screen has its own banner pager, and its first page starts an ACTION_VIEW
        // Intent for the terms path.
        home.findViewById(R.id.myFavouritesHotelsItem).performClick();
        assertTrue(settle(new Callable<Boolean>() {
            public Boolean call() { return home.findViewById(R.id.sfhf_banner_pager) != null && home.findViewById(R.id.sfhf_banner_pager).isShown(); }
        }));
        ViewPager pager = (ViewPager) home.findViewById(R.id.sfhf_banner_pager);
        pager.getChildAt(0).performClick();
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(app().getString(R.string.server_url) + "terms", link.getDataString());
    }

    /**
     * Midnight of the day fromToday days from now; Calendar is lenient by default, so an
     * overflowing day of month rolls on: on 31 January, day(1) gives 1 February.
     */
    static Date day(int fromToday) {
        Calendar day = Calendar.getInstance();
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH) + fromToday, 0, 0, 0);
        return day.getTime();
    }

    /** A booking as GetReservations stores it: the reservation and its hotel's infos. */
    static void storeBooking(String no, String code, String name, String brand, double lat, double lng, int inDays, int nights) {
        PersistedResorts saved = PersistedResorts.getCurrent(app());
        // Hotel infos are added only when the code is not stored yet, so data already saved for it
        // is left as it is.
        if (saved.getResortWithCode(code) == null) {
            Resort resort = new Resort();
            resort.receptionTimeStamp = new Date();
            resort.code = code;
            resort.name = name;
            resort.brand = brand;
            resort.latitude = (float) lat;
            resort.longitude = (float) lng;
            saved.updateOrAddResortInfos(resort);
        }
        Reservation reservation = new Reservation();
        reservation.confirmationNo = no;
        reservation.lastName = "Martin";
        reservation.resortCode = code;
        // A negative inDays puts the arrival in the past, making a stay that is under way.
        reservation.arrival = day(inDays);
        reservation.nights = nights;
        saved.reservations.add(reservation);
        // Saved so that a HomeActivity built afterwards reads the bookings.
        saved.save(app());
    }

    /** The temperature line shows (empty) from the start; the forecast's reply fills it. */
    private static boolean forecastIn(ViewGroup stay) {
        TextView temperature = (TextView) stay.findViewById(R.id.lbwf_temperature);
        return temperature.isShown() && temperature.length() > 0;
    }

    @Test
    public void currentAndUpcomingStaysWithForecast() throws Exception {
        PersistedResorts saved = PersistedResorts.getCurrent(app());
        // Reservations left by earlier tests are cleared so only these two bookings show.
        saved.reservations.clear();
        // Arrived yesterday for three nights, so this stay ends on day(2) and is the current one;
        // the second starts in three days and is the upcoming one.
        storeBooking("40000001", "CAPMO", "Paris 14 - Montparnasse", "CA", 48.8412, 2.321, -1, 3);
        storeBooking("40000002", "KYNAN", "Nantes Centre - Gare", "KY", 47.217, -1.543, 3, 2);
        try {
            final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            final ViewGroup current = (ViewGroup) home.findViewById(R.id.current_reservation_ll);
            final ViewGroup upcoming = (ViewGroup) home.findViewById(R.id.sshf_upcoming_ll);
            // Both cards wait for their forecast reply before their texts are read.
            assertTrue(settle(new Callable<Boolean>() {
                public Boolean call() { return forecastIn(current) && forecastIn(upcoming); }
            }));
            // Two signed whole temperatures with degree signs; the regex lets the values vary with
            // the reply.
            String forecast = "-?\\d+° - -?\\d+°\n";
            // The current stay shows its departure, day(-1) + 3 = day(2), with a noon time, and
            // the upcoming one shows its arrival, day(3); the month name follows the default
            // locale.
            assertTrue(Screen.texts(current), Screen.texts(current).matches(new SimpleDateFormat("dd MMMM yyyy").format(day(2))
                    + ", 12:00 PM\nCampanile Paris 14 - Montparnasse\n" + forecast));
            assertTrue(Screen.texts(upcoming), Screen.texts(upcoming).matches(new SimpleDateFormat("dd MMMM yyyy").format(day(3))
                    + "\nKyriad Nantes Centre - Gare\n" + forecast));
        } finally {
            // Cleared and saved again even when an assertion fails, so later tests see no
            // bookings.
            saved.reservations.clear();
            saved.save(app());
        }
    }

    @Test
    public void reopenRecentlyViewedHotel() throws Exception {
        final HomeActivity home = search("Paris", 1);
        final ListView list = (ListView) home.findViewById(R.id.ssrf_result_lv);
        // The loop stops before the last row, which is not read as a Resort; every row with code
        // CAPMO is clicked.
        for (int i = 0; i < list.getCount() - 1; i++)
            if (((Resort) list.getItemAtPosition(i)).code.equals("CAPMO")) list.performItemClick(null, i, i);
        assertTrue(shown(home, R.id.srd_resort_name));
        // Two backs return from the detail page to the search form, where the recently viewed
        // strip shows.
        home.onBackPressed();
        home.onBackPressed();
        assertTrue(shown(home, R.id.sshf_last_viewed_layout));
        ViewGroup strip = (ViewGroup) home.findViewById(R.id.sshf_last_viewed_layout);
        // Child 1 of the strip is the hotel just viewed, and clicking it reopens the detail page.
        assertTrue(Screen.texts(strip.getChildAt(1)).startsWith("Campanile Paris 14 - Montparnasse\n"));
        strip.getChildAt(1).performClick();
        assertTrue(shown(home, R.id.srd_resort_name));
        assertEquals("Campanile Paris 14 - Montparnasse", ((TextView) home.findViewById(R.id.srd_resort_name)).getText().toString());

        // The menu's recent hotels entry opens a list with the same hotel first.
        home.findViewById(R.id.lastBrowsedHotelsItem).performClick();
        assertTrue(shown(home, R.id.sfhf_recent_lv));
        final ListView recent = (ListView) home.findViewById(R.id.sfhf_recent_lv);
        assertTrue(settle(new Callable<Boolean>() {
            public Boolean call() { return recent.getChildCount() > 0 && Screen.texts(recent.getChildAt(0)).startsWith("Campanile Paris 14 - Montparnasse\n"); }
        }));
        // Clicking the first row reopens the hotel.
        recent.performItemClick(recent.getChildAt(0), 0, 0);
        assertTrue(shown(home, R.id.srd_resort_name));
        assertEquals("Campanile Paris 14 - Montparnasse", ((TextView) home.findViewById(R.id.srd_resort_name)).getText().toString());
    }

    /**
     * Waits, through settle, for the view with that id to exist and be shown, and returns settle's
     * result.
     */
    static boolean shown(final HomeActivity home, final int id) throws Exception {
        return settle(new Callable<Boolean>() {
            public Boolean call() { return home.findViewById(id) != null && home.findViewById(id).isShown(); }
        });
    }

    @Test
    public void rerunPreviousSearchFromHistory() throws Exception {
        // This two-night Lyon search becomes the entry the history shows below.
        final HomeActivity home = search("Lyon", 2);
        home.onBackPressed();
        ((EditText) home.findViewById(R.id.sshf_location_edt)).setText("Nice");
        SearchCriteria.getCurrent(home).nights = 1;
        home.findViewById(R.id.lastSearchesItem).performClick();
        assertTrue(shown(home, R.id.ssrf_result_lv));
        final ListView history = (ListView) home.findViewById(R.id.ssrf_result_lv);
        assertTrue(settle(new Callable<Boolean>() {
            public Boolean call() { return history.getChildCount() > 0; }
        }));
        // The first history row holds the Lyon search.
        assertTrue(Screen.texts(history.getChildAt(0)).contains("Lyon\n,\nFrance\n"));
        history.performItemClick(history.getChildAt(0), 0, 0);
        assertTrue(settle(new Callable<Boolean>() {
            public Boolean call() { return Screen.texts(home.findViewById(R.id.ssrf_result_lv)).contains("Campanile Lyon Centre - Part-Dieu\n2 km from the centre\nfrom\n117€30"); }
        }));
    }

    /**
     * Runs with NearestCityGeocoder installed as a shadow; the location line is later asserted to
     * read the city found for the area.
     */
    @Test
    @Config(shadows = NearestCityGeocoder.class)
    public void searchTheVisibleMapArea() throws Exception {
        final HomeActivity home = search("Paris", 1);
        home.getMapListButton().performClick();
        final MapView map = (MapView) home.findViewById(R.id.ssrf_map_view);
        // The camera moves away from Paris; searching the visible area then gives two marker
        // views, the Lyon hotels, in place of the Paris ones.
        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.75, 4.84), 12));
        home.findViewById(R.id.ssrf_search_area_btn).performClick();
        assertTrue(settle(new Callable<Boolean>() {
            public Boolean call() { return map.getChildCount() == 2; }
        }));
        assertEquals("Campanile Lyon Centre - Part-Dieu", ((Marker) map.getChildAt(0).getTag()).getTitle());
        assertEquals("Kyriad Prestige Lyon Confluence", ((Marker) map.getChildAt(1).getTag()).getTitle());
        // The location text is replaced by the city found for the area.
        assertEquals("Lyon, France", home.getTvLocation().getText().toString());
        home.getMapListButton().performClick();
        final ListView list = (ListView) home.findViewById(R.id.ssrf_result_lv);
        assertTrue(settle(new Callable<Boolean>() {
            public Boolean call() { return Screen.texts(list).contains("Campanile Lyon Centre - Part-Dieu\n2 km from the centre\nfrom\n58€65"); }
        }));
        // No Paris hotel is left in the list.
        assertFalse(Screen.texts(list).contains("Paris"));
    }

    /**
     * Same shadow, but the camera goes to a spot where no place is found.
     */
    @Test
    @Config(shadows = NearestCityGeocoder.class)
    public void searchAreaWithNoPlaceThere() throws Exception {
        final HomeActivity home = search("Nantes", 1);
        home.getMapListButton().performClick();
        MapView map = (MapView) home.findViewById(R.id.ssrf_map_view);
        map.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(46.0, -5.0), 10));
        home.findViewById(R.id.ssrf_search_area_btn).performClick();
        // A toast reports the place as not found, and the map keeps its single child from the
        // Nantes search.
        assertEquals(home.getString(R.string.LocationNotFound), ShadowToast.getTextOfLatestToast());
        assertEquals(1, map.getChildCount());
    }
}
