/*
 * Drives the search home screen through Robolectric as a user would: typing a place into the
 * autocomplete field, picking a suggestion row, setting guests or a promo code in dialogs, and
 * pressing Search. Before each test, openHome clears the SearchCriteria singleton by reflection
 * and cancels the startup dialog, and forget clears the singleton again after each test. The
 * static helpers openHome, search, results and screen need no instance. Assertions read the screen
 * as collected text through Screen.texts, or check which fragment sits in the realTabContent
 * container.
 */
package fr.calnevia.campanile.activities.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.model.SearchLocation;
import fr.calnevia.campanile.view.SearchAutoCompleteTextView;
import start.Screen;
import support.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching from the search home, as a user does. */
public class SearchJobsTest extends AppTestCase {

    /**
     * The activity under test, rebuilt by start before every test.
     */
    HomeActivity home;
    /**
     * The location autocomplete field of the search home; it must be looked up again whenever the
     * home's views are rebuilt.
     */
    SearchAutoCompleteTextView place;

    /** Forgets the search criteria singleton, so that no test sees another's guests, promo code or card. */
    public static void forgetCriteria() throws Exception {
        // The field is private and static, so it is made accessible and set with a null target
        // object, which Field.set ignores for static fields; this drops the held instance.
        Field criteria = SearchCriteria.class.getDeclaredField("_criteria");
        criteria.setAccessible(true);
        criteria.set(null, null);
    }

    /** The search home under its dialog, answered with Cancel. */
    public static HomeActivity openHome() throws Exception {
        forgetCriteria();
        // setup drives the new activity through create, start and resume, so its dialog is already
        // showing when the next line cancels it.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the dialog's Cancel button is clicked, Screen.settle is given 300 before the
        // activity is returned.
        Screen.settle(300);
        return home;
    }

    /** Presses Search and waits until the results list has prices, or another screen replaced it. */
    public static String search(final HomeActivity home) throws Exception {
        // The clickable search layout; results then does the waiting.
        home.findViewById(R.id.sshf_search_ll).performClick();
        return results(home);
    }

    /**
     * Polls with settle until one of two things is true, then returns all the text on the home
     * screen.
     */
    public static String results(final HomeActivity home) throws Exception {
        settle(new Callable<Boolean>() {
            public Boolean call() {
                // The wait also ends when the current fragment is not a SearchResultFragment, so
                // searches that end on the no-result, error or search home screen do not wait for
                // prices. Otherwise it waits for a price: (?s) lets the dot cross line breaks, and
                // \d[€£]\d needs a currency sign between two digits, as in "52€70".
                return !(screen(home) instanceof SearchResultFragment) || Screen.texts(home).matches("(?s).*\\d[€£]\\d.*");
            }
        });
        return Screen.texts(home);
    }

