/*
 * Covers start-up and the shell of HomeActivity. launch builds the home from a MAIN intent, which
 * shows the successor-app alert. launchPastDialog cancels that alert and waits for the banner
 * pager, which shows once config and banners arrive. openDrawer clicks the menu button, then
 * advances the main looper and draws the window until the drawer is open. Other tests stop the
 * server or switch the shadow network state to reach the retry dialog, the bookings-only mode and
 * the no-connection screen.
 */
package fr.calnevia.campanile.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.webkit.WebView;

import com.tune.Tune;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.R;
import server.StandInServer;
import start.Screen;
import support.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start-up and app shell: the launcher, the successor-app dialog, config and banners, the drawer's pages. */
public class ShellJobsTest extends AppTestCase {

    private HomeActivity launch() {
        return Robolectric.buildActivity(HomeActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    /**
     * Returns the most recent alert dialog of the test, so once a second alert appears this
     * returns the newer one.
     */
    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Launches, answers "Cancel" to the successor-app dialog and waits for the banners. */
    private HomeActivity launchPastDialog() throws Exception {
        HomeActivity a = launch();
        // The negative button is "Cancel". Dismissing the alert lets start-up go on to load the
        // config.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        final View pager = a.findViewById(R.id.sshf_banner_pager);
        // settle returns whether the condition became true before it gave up.
        assertTrue(settle(() -> pager.getVisibility() == View.VISIBLE));
        return a;
    }

    /** Taps the header's menu button and lets the drawer slide in (the host draws no frames by itself). */
    private static View openDrawer(HomeActivity a) {
        DrawerLayout layout = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        View drawer = a.findViewById(R.id.navigation_drawer_layout);
        a.findViewById(R.id.indicatorButton).performClick();
        // The 400x780 bitmap is only a draw target. Drawing the decor view each round is what
        // moves the drawer's slide forward.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 780, Bitmap.Config.ARGB_8888));
        // Runs at most 40 rounds of 50 ms, two seconds of looper time, and stops as soon as the
        // drawer reports open.
        for (int i = 0; i < 40 && !layout.isDrawerOpen(drawer); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            a.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(layout.isDrawerOpen(drawer));
        return drawer;
    }

    @Test
    public void launchShowsSearchHomeUnderDialogAndOpensDrawer() throws Exception {
        // SENT is cleared first, so the events checked below come only from the two launches in
        // this test.
        Tune.SENT.clear();
        HomeActivity a = launch();
        String screen = Screen.texts(a);
        assertTrue(screen, screen.contains("Search") && screen.contains("adult"));
        // Play services are there: the only dialog is the successor-app one.
        assertTrue(dialog().isShowing());
        assertTrue(Screen.texts(dialog().getWindow().getDecorView()).contains("New application"));
        String drawer = Screen.texts(openDrawer(a));
        assertTrue(drawer, drawer.contains("Search hotels") && drawer.contains("My account"));
        // The second launch must add a secondOpen event next to the session and firstOpen ones.
        launch();
        assertTrue(Tune.SENT.toString(), Tune.SENT.contains("session") && Tune.SENT.toString().contains("event firstOpen")
                && Tune.SENT.toString().contains("event secondOpen"));
    }

    @Test
    public void installOpensStorePageOfSuccessorApp() {
        HomeActivity a = launch();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work posted by the click, which includes starting the store intent and
        // closing the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals("market://details?id=com.tallevik.app", store.getDataString());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void cancelLoadsConfigAndBanners() throws Exception {
        final HomeActivity a = launchPastDialog();
        ViewPager pager = (ViewPager) a.findViewById(R.id.sshf_banner_pager);
        // The config lets this version in: the progress dialog goes and no update dialog follows.
        assertTrue(settle(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertTrue(CampanileApplication.getInstance().getConfigFileDto() != null);
        assertFalse(dialog().isShowing());
        // Auto-slide every 4 s.
        int first = pager.getCurrentItem();
        // Advancing four seconds fires the auto-slide timer once, so the pager moves exactly one
        // page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(first + 1, pager.getCurrentItem());
        // A banner of link type "other" shows its description.
        pager.setCurrentItem(first, false);
        for (int i = 0; i < pager.getChildCount(); i++)
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) pager.getChildAt(i).performClick();
        assertTrue(Screen.texts(a).contains("hotels in Paris"));
        a.findViewById(R.id.sshf_banner_close_btn).performClick();
        assertEquals(View.GONE, pager.getVisibility());
    }

    @Test
    public void unreachableConfigOffersRetryThenHome() throws Exception {
        // The port is read from the configured server URL so a new server can be started on the
        // same address the app calls.
        int port = java.net.URI.create(app().getString(R.string.server_url)).getPort();
        server.stop();
        HomeActivity a = launch();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // With the server stopped the config load fails, and the latest alert becomes the one
        // offering Refresh.
        assertTrue(settle(() -> dialog().isShowing() && Screen.texts(dialog().getWindow().getDecorView()).contains("Refresh")));
        // The stopped server cannot restart, so a new one on the same port answers the retry and
        // replaces the shared field.
        server = new StandInServer(port);
        server.start();
        final View pager = a.findViewById(R.id.sshf_banner_pager);
        // The positive button retries. The banners showing proves that the second config request
        // succeeded.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(settle(() -> pager.getVisibility() == View.VISIBLE));
    }

    @Test
    public void unreachableConfigGoesToBookingsWithoutDrawer() throws Exception {
        server.stop();
        HomeActivity a = launch();
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(settle(() -> dialog().isShowing() && Screen.texts(dialog().getWindow().getDecorView()).contains("Refresh")));
        // Declining the retry leaves the app with the action bar hidden and the drawer locked
        // closed.
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.getSupportActionBar().isShowing());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED,
                ((DrawerLayout) a.findViewById(R.id.drawer_layout)).getDrawerLockMode(a.findViewById(R.id.navigation_drawer_layout)));
    }

    @Test
    public void legalNoticeAndTermsOpenConfigPages() throws Exception {
        HomeActivity a = launchPastDialog();
        openDrawer(a).findViewById(R.id.legalNoticeItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Each page's URL is the configured server URL followed by its path, "legal" or "terms".
        assertEquals(app().getString(R.string.server_url) + "legal", shadowOf((WebView) a.findViewById(R.id.swvf_web_view)).getLastLoadedUrl());
        openDrawer(a).findViewById(R.id.termConditionsOfSaleItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app().getString(R.string.server_url) + "terms", shadowOf((WebView) a.findViewById(R.id.swvf_web_view)).getLastLoadedUrl());
    }

    @Test
    public void rateAppOpensOwnStorePage() throws Exception {
        HomeActivity a = launchPastDialog();
        openDrawer(a).findViewById(R.id.rateAppItem).performClick();
        assertEquals("market://details?id=fr.calnevia.campanile", shadowOf(a).getNextStartedActivity().getDataString());
    }

    /**
     * Sets Wi-Fi and mobile to the same state in the shadow ConnectivityManager. It then
     * broadcasts CONNECTIVITY_ACTION and idles, so the app's receivers react before the next step.
     */
    private static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE })
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, up, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lostNetworkOffersNoConnectionScreenUntilItReturns() throws Exception {
        HomeActivity a = launchPastDialog();
        network(false);
        // With the network down, Search shows the no-connection screen instead of searching.
        a.findViewById(R.id.sshf_search_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Screen.texts(a).contains("No internet connection"));
        network(true);
        // With the network back, the screen's new-search button returns to the search home.
        a.findViewById(R.id.snif_new_search_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back on the search home, Search now goes on to its own checks.
        a.findViewById(R.id.sshf_search_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Screen.texts(a).contains("No internet connection"));
        // The location is empty, so the search now stops at its own check and shows a toast.
        assertEquals(app().getString(R.string.YouMustEnterALocation), ShadowToast.getTextOfLatestToast());
    }
}
