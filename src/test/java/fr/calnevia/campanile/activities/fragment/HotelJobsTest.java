/*
 * Drives the app's hotel screens through Robolectric, each test reaching a hotel's detail page
 * with openHotel and then working one feature of it. openHotel goes from the home screen to the
 * calendar activity, to the search results and on to the detail page. It passes the date choice
 * back by delivering the calendar's result to the home activity, then waits on the detail view,
 * using clickDay and settleFor to do so. Later steps take the Intents caught by
 * shadowOf(...).getNextStartedActivity() and build new activities from them by hand, since
 * Robolectric records a started activity rather than launching it. Tests share the persisted
 * resorts, so some clear or set favourites before they check them.
 */
package fr.calnevia.campanile.activities.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.calendar.DayDescriptor;
import fr.calnevia.campanile.activities.BookActivity;
import fr.calnevia.campanile.activities.CheckAvailabilityActivity;
import fr.calnevia.campanile.activities.DateSelectionActivity;
import fr.calnevia.campanile.activities.FullScreenMapActivity;
import fr.calnevia.campanile.activities.SelectRewardsActivity;
import fr.calnevia.campanile.activities.SelectRoomByResortActivity;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.model.AvailableRoom;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.PersistedResorts;
import fr.calnevia.campanile.view.CampanileViewPager;
import java.util.Calendar;

import start.Screen;
import support.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A hotel's details, favourites, calling, map, reviews, availability, rooms. */
public class HotelJobsTest extends AppTestCase {

    /** Searches the city from the home screen and taps the result named name, once its data is in. */
    static HomeActivity openHotel(String city, final String name) throws Exception {
        // One night: arrival today, departure tomorrow.
        return openHotel(city, name, 1);
    }