    /**
     * realTabContent holds the main screen, so the class of its fragment shows which screen the
     * app is on.
     */
    public static Fragment screen(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.realTabContent);
    }

    /**
     * Runs after each test, so criteria set by one test are gone before the next openHome.
     */
    @After
    public void forget() throws Exception {
        forgetCriteria();
    }

    /**
     * Every test starts on a fresh search home with its location field at hand.
     */
    @Before
    public void start() throws Exception {
        home = openHome();
        place = (SearchAutoCompleteTextView) home.findViewById(R.id.sshf_location_edt);
    }

    /**
     * Sets the text, then waits until the field's adapter holds exactly rows suggestions, and
     * returns that adapter.
     */
    private ListAdapter type(String text, final int rows) throws Exception {
        place.setText(text);
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return place.getAdapter().getCount() == rows;
            }
        });
        return place.getAdapter();
    }

    private void pick(int row) {
        // Calls the field's item listener directly. It gets null for both the adapter view and the
        // clicked view, and row as both position and id.
        place.getOnItemClickListener().onItemClick(null, null, row, row);
    }

    @Test
    public void searchByTypedPlace() throws Exception {
        // "Par" gives two rows. Row 0 has type 1; it is the row that searchNearMe and the
        // location-off test pick without typing. Row 1 is the address "Paris", and picking it
        // searches there.
        ListAdapter rows = type("Par", 2);
        assertEquals(1, ((SearchLocation) rows.getItem(0)).type);
        assertEquals("Paris", ((SearchLocation) rows.getItem(1)).address);
        pick(1);
        String results = search(home);
        assertTrue(results, results.contains("Paris, France"));
        assertTrue(results, results.contains("Campanile Paris 14 - Montparnasse"));
        assertTrue(results, results.contains("Kyriad Paris 12 - Gare de Lyon"));
        // Besides the place and two hotels, a one-adult price such as "52€70" must appear; the
        // guest and promo tests expect other prices for the same place.
        assertTrue(results, results.contains("52€70"));
    }

    @Test
    public void oneOrTwoCharactersOfferSavedPlaces() throws Exception {
        // A first search for Lyon lets the place be offered later, when only two letters are
        // typed.
        place.setText("Lyon");
        assertTrue(search(home).contains("Lyon"));
        // Going back rebuilds the search home, so the field is looked up again before typing.
        home.onBackPressed();
        Screen.settle(300);
        place = (SearchAutoCompleteTextView) home.findViewById(R.id.sshf_location_edt);
        ListAdapter rows = type("Ly", 2);
        // After "Ly", the second row is the earlier Lyon with type 2, not the type 1 of row 0
        // under "Par".
        assertEquals(2, ((SearchLocation) rows.getItem(1)).type);
        assertEquals("Lyon", ((SearchLocation) rows.getItem(1)).address);
        place.setText(",");                                 // nothing before the comma: no crash
    }

    @Test
    public void emptyPlaceAsksForOne() throws Exception {
        // Typing "P" and then clearing the field tests a field that was emptied, not only one
        // never touched.
        place.setText("P");
        place.setText("");
        home.findViewById(R.id.sshf_search_ll).performClick();
        // Search with no place shows this toast and stays on the search home.
        assertEquals(home.getString(R.string.YouMustEnterALocation), ShadowToast.getTextOfLatestToast());
        assertTrue(screen(home) instanceof SearchHomeFragment);
    }

    @Test
    public void searchNearMe() throws Exception {
        // Both location permissions are granted and both providers enabled, so that picking row 0
        // can ask for the device position.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.112);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The fix is stamped with the current time.
        here.setTime(System.currentTimeMillis());
        // The same fix is simulated twice: after picking row 0, and again after pressing Search.
        pick(0);
        Screen.settle(300);
        shadowOf(lm).simulateLocation(here);
        home.findViewById(R.id.sshf_search_ll).performClick();
        Screen.settle(300);
        shadowOf(lm).simulateLocation(here);
        String results = results(home);
        // Waterloo must be in the results, and listed before King's Cross for a position at 51.5,
        // -0.112.
        assertTrue(results, results.indexOf("London Waterloo") > 0);
        assertTrue(results, results.indexOf("London Waterloo") < results.indexOf("King's Cross"));
    }

    @Test
    public void nearMeWithLocationOffAsksToActivateIt() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, picking row 0 only shows the toast that asks to turn location
        // on.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        pick(0);
        assertEquals(home.getString(R.string.activate_geoloc), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unknownPlaceLeavesTheResults() throws Exception {
        // An unknown place brings the app back to the search home; results stops waiting because
        // the screen is not a result fragment.
        place.setText("Berlin");
        search(home);
        assertTrue(screen(home) instanceof SearchHomeFragment);
    }

    @Test
    public void ambiguousPlaceOffersTheLocations() throws Exception {
        // "N" matches more than one place, so a SelectLocationDialogFragment tagged "dialog"
        // appears instead of results.
        place.setText("N");
        home.findViewById(R.id.sshf_search_ll).performClick();
        settle(new Callable<Boolean>() {
            public Boolean call() {
                return home.getSupportFragmentManager().findFragmentByTag("dialog") != null;
            }
        });
        SelectLocationDialogFragment choice = (SelectLocationDialogFragment) home.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView list = (ListView) choice.getView().findViewById(R.id.ll_locations);
        String offered = Screen.texts(list);
        assertTrue(offered, offered.contains("Nice") && offered.contains("Nantes"));
        // The row to click depends on the listed order. If "Nice" comes before "Nantes" in the
        // text, row 0 is clicked, otherwise row 1, so the test holds whichever way the list is
        // sorted.
        list.performItemClick(null, offered.indexOf("Nice") < offered.indexOf("Nantes") ? 0 : 1, 0);
        // settle's answer is asserted, so the test fails if a hotel in Nice never shows.
        assertTrue(settle(new Callable<Boolean>() {
            public Boolean call() {
                return Screen.texts(home).contains("Golden Tulip Nice");
            }
        }));
    }

    @Test
    public void placeWithNoHotelShowsTheNoResultScreen() throws Exception {
        // A known place with no hotels lands on SearchNoResultFragment.
        place.setText("Brest");
        search(home);
        assertTrue(screen(home) instanceof SearchNoResultFragment);
    }

    @Test
    public void networkErrorShowsTheErrorScreen() throws Exception {
        // The server is stopped before the search, so the search must end on ErrorFragment.
        server.stop();
        place.setText("Lyon");
        search(home);
        assertTrue(screen(home) instanceof ErrorFragment);
    }

    /**
     * Clicks a cell of the home, then idles the main looper so the dialog fragment gets shown, and
     * returns the view of the fragment tagged "dialog".
     */
    private View dialog(int cell) {
        home.findViewById(cell).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag("dialog").getView();
    }

    @Test
    public void chooseGuests() throws Exception {
        // One plus on adults and one on children change the defaults to 2 adults and 1 child, as
        // the two cells' texts joined together show.
        View guests = dialog(R.id.sshf_adults_hc);
        guests.findViewById(R.id.dg_adult_plus).performClick();
        guests.findViewById(R.id.dg_children_plus).performClick();
        guests.findViewById(R.id.dg_valid_bt).performClick();
        assertEquals("2\nadults\n1\nchild\n", Screen.texts(home.findViewById(R.id.sshf_adults_hc)) + Screen.texts(home.findViewById(R.id.sshf_children_hc)));
        type("Par", 2);
        pick(1);
        String results = search(home);
        // The same Paris search is priced for these guests, at "84€15" and "139€00".
        assertTrue(results, results.contains("84€15") && results.contains("139€00"));
    }

    @Test
    public void guestsStayBetweenOneAdultAndFourInAll() throws Exception {
        View guests = dialog(R.id.sshf_adults_hc);
        // Adult minus is disabled at one adult. After three adult plus clicks there are four
        // guests, and both plus buttons are then disabled: four guests in all is the limit.
        assertFalse(guests.findViewById(R.id.dg_adult_minus).isEnabled());
        for (int i = 0; i < 3; i++) guests.findViewById(R.id.dg_adult_plus).performClick();
        assertFalse(guests.findViewById(R.id.dg_adult_plus).isEnabled());
        assertFalse(guests.findViewById(R.id.dg_children_plus).isEnabled());
    }

    @Test
    public void promoCodeGoesWithTheSearch() throws Exception {
        // A valid code is copied into the home's promo label, and the Paris search then shows the
        // discounted prices "44€79" and "62€90".
        View promo = dialog(R.id.sshf_promo_code);
        ((TextView) promo.findViewById(R.id.sshf_promo_code_edit)).setText("WELCOME");
        promo.findViewById(R.id.sshf_ok).performClick();
        assertEquals("Promo code : WELCOME", ((TextView) home.findViewById(R.id.sshf_promo_code)).getText().toString());
        type("Par", 2);
        pick(1);
        String results = search(home);
        assertTrue(results, results.contains("44€79") && results.contains("62€90"));
    }

    @Test
    public void promoCodeOverTwentyCharactersRefused() throws Exception {
        // "WELCOMEWELCOMEWELCOME" is 21 characters, one over 20. The dialog shows promoCodeInvalid
        // and stays on screen.
        View promo = dialog(R.id.sshf_promo_code);
        ((TextView) promo.findViewById(R.id.sshf_promo_code_edit)).setText("WELCOMEWELCOMEWELCOME");
        promo.findViewById(R.id.sshf_ok).performClick();
        assertEquals(home.getString(R.string.promoCodeInvalid), ((TextView) promo.findViewById(R.id.promoCodeMessageText)).getText().toString());
        assertTrue(promo.isShown());
    }
}
