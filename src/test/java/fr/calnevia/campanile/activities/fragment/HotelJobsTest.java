package fr.calnevia.campanile.activities.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.utils.PersistedResorts;
import fr.calnevia.campanile.view.CampanileViewPager;
import start.Screen;
import support.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Phone jobs 18-24: a hotel's details, favourites, calling, map, reviews, availability, rooms. */
public class HotelJobsTest extends AppTestCase {

    /** Searches the city from the home screen and taps the result named name, once its data is in. */
    static HomeActivity openHotel(String city, final String name) throws Exception {
        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ((EditText) home.findViewById(R.id.sshf_location_edt)).setText(city);
        home.findViewById(R.id.sshf_search_ll).performClick();
        final ListView list = (ListView) settleFor(home, R.id.ssrf_result_lv);
        final Resort[] hotel = new Resort[1];
        settle(() -> {
            for (int i = 0; i < list.getCount(); i++) {
                Object item = list.getItemAtPosition(i);
                if (item instanceof Resort && name.equals(((Resort) item).name)) {
                    hotel[0] = (Resort) item;
                    if (hotel[0].brand.equals("PC") || hotel[0].tripAdvisorItem != null) return list.performItemClick(null, i, i);
                }
            }
            return false;
        });
        settleFor(home, R.id.srd_resort_name);
        return home;
    }

    static View settleFor(final HomeActivity home, final int id) throws Exception {
        settle(() -> home.findViewById(id) != null && home.findViewById(id).isShown());
        return home.findViewById(id);
    }

    @Test
    public void hotelDetails() throws Exception {
        final HomeActivity home = openHotel("Paris", "Paris 14 - Montparnasse");
        assertTrue(settle(() -> home.findViewById(R.id.srd_promo_img).isShown()));
        String texts = Screen.texts(home);
        System.out.println(texts);
        assertTrue(texts.contains("Campanile Paris 14 - Montparnasse\n"));
        assertTrue(texts.contains("12 Rue de la Gaîté\n75014 Paris\nFRANCE"));
        assertTrue(texts.contains("Free Wi-Fi\nBar\nAir conditioning\nRestaurant\nLift"));
        assertTrue(texts.contains("A friendly hotel a short walk from Montparnasse station"));
        assertTrue(texts.contains("Quiet renovated rooms"));
        assertEquals(3, ((CampanileViewPager) home.findViewById(R.id.srd_hotel_images_vp)).getAdapter().getCount());
        assertTrue(home.findViewById(R.id.srd_newgen_img).isShown());
        assertTrue(home.findViewById(R.id.srd_trip_advisor_panel).isShown());
        assertEquals("CAPMO", PersistedResorts.getCurrent(home).getRecentViewedResorts().get(0).code);
    }

    @Test
    public void favourites() throws Exception {
        PersistedResorts saved = PersistedResorts.getCurrent(app());
        for (Resort r : saved.getFavorites()) saved.removeFavoriteResort(r.code, app());
        final HomeActivity home = openHotel("Paris", "Paris 14 - Montparnasse");
        ToggleButton heart = (ToggleButton) home.findViewById(R.id.srd_favorite_tgl);
        heart.performClick();
        heart.performClick();
        assertFalse(saved.resortIsPresentInFavorites("CAPMO"));
        heart.performClick();
        home.findViewById(R.id.myFavouritesHotelsItem).performClick();
        ListView list = (ListView) settleFor(home, R.id.sfhf_favorites_lv);
        assertEquals("Paris 14 - Montparnasse", ((Resort) list.getItemAtPosition(0)).name);
        assertTrue(Screen.texts(list).contains("Campanile Paris 14 - Montparnasse"));
        home.getSupportActionBar().getCustomView().findViewById(R.id.hfh_action_tgl).performClick();
        settle(() -> list.getChildAt(0).findViewById(R.id.sfri_remove_btn).isShown());
        list.getChildAt(0).findViewById(R.id.sfri_remove_btn).performClick();
        assertTrue(settle(() -> list.getCount() == 0));
        assertTrue(home.findViewById(R.id.sfhf_no_favorites_ll).isShown());
        assertFalse(saved.resortIsPresentInFavorites("CAPMO"));
    }
}