    /** The same, for a stay of some nights from today, chosen on the calendar. */
    static HomeActivity openHotel(String city, final String name, int nights) throws Exception {
        // setup() takes the activity through create, start and resume; the dialog that shows with
        // the home screen is then closed with its negative button, so the clicks that follow reach
        // the home views.
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The arrival field starts the date picker; its Intent is kept so receiveResult below can
        // answer that same request.
        home.findViewById(R.id.sshf_arrival_hc).performClick();
        Intent pick = shadowOf(home).getNextStartedActivity();
        // The picker is built from the recorded Intent by hand, as Robolectric only records the
        // start.
        DateSelectionActivity calendar = Robolectric.buildActivity(DateSelectionActivity.class, pick).setup().get();
        Calendar day = Calendar.getInstance();
        // The first click picks today as arrival and the second, after adding nights, picks
        // departure: nights 3 from the 10th clicks the 10th, then the 13th, and add rolls over
        // month ends.
        clickDay(calendar.findViewById(R.id.sdsf_calendar_cpv), day);
        day.add(Calendar.DATE, nights);
        clickDay(calendar.findViewById(R.id.sdsf_calendar_cpv), day);
        // The calendar's action-bar button confirms the picked range.
        calendar.getSupportActionBar().getCustomView().findViewById(R.id.htb_action_tv).performClick();
        // The home activity gets RESULT_OK with no data Intent, as the answer to the recorded
        // request.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, null);
        ((EditText) home.findViewById(R.id.sshf_location_edt)).setText(city);
        home.findViewById(R.id.sshf_search_ll).performClick();
        // settleFor hands back the results list once it is attached and shown.
        final ListView list = (ListView) settleFor(home, R.id.ssrf_result_lv);
        // The lambda's value is the condition: it is false until the named row is ready, and then
        // returns what performItemClick returns, so the call that taps the row also ends the wait.
        // The position doubles as the row id.
        settle(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                // The row is tapped once its availability and TripAdvisor rating are in (Premiere Classe has none).
                if (item instanceof Resort && name.equals(((Resort) item).name) && ((Resort) item).availablilityKnown
                        && (((Resort) item).brand.equals("PC") || ((Resort) item).tripAdvisorItem != null))
                    return list.performItemClick(null, i, i);
            }
            // No matching ready row on this pass.
            return false;
        });
        // The hotel name view being shown marks the detail page as open.
        settleFor(home, R.id.srd_resort_name);
        return home;
    }

    /**
     * Clicks, depth first, every view whose DayDescriptor tag falls on the given date; only year
     * and day of year are compared, so the time of day in either Calendar plays no part. Cells
     * whose descriptor says they are not of the current month are skipped, so a date drawn in two
     * cells is clicked only where it counts as the current month.
     */
    static void clickDay(View view, Calendar day) {
        if (view.getTag() instanceof DayDescriptor && ((DayDescriptor) view.getTag()).isCurrentMonth()) {
            Calendar cell = Calendar.getInstance();
            cell.setTime(((DayDescriptor) view.getTag()).getDate());
            if (cell.get(Calendar.YEAR) == day.get(Calendar.YEAR) && cell.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) view.performClick();
        }
        // The walk goes on into children even after a match, so every matching cell is clicked.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickDay(((ViewGroup) view).getChildAt(i), day);
    }

    /**
     * Waits for the view with this id to exist and be shown, then looks it up again to return it;
     * the null check covers a fragment that is not attached yet.
     */
    static View settleFor(final HomeActivity home, final int id) throws Exception {
        settle(() -> home.findViewById(id) != null && home.findViewById(id).isShown());
        return home.findViewById(id);
    }

    @Test
    public void hotelDetails() throws Exception {
        final HomeActivity home = openHotel("Paris", "Paris 14 - Montparnasse");
        // The text checks start only once the promo image is shown.
        assertTrue(settle(() -> home.findViewById(R.id.srd_promo_img).isShown()));
        String texts = Screen.texts(home);
        assertTrue(texts.contains("Campanile Paris 14 - Montparnasse\n"));
        assertTrue(texts.contains("12 Rue de la Gaîté\n75014 Paris\nFRANCE"));
        assertTrue(texts.contains("Free Wi-Fi\nBar\nAir conditioning\nRestaurant\nLift"));
        assertTrue(texts.contains("A friendly hotel a short walk from Montparnasse station"));
        assertTrue(texts.contains("Quiet renovated rooms"));
        // The pager's adapter count is the number of hotel photos, three in the fixture data.
        assertEquals(3, ((CampanileViewPager) home.findViewById(R.id.srd_hotel_images_vp)).getAdapter().getCount());
        assertTrue(home.findViewById(R.id.srd_newgen_img).isShown());
        assertTrue(home.findViewById(R.id.srd_trip_advisor_panel).isShown());
        // Opening the hotel puts its code CAPMO at the head of the recently viewed list.
        assertEquals("CAPMO", PersistedResorts.getCurrent(home).getRecentViewedResorts().get(0).code);
    }

    @Test
    public void favourites() throws Exception {
        // Favourites persist between tests, so all are removed first and the toggles below start
        // from an empty set.
        PersistedResorts saved = PersistedResorts.getCurrent(app());
        for (Resort r : saved.getFavorites()) saved.removeFavoriteResort(r.code, app());
        final HomeActivity home = openHotel("Paris", "Paris 14 - Montparnasse");
        ToggleButton heart = (ToggleButton) home.findViewById(R.id.srd_favorite_tgl);
        // Two clicks turn the heart on and then off, leaving CAPMO out of favourites; the third
        // click adds it back for the list checks.
        heart.performClick();
        heart.performClick();
        assertFalse(saved.resortIsPresentInFavorites("CAPMO"));
        heart.performClick();
        home.findViewById(R.id.myFavouritesHotelsItem).performClick();
        ListView list = (ListView) settleFor(home, R.id.sfhf_favorites_lv);
        assertEquals("Paris 14 - Montparnasse", ((Resort) list.getItemAtPosition(0)).name);
        assertTrue(Screen.texts(list).contains("Campanile Paris 14 - Montparnasse"));
        // The action-bar toggle puts the list into edit mode, where each row shows its remove
        // button.
        home.getSupportActionBar().getCustomView().findViewById(R.id.hfh_action_tgl).performClick();
        settle(() -> list.getChildAt(0).findViewById(R.id.sfri_remove_btn).isShown());
        list.getChildAt(0).findViewById(R.id.sfri_remove_btn).performClick();
        // Removing the only favourite empties the list, brings up the no-favourites panel and
        // drops CAPMO from the persisted set.
        assertTrue(settle(() -> list.getCount() == 0));
        assertTrue(home.findViewById(R.id.sfhf_no_favorites_ll).isShown());
        assertFalse(saved.resortIsPresentInFavorites("CAPMO"));
    }

    @Test
    public void callAndAddToContacts() throws Exception {
        HomeActivity home = openHotel("Paris", "Paris 14 - Montparnasse");
        // Telephony is reported as present before the call button is clicked.
        shadowOf(home.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        home.findViewById(R.id.srd_call_to_book_btn).performClick();
        // The dial Intent carries the number as a tel: URI, while the contact insert below carries
        // it as a plain extra next to the hotel's full name.
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+33 1 43 20 10 10", dial.getDataString());
        home.findViewById(R.id.srd_add_to_contact_btn).performClick();
        Intent contact = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, contact.getAction());
        assertEquals("+33 1 43 20 10 10", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("Campanile Paris 14 - Montparnasse", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
    }

    @Test
    public void fullScreenMap() throws Exception {
        HomeActivity home = openHotel("Paris", "Paris 14 - Montparnasse");
        home.findViewById(R.id.srd_static_map_img).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The map activity is built from the Intent that the static map's click started.
        FullScreenMapActivity map = Robolectric.buildActivity(FullScreenMapActivity.class, intent).setup().get();
        ViewGroup mapView = (ViewGroup) map.findViewById(R.id.sfsm_map_view);
        // The full-screen map holds a single child, the hotel's marker view; tapping it brings up
        // the balloon whose name and price text are checked next.
        assertEquals(1, mapView.getChildCount());
        mapView.getChildAt(0).performClick();
        String texts = Screen.texts(map);
        assertTrue(texts, texts.contains("Campanile Paris 14 - Montparnasse\n"));
        assertTrue(texts, texts.contains("52.70"));
        // Tapping the balloon finishes the map activity.
        map.findViewById(R.id.balloon_layout).performClick();
        assertTrue(map.isFinishing());
    }

    @Test
    public void tripAdvisorReviews() throws Exception {
        final HomeActivity home = openHotel("Paris", "Paris 14 - Montparnasse");
        // The rating panel opens the review list inside the home activity.
        home.findViewById(R.id.srd_trip_advisor_panel).performClick();
        final ListView reviews = (ListView) settleFor(home, R.id.tripAdvisorListReviews);
        // ListView.getCount also counts any header and footer rows.
        settle(() -> reviews.getCount() > 3);
        String texts = Screen.texts(home);
        assertTrue(texts, texts.contains("3 traveller reviews"));
        assertTrue(texts, texts.contains("Great location"));
        assertTrue(texts, texts.contains("TravellerAnna"));
    }

    @Test
    public void tripAdvisorReviewsOffline() throws Exception {
        HomeActivity home = openHotel("Paris", "Paris 14 - Montparnasse");
        // The shadow reports no active network, and the connectivity broadcast lets the app learn
        // of it before the reviews are asked for.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle(() -> true);
        home.findViewById(R.id.srd_trip_advisor_panel).performClick();
        settle(() -> true);
        // The retry error text shows in place of the reviews.
        assertTrue(Screen.texts(home).contains(home.getString(R.string.error_try_again)));
    }

    @Test
    public void checkAvailabilityForAFavourite() throws Exception {
        final HomeActivity home = openHotel("Paris", "Paris 14 - Montparnasse");
        // The heart toggles, so it is clicked only when CAPMO is not already a favourite; an extra
        // click would remove it.
        if (!PersistedResorts.getCurrent(home).resortIsPresentInFavorites("CAPMO")) home.findViewById(R.id.srd_favorite_tgl).performClick();
        home.findViewById(R.id.myFavouritesHotelsItem).performClick();
        ListView list = (ListView) settleFor(home, R.id.sfhf_favorites_lv);
        // Child i is paired with item i, which holds only while the list's first visible row is
        // item 0.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((Resort) list.getItemAtPosition(i)).code.equals("CAPMO")) list.getChildAt(i).performClick();
        // The room button on the detail page starts the availability activity, which is built next
        // from that Intent.
        settleFor(home, R.id.selectRoomButtonBottom).performClick();
        CheckAvailabilityActivity check = Robolectric.buildActivity(CheckAvailabilityActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // The adults field opens a dialog; one press on plus and then the confirm button are
        // expected to leave two adults.
        check.findViewById(R.id.sca_adults_hc).performClick();
        settle(() -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dg_adult_plus).performClick();
        dialog.findViewById(R.id.dg_valid_bt).performClick();
        // The promo code dialog takes WELCOME, which the screen then lists as its promo code.
        check.findViewById(R.id.sca_promo_code).performClick();
        settle(() -> true);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.sshf_promo_code_edit)).setText("WELCOME");
        dialog.findViewById(R.id.sshf_ok).performClick();
        // The cards field starts the rewards activity; the corporate number is entered, connect is
        // pressed, and the test waits for the authenticated layout.
        check.findViewById(R.id.sca_cards_tv).performClick();
        Intent rewardsIntent = shadowOf(check).getNextStartedActivity();
        final SelectRewardsActivity rewards = Robolectric.buildActivity(SelectRewardsActivity.class, rewardsIntent).setup().get();
        ((EditText) rewards.findViewById(R.id.edit_corporate_cardnumber)).setText("ACME2024");
        rewards.findViewById(R.id.button_corporate_connect).performClick();
        settle(() -> rewards.findViewById(R.id.ll_corporate_authent).isShown());
        // The check screen gets RESULT_CANCELED with no data, so the company name asserted below
        // does not travel in this result.
        shadowOf(check).receiveResult(rewardsIntent, Activity.RESULT_CANCELED, null);
        String texts = Screen.texts(check);
        assertTrue(texts, texts.contains("2\nadults"));
        assertTrue(texts, texts.contains("Promo code : WELCOME"));
        assertTrue(texts, texts.contains("Acme Industries"));
        // Searching starts the room list activity for the chosen hotel and criteria.
        check.findViewById(R.id.sca_search_btn).performClick();
        final SelectRoomByResortActivity rooms = Robolectric.buildActivity(SelectRoomByResortActivity.class, shadowOf(check).getNextStartedActivity()).setup().get();
        assertTrue(settle(() -> Screen.texts(rooms).contains("Double room\nFlexible Rate")));
        assertTrue(Screen.texts(rooms).contains("67€15"));
        // Each room's details come in their own reply; all are in before the next test starts.
        final ListView roomList = (ListView) rooms.findViewById(R.id.ssr_result_lv);
        assertTrue(settle(() -> {
            for (int i = roomList.getHeaderViewsCount(); i < roomList.getCount(); i++)
                if (((AvailableRoom) roomList.getItemAtPosition(i)).details == null) return false;
            return true;
        }));
    }

    @Test
    public void chooseARoom() throws Exception {
        // Three nights, so the totals below are for three nights.
        final HomeActivity home = openHotel("Paris", "Paris 14 - Montparnasse", 3);
        // Here the room button opens the room list inside the home activity itself.
        settleFor(home, R.id.selectRoomButtonBottom).performClick();
        final ListView rooms = (ListView) settleFor(home, R.id.ssr_result_lv);
        // Each room's details (conditions, city tax, its Book button) come in their own reply.
        assertTrue(settle(() -> {
            for (int i = rooms.getHeaderViewsCount(); i < rooms.getCount(); i++)
                if (((AvailableRoom) rooms.getItemAtPosition(i)).details == null) return false;
            // Besides every room having its details, the row at child index 1 must show its Book
            // button, since that row is clicked at the end.
            return rooms.getChildCount() > 1 && rooms.getChildAt(1).findViewById(R.id.ir_book_btn).isShown();
        }));
        // Each row is rendered through the adapter with no recycled view, so rooms scrolled off
        // screen are read too; the ListView's adapter counts the header rows, so list positions
        // index it directly.
        StringBuilder texts = new StringBuilder();
        for (int i = rooms.getHeaderViewsCount(); i < rooms.getCount(); i++)
            texts.append(Screen.texts(rooms.getAdapter().getView(i, null, rooms)));
        // Every room type must show the flexible rate with free cancellation.
        for (String room : new String[] {"Single room", "Double room", "Twin room", "Triple room (1 double bed, 1 single bed)"})
            assertTrue(texts.toString(), texts.indexOf(room + "\nFlexible Rate\nFree cancellation") >= 0);
        assertTrue(texts.toString(), texts.indexOf("Guaranteed by card") >= 0);
        // 79€00 per night over the three nights gives the total of 237.00 EUR (3 × 79.00).
        assertTrue(texts.toString(), texts.indexOf("79€00\nVAT included - Total 237.00 EUR") >= 0);
        assertTrue(texts.toString(), texts.indexOf("City tax: 1.65 EUR per person per night") >= 0);
        // Booking from child index 1 starts BookActivity with that row's AvailableRoom as an
        // extra; in the fixture this is the single room, SGL.
        rooms.getChildAt(1).findViewById(R.id.ir_book_btn).performClick();
        Intent book = shadowOf(home).getNextStartedActivity();
        assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("SGL", ((AvailableRoom) book.getSerializableExtra("availableRoom")).roomType);
    }

    @Test
    public void fullyBookedHotelOffersItsNeighbours() throws Exception {
        // This hotel is fully booked for the chosen night, so its page shows the not-available
        // text.
        final HomeActivity home = openHotel("Paris", "Paris Nord - Porte de la Chapelle");
        assertTrue(home.findViewById(R.id.srd_not_available_tv).isShown());
        // Two backs lead from the detail page past the results to the search form, which holds the
        // recently viewed strip.
        home.onBackPressed();
        home.onBackPressed();
        ViewGroup recent = (ViewGroup) settleFor(home, R.id.sshf_last_viewed_layout);
        // Child 1 of the strip is taken as the hotel just viewed.
        recent.getChildAt(1).performClick();
        settleFor(home, R.id.selectRoomButtonBottom).performClick();
        CheckAvailabilityActivity check = Robolectric.buildActivity(CheckAvailabilityActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        check.findViewById(R.id.sca_search_btn).performClick();
        final SelectRoomByResortActivity rooms = Robolectric.buildActivity(SelectRoomByResortActivity.class, shadowOf(check).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) rooms.findViewById(R.id.ssr_result_lv);
        // Four rows are awaited; besides the no-room message they include nearby hotels with their
        // distance and lowest price.
        assertTrue(settle(() -> list.getCount() == 4));
        String texts = Screen.texts(rooms);
        assertTrue(texts, texts.contains("No room available for these dates"));
        assertTrue(texts, texts.contains("Kyriad Paris 12 - Gare de Lyon\n6 km from the hotel\nfrom\n74€00"));
        assertTrue(texts, texts.contains("Campanile Paris 14 - Montparnasse"));
        // Tapping position 2 opens that neighbour in a new HomeActivity, built from the Intent the
        // room list started.
        list.performItemClick(null, 2, list.getItemIdAtPosition(2));
        Intent next = shadowOf(rooms).getNextStartedActivity();
        HomeActivity neighbour = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        assertEquals("Kyriad Paris 12 - Gare de Lyon", ((TextView) settleFor(neighbour, R.id.srd_resort_name)).getText().toString());
        // The neighbour's page shows the best-price badge.
        assertTrue(neighbour.findViewById(R.id.srd_bestprice_img).isShown());
    }
}
