/*
 * Runs the app's main screen: one content container whose fragment is swapped by pushFragment, a
 * side drawer whose entries push screens, and an action bar whose custom header switchHeader
 * rebuilds for each HeaderType. At creation a non-cancelable dialog offers to open a store page
 * for another app. Only its cancel button starts the remote config and banner downloads and the
 * kiosk token registration. A config success leads to the minimum-version check, and a failure
 * leads to a retry dialog. Fragment pushes and removals asked for after onSaveInstanceState are
 * parked in fields and replayed in onResume. The activeFragment field stops drawer clicks from
 * re-pushing the screen already shown, and the kiosk entry runs a callback chain through
 * KioskManager's registration and site-ID listeners.
 */
package fr.calnevia.campanile.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.tune.Tune;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.fragment.AlertDialogFragment;
import fr.calnevia.campanile.activities.fragment.BookingsHomeFragment;
import fr.calnevia.campanile.activities.fragment.CampanileWebFragment;
import fr.calnevia.campanile.activities.fragment.FavouritesHomeFragment;
import fr.calnevia.campanile.activities.fragment.RecentlyViewedResorts;
import fr.calnevia.campanile.activities.fragment.ResortFragment;
import fr.calnevia.campanile.activities.fragment.SearchHistoryFragment;
import fr.calnevia.campanile.activities.fragment.SearchHomeFragment;
import fr.calnevia.campanile.activities.fragment.SearchResultFragment;
import fr.calnevia.campanile.activities.fragment.account.ProfileFragment;
import fr.calnevia.campanile.activities.fragment.account.SignInFragment;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.cms.api.API;
import fr.calnevia.campanile.cms.data.BannersDto;
import fr.calnevia.campanile.cms.data.ConfigFileDto;
import fr.calnevia.campanile.model.DrawerType;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.Drawer;
import fr.calnevia.campanile.utils.GeneralUtils;
import fr.calnevia.campanile.utils.KioskManager;
import fr.calnevia.campanile.utils.LouvreSharedPreferences;
import fr.calnevia.campanile.utils.Metrics;
import fr.calnevia.campanile.utils.Parameters;
import fr.calnevia.campanile.utils.PersistedResorts;
import fr.calnevia.campanile.view.ProgressBarAnimationDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Single activity behind the drawer navigation. It is its own drawer listener, which keeps the
 * menu indicator icon in step with the drawer, and its own KioskManager listener for device
 * registration and site-ID lookups started from the kiosk drawer entry.
 */
@SuppressLint("SimpleDateFormat")
public class HomeActivity extends GoogleAPIClientLocationActivity implements DrawerLayout.DrawerListener, KioskManager.DeviceRegisteredListener, KioskManager.SiteIDRetrievedListener {

    /**
     * Boolean extra that launchForNearHotels sets to true on the launching intent.
     */
    public static final String EXTRA_OPEN_NEAR_HOTELS = "extra_open_near_hotels";
    public static final String BOOKING_DETAILS_DATA = "booking_details_data";
    public static final String RESORT_DETAILS_DATA = "resort_details_data";
    public static final String SHOULD_RUN_BOOKING_DETAILS = "run_booking_details";
    public static final String SHOULD_RUN_RESORT_DETAILS = "run_resort_details";
    /**
     * Preference key for the booking reminder toggle. setUpDrawer reads it with a default of
     * false, and the toggle's listener writes it on every change, so changing the string orphans
     * any saved setting.
     */
    public static final String NOTIFICATION_MY_BOOKING = "notificatin_my_bookins";
    public static final String NOTIFICATION_SECIAL_OFFERS = "notificatin_special_offers";

    /**
     * Request code for the store page opened by the forced-update dialog. When that activity
     * returns with this code, onActivityResult runs checkIfNewVersion again, so the dialog comes
     * back while the installed version is still below the minimum.
     */
    public static final int UPDATE_REQUEST_CODE = 121;

    /**
     * Names each screen for switchHeader and for activeFragment. switchHeader has a branch for
     * every value except RESORT_DETAILS, and passing RESORT_DETAILS leaves the action bar as it
     * was.
     */
    public enum HeaderType {
        COMMON, SEARCH_RESULTS, RESORT_DETAILS, RESORT_DETAILS_BY_FAVORITE, FAVORITE_HOME, KIOSK,
        MORE_HOME, SELECT_ROOM, MY_BOOKINGS, MY_BOOKINGS_DETAILS, LAST_BROWSED_HOTELS, SEARCH_HISTORY,
        LEGAL, TERM, TA_REVIEW, MY_ACCOUNT, MY_BOOKINGS_OFFLINE_MODE
    }

    ;

    /**
     * Only SEARCH is used here: its name() is the fragment tag that pushFragment gives
     * SearchHomeFragment and that the banner callback looks up.
     */
    public enum EntryType {
        SEARCH, BOOKINGS, FAVOURITES, MORE
    }

    ;

    /**
     * The screen last chosen from the drawer, the kiosk flow or the account image in the header;
     * pushes made elsewhere do not update it. It starts at SEARCH_RESULTS to match the search home
     * pushed in onCreate, so clicking the search entry first only closes the drawer.
     */
    private HeaderType activeFragment = HeaderType.SEARCH_RESULTS;
    /**
     * True from onSaveInstanceState until the next onRestoreInstanceState or onResume. While it is
     * true, pushFragment and removeFragment store their request instead of committing.
     */
    private boolean onSaveInstanceStateCalled = false;
    /**
     * Set when a removal was deferred; onResume clears it and replays removeFragment with
     * fragmentForRestoringRemove.
     */
    private boolean fragmentTransactionRemoveLost = false;
    /**
     * Set when a push was deferred; onResume clears it and replays pushFragment with
     * fragmentForRestoringPush.
     */
    private boolean fragmentTransactionPushLost = false;
    private Fragment fragmentForRestoringRemove;

    /**
     * Only the latest deferred push is kept, along with its saveInBackStack flag in
     * shouldSavePrevious. The animate flag is not stored, so a replayed push never animates.
     */
    private Fragment fragmentForRestoringPush;
    private boolean shouldSavePrevious;

    /**
     * Assigned in setUpDrawer, which onCreate calls on both of its paths. Every drawer, header and
     * kiosk method dereferences it, so none of them may run before that call.
     */
    private DrawerLayout mDrawerLayout;
    private ScrollView navigationDrawerLayout;
    private Drawer sideMenuDrawer;
    private LinearLayout mLegalNoticeView,
            mTermsAndConditionsView,
            mRateAppView,
            mPreviousSearchesView,
            mRecentlyViewedHotelsView,
            searchHotelsItem,
            myAccountItem,
            myBookingsItem,
            myFavouritesHotelsItem,
            myKioskItem,

    mapListButton;
    /**
     * Booking reminder switch in the drawer; its checked state mirrors the NOTIFICATION_MY_BOOKING
     * preference.
     */
    private ToggleButton mAlertAboutMyBookingBtn;

    /**
     * mapListButton and mapListImageView are replaced each time the SEARCH_RESULTS header is
     * built, and fragments read them through the getters. Both are null until that header has been
     * built once.
     */
    private ImageView mapListImageView;
    private View indicatorHeader;
    /**
     * Location label of the search results header, replaced with each rebuild of that header and
     * exposed through getTvLocation and setTvLocation.
     */
    private TextView tvLocation;

    /**
     * Kept in step with AnalyticsManager by setCurrentSearchType.
     */
    private int mCurrentSearchType = 0;

    /**
     * Read from the launch intent; it defaults to true, so only launchForHotelDetails, which
     * passes false, takes the resort-details path in onCreate.
     */
    private boolean isFirstPage;
    /**
     * The last fragment passed to pushFragment. Only pushFragment assigns it, so after a back
     * press it can still point at the fragment that was popped. onBackPressed, the search results
     * back button and the kiosk dialogs read it.
     */
    private Fragment mCurrentFragment;
    /**
     * Add-booking button of the MY_BOOKINGS header; null until that header has been built.
     */
    private ImageButton addBookingBtn;

    /**
     * Two-digit day of month, used for the search results date range; for example, 5 March gives
     * "05".
     */
    private final SimpleDateFormat dayDateFormat = new SimpleDateFormat("dd", Locale.getDefault());

    /**
     * Resort whose code is sent with the booking-detail and select-room analytics; those back
     * buttons dereference it, so setCurrentResort must be called before those headers are used.
     */
    private Resort currentResort;
    /**
     * Animated progress dialog shown during the config download and the kiosk registration.
     * showKioskAlertDialog, displayKiosk and WaitThread dismiss it.
     */
    private ProgressBarAnimationDialog dialogProgressBar;


    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as a receiver or service, start
     * this screen.
     */
    public static void launchForNearHotels(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_OPEN_NEAR_HOTELS, true);
        context.startActivity(intent);
    }

    /**
     * Opens resort details on top of the search home. NEW_TASK together with CLEAR_TASK throws
     * away the existing task, so this activity becomes its root. The resort is cast to Parcelable
     * so the Parcelable overload of putExtra is chosen.
     */
    public static void launchForHotelDetails(Context context, Resort resort) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(Parameters.EXTRA_HOME_ACTIVITY_IS_FIRST_PAGE, false);
        intent.putExtra(Parameters.EXTRA_HOME_ACTIVITY_RESORT, (Parcelable) resort);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before setUpDrawer and switchHeader, which look up views in it.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.screen_home_activity);
        // Hands this activity to the attribution SDK so it can read referral data, then records
        // the session.
        Tune.getInstance().setReferralSources(this);
        Tune.getInstance().measureSession();

        dialogProgressBar = new ProgressBarAnimationDialog(this);

        // The startup dialog cannot be dismissed by back or an outside touch, so one of its two
        // buttons must be chosen. The install button opens the store page through the market:
        // scheme and falls back to the web store URL when no app handles that scheme.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.dialog_transition_title)
                .setMessage(R.string.dialog_transition_message)
                .setPositiveButton(R.string.dialog_transition_install, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tallevik.app"));
                            startActivity(intent);
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.tallevik.app")));
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.default_cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // The cancel path does all startup loading: config and banners, with the
                        // progress dialog and version check, and then kiosk token registration and
                        // the fetch of reservation site IDs. None of this runs when the install
                        // button is chosen.
                        callAPIConfigAndBanners();
                        KioskManager.getInstance(getApplicationContext()).registerToken();
                        KioskManager.getInstance(getApplicationContext()).getAllReservationsSiteIds();
                        dialog.dismiss();
                    }
                }).setCancelable(false);
        builder.show();

        // Inflated once with no parent and reused as the action bar custom view by
        // changeIndicatorHeader. The drawer callbacks update its indicator image.
        indicatorHeader = getLayoutInflater().inflate(R.layout.header_indicator, null);
        sideMenuDrawer = new Drawer();

        Intent intent = getIntent();

        isFirstPage = intent.getBooleanExtra(Parameters.EXTRA_HOME_ACTIVITY_IS_FIRST_PAGE, true);
        if (isFirstPage) {
            // The launch count is read before it is incremented, so the first three launches send
            // firstOpen, secondOpen and thirdOpen. For example, a stored 2 sends thirdOpen and
            // then becomes 3; counts of 3 and above send nothing.
            switch (LouvreSharedPreferences.getNbLaunches(getApplicationContext())) {
                case 0:
                    AnalyticsManager.sendTuneCustomEvent("firstOpen");
                    break;
                case 1:
                    AnalyticsManager.sendTuneCustomEvent("secondOpen");
                    break;

                case 2:
                    AnalyticsManager.sendTuneCustomEvent("thirdOpen");
                    break;
            }
            LouvreSharedPreferences.incrementNbLaunches(getApplicationContext());

            // saveInBackStack is false, so the back stack is cleared and the search home becomes
            // the root screen.
            pushFragment(SearchHomeFragment.newInstance(), false, false);
            // setUpDrawer assigns mDrawerLayout and the drawer views, so it must come before
            // setActive marks the search entry as selected.
            setUpDrawer();
            sideMenuDrawer.setActive(this, R.id.searchHotelsIcon, R.drawable.ic_search_active, R.id.searchHotelsText, R.id.searchHotelsArrow, DrawerType.WITH_IMAGE);
        } else {
            // Resort sent by launchForHotelDetails; it is also kept for the analytics that use
            // currentResort.
            Resort resort = intent.getParcelableExtra(Parameters.EXTRA_HOME_ACTIVITY_RESORT);

            setCurrentResort(resort);

            pushFragment(SearchHomeFragment.newInstance(), false, false);
            setUpDrawer();
            sideMenuDrawer.setActive(this, R.id.searchHotelsIcon, R.drawable.ic_search_active, R.id.searchHotelsText, R.id.searchHotelsArrow, DrawerType.WITH_IMAGE);
            // Pushed onto the back stack with animation above the search home, so back returns to
            // search instead of closing the activity.
            pushFragment(ResortFragment.newInstance(resort, ResortFragment.TYPE_SEARCH), true, true);
        }
    }

    /**
     * Finds the drawer views and wires each entry. Most navigation entries follow one pattern:
     * send analytics; if their HeaderType is not already active, push their fragment as the new
     * root, close the drawer, mark the entry selected and record it in activeFragment; otherwise
     * only close the drawer.
     */
    private void setUpDrawer() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerListener(this);

        navigationDrawerLayout = (ScrollView) findViewById(R.id.navigation_drawer_layout);
        mAlertAboutMyBookingBtn = (ToggleButton) findViewById(R.id.bookingRemindersSwitch);

        // Alert about my booking btn updating.
        if (LouvreSharedPreferences.getBooleanPreference(this, NOTIFICATION_MY_BOOKING, false)) {
            // The saved preference sets the initial state before the listener is attached, so
            // restoring it neither sends analytics nor rewrites the preference.
            mAlertAboutMyBookingBtn.setChecked(true);
        } else {
            mAlertAboutMyBookingBtn.setChecked(false);
        }

        mAlertAboutMyBookingBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsManager.sendAction("SideMenu", (isChecked ? "Reminder.ON" : "Reminder.OFF"));
                updateToggleButton(buttonView, isChecked);

                // Written on every change, so the drawer shows the same state after a restart.
                LouvreSharedPreferences.setBooleanPreference(HomeActivity.this, NOTIFICATION_MY_BOOKING, isChecked);
            }
        });

        // The listener did not fire for the initial state, so the layout for that state is applied
        // here by hand.
        updateToggleButton(mAlertAboutMyBookingBtn, mAlertAboutMyBookingBtn.isChecked());

        // Legal Notice.
        mLegalNoticeView = (LinearLayout) findViewById(R.id.legalNoticeItem);

        mLegalNoticeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                AnalyticsManager.sendAction("SideMenu", "LegalNotice");
                if (!activeFragment.equals(HeaderType.LEGAL)) {
                    // The legal notice URL comes from the config stored by
                    // callAPIConfigAndBanners; the chain of getters is dereferenced with no null
                    // checks.
                    pushFragment(CampanileWebFragment.newInstance(CampanileApplication.getInstance().getConfigFileDto().getResponse().getSettings().getWebview().getLegal_notice(), HeaderType.LEGAL, false), false, false);
                    closeDrawer();

                    // Zeros for the icon ids and DrawerType.OTHER mark a text-only entry as
                    // selected.
                    sideMenuDrawer.setActive(HomeActivity.this, 0, 0, R.id.legalNoticeText, R.id.legalNoticeArrow, DrawerType.OTHER);
                    // Only this entry, among the drawer entries, also switches the header itself.
                    switchHeader(HeaderType.LEGAL);
                    activeFragment = HeaderType.LEGAL;
                } else {
                    closeDrawer();
                }
            }
        });

        // Terms & conditions.
        mTermsAndConditionsView = (LinearLayout) findViewById(R.id.termConditionsOfSaleItem);
        mTermsAndConditionsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsManager.sendAction("SideMenu", "TermsConditions");
                if (!activeFragment.equals(HeaderType.TERM)) {
                    // Same flow as the legal notice, with the terms and conditions URL from the
                    // config; no header switch is made here.
                    pushFragment(CampanileWebFragment.newInstance(CampanileApplication.getInstance().getConfigFileDto().getResponse().getSettings().getWebview().getTerms_and_conditions(), HeaderType.TERM, false), false, false);
                    closeDrawer();

                    sideMenuDrawer.setActive(HomeActivity.this, 0, 0, R.id.termConditionsOfSaleText, R.id.termConditionsOfSaleArrow, DrawerType.OTHER);
                    activeFragment = HeaderType.TERM;
                } else {

                    closeDrawer();
                }

            }
        });

        // Rate the app.
        mRateAppView = (LinearLayout) findViewById(R.id.rateAppItem);
        mRateAppView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsManager.sendAction("SideMenu", "RateApp");
                try {
                    // Opens this app's own store page with the same market:-scheme and web-URL
                    // fallback as the startup dialog; activeFragment is left unchanged.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }

                closeDrawer();

            }
        });

        // Previous searches.
        mPreviousSearchesView = (LinearLayout) findViewById(R.id.lastSearchesItem);
        mPreviousSearchesView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsManager.sendAction("SideMenu", "LastSearches");
                if (!activeFragment.equals(HeaderType.SEARCH_HISTORY)) {
                    // Same navigation pattern as the other entries, with a text-only selected
                    // state.
                    pushFragment(SearchHistoryFragment.newInstance(), false, false);
                    closeDrawer();
                    sideMenuDrawer.setActive(HomeActivity.this, 0, 0, R.id.lastSearchesText, R.id.lastSearchesArrow, DrawerType.OTHER);
                    activeFragment = HeaderType.SEARCH_HISTORY;
                } else {
                    closeDrawer();
                }
            }
        });

        // Recently viewed hotels.
        mRecentlyViewedHotelsView = (LinearLayout) findViewById(R.id.lastBrowsedHotelsItem);
        mRecentlyViewedHotelsView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsManager.sendAction("SideMenu", "LastViewed");
                if (!activeFragment.equals(HeaderType.LAST_BROWSED_HOTELS)) {
                    pushFragment(RecentlyViewedResorts.create(), false, false);
                    closeDrawer();
                    sideMenuDrawer.setActive(HomeActivity.this, 0, 0, R.id.lastBrowsedHotelsText, R.id.lastBrowsedHotelsArrow, DrawerType.OTHER);
                    activeFragment = HeaderType.LAST_BROWSED_HOTELS;
                } else {
                    closeDrawer();
                }
            }
        });

        // Search Hotels.
        searchHotelsItem = (LinearLayout) findViewById(R.id.searchHotelsItem);
        searchHotelsItem.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                AnalyticsManager.sendAction("SideMenu", "Search");
                if (!activeFragment.equals(HeaderType.SEARCH_RESULTS)) {
                    // The active check uses SEARCH_RESULTS, the same value activeFragment starts
                    // with, although the search home is the screen pushed.
                    pushFragment(SearchHomeFragment.newInstance(), false, false);
                    closeDrawer();
                    sideMenuDrawer.setActive(HomeActivity.this, R.id.searchHotelsIcon, R.drawable.ic_search_active, R.id.searchHotelsText, R.id.searchHotelsArrow, DrawerType.WITH_IMAGE);
                    activeFragment = HeaderType.SEARCH_RESULTS;
                } else {
                    closeDrawer();
                }
            }
        });

        // My Account section
        myAccountItem = (LinearLayout) findViewById(R.id.myAccountItem);
        myAccountItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsManager.sendAction("SideMenu", "CustomerAccount");
                if (!activeFragment.equals(HeaderType.MY_ACCOUNT)) {
                    // The saved login flag picks the profile or the sign-in screen; both are
                    // recorded as MY_ACCOUNT, so a second click only closes the drawer whichever
                    // one is shown.
                    if (LouvreSharedPreferences.getBooleanPreference(HomeActivity.this, Parameters.ACCOUNT_IS_LOGGED, false)) {
                        pushFragment(ProfileFragment.newInstance(false), false, false);
                    } else {
                        pushFragment(SignInFragment.newInstance(), false, false);
                    }
                    closeDrawer();
                    sideMenuDrawer.setActive(HomeActivity.this, R.id.myAccountIcon, R.drawable.ic_drawer_my_account_selected, R.id.myAccountText, R.id.myAccountArrow, DrawerType.WITH_IMAGE);
                    activeFragment = HeaderType.MY_ACCOUNT;
                } else {
                    closeDrawer();
                }
            }
        });

        // My Bookings section
        myBookingsItem = (LinearLayout) findViewById(R.id.myBookingsItem);
        myBookingsItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsManager.sendAction("SideMenu", "Bookings");
                if (!activeFragment.equals(HeaderType.MY_BOOKINGS)) {
                    // Pushes the bookings list as root; the kiosk flow can also push it through
                    // onDeviceRegistered.
                    pushFragment(BookingsHomeFragment.create(), false, false);
                    closeDrawer();
                    sideMenuDrawer.setActive(HomeActivity.this, R.id.myBookingsIcon, R.drawable.ic_mybookings_active, R.id.myBookingsText, R.id.myBookingsArrow, DrawerType.WITH_IMAGE);
                    activeFragment = HeaderType.MY_BOOKINGS;
                } else {
                    closeDrawer();
                }
            }
        });

        // My Favourites Hotels section.
        myFavouritesHotelsItem = (LinearLayout) findViewById(R.id.myFavouritesHotelsItem);
        myFavouritesHotelsItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsManager.sendAction("SideMenu", "Fav");
                if (!activeFragment.equals(HeaderType.FAVORITE_HOME)) {
                    pushFragment(FavouritesHomeFragment.create(), false, false);
                    closeDrawer();
                    sideMenuDrawer.setActive(HomeActivity.this, R.id.myFavouritesHotelsIcon, R.drawable.ic_myfavhotels_active, R.id.myFavouritesHotelsText, R.id.myFavouritesHotelsArrow, DrawerType.WITH_IMAGE);
                    activeFragment = HeaderType.FAVORITE_HOME;
                } else {
                    closeDrawer();
                }
            }
        });

        // My Kiosk section.
        myKioskItem = (LinearLayout) findViewById(R.id.myKioskItem);
        myKioskItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the user is logged in, no screen is pushed here: registerToken reports back
                // through onDeviceRegistered, and activeFragment changes only once displayKiosk
                // runs. When logged out, the sign-in screen is shown and the account entry, not
                // the kiosk entry, is marked active.
                if (!activeFragment.equals(HeaderType.KIOSK)) {
                    if (LouvreSharedPreferences.getBooleanPreference(HomeActivity.this, Parameters.ACCOUNT_IS_LOGGED, false)) {
                        // Shown until one of the kiosk outcomes dismisses it in displayKiosk or
                        // showKioskAlertDialog.
                        dialogProgressBar.show();
                        dialogProgressBar.getBannerAnimation().start();
                        KioskManager.getInstance(getApplicationContext()).registerToken(HomeActivity.this);
                    } else {
                        pushFragment(SignInFragment.newInstance(), false, false);
                        closeDrawer();
                        sideMenuDrawer.setActive(HomeActivity.this, R.id.myAccountIcon, R.drawable.ic_drawer_my_account_selected, R.id.myAccountText, R.id.myAccountArrow, DrawerType.WITH_IMAGE);
                        activeFragment = HeaderType.MY_ACCOUNT;
                    }
                } else {
                    closeDrawer();
                }
            }
        });


    }

    @Override
    protected void onResume() {
        // super.onResume runs first so that the fragment manager is back in a resumed state before
        // any deferred transaction is replayed.
        super.onResume();
        // Checked on every resume, so a missing, outdated or disabled Play services install shows
        // its dialog again each time the screen returns.
        chechGooglePlayServicesAvailable();
        // The flag is cleared before the replays; otherwise they would be deferred again instead
        // of committed.
        onSaveInstanceStateCalled = false;
        if (fragmentTransactionRemoveLost) {
            fragmentTransactionRemoveLost = false;
            // A deferred removal is replayed before a deferred push, keeping the two in that
            // order.
            removeFragment(fragmentForRestoringRemove);
        }
        if (fragmentTransactionPushLost) {
            fragmentTransactionPushLost = false;
            // Replayed without animation, because the deferred animate flag is not stored.
            pushFragment(fragmentForRestoringPush, shouldSavePrevious, false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the store activity started by createForceVersionDialog uses this code; a return
        // from it checks the version again.
        if (requestCode == UPDATE_REQUEST_CODE) {
            checkIfNewVersion();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Set before super so that any push or removal made during state saving is deferred
        // instead of committed.
        onSaveInstanceStateCalled = true;
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The restored state means transactions can be committed again.
        onSaveInstanceStateCalled = false;
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // In case of Drawer selection.
            case android.R.id.home:
                if (mDrawerLayout.isDrawerOpen(navigationDrawerLayout)) {
                    mDrawerLayout.closeDrawer(navigationDrawerLayout);
                } else {
                    mDrawerLayout.openDrawer(navigationDrawerLayout);
                }
                return true;

            case R.id.action_call:
                // Returning false leaves the call action unconsumed; every other id is reported as
                // handled by the default branch.
                return false;
            default:
                return true;
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Both drawer callbacks call slideOnIndicator, which reads the drawer's current state and
        // sets the indicator image to match.
        slideOnIndicator(indicatorHeader);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        slideOnIndicator(indicatorHeader);

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void onBackPressed() {
        // In landscape, with resort details as the last pushed fragment, the first back press only
        // turns the screen back to portrait, and a second press navigates back.
        if (mCurrentFragment != null && mCurrentFragment instanceof ResortFragment && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends two independent requests. Only the config callbacks close the progress dialog, through
     * WaitThread, which leads to the version check on success or the retry dialog on failure.
     * Banner failures are ignored.
     */
    private void callAPIConfigAndBanners() {
        dialogProgressBar.show();
        dialogProgressBar.getBannerAnimation().start();

        // The saved resorts are refreshed for the current locale before the downloads start.
        PersistedResorts.getCurrent(getApplicationContext()).refreshPersistedResortsLocale(getApplicationContext());

        // ConfigFileDto
        API.getInstance(this).getConfigFileRequest().getConfigFile(new Response.Listener<ConfigFileDto>() {

            @Override
            public void onResponse(ConfigFileDto configFileDto) {
                ALog.i(this.getClass(), "ConfigFileDto current update: " + configFileDto.getResponse().getSettings().getInapp().getCurrent_update());
                ALog.i(this.getClass(), "ConfigFileDto min update: " + configFileDto.getResponse().getSettings().getInapp().getMin_update());

                // Stored on the application before WaitThread starts, because checkIfNewVersion
                // and the legal and terms entries read it from there.
                CampanileApplication.getInstance().setConfigFileDto(configFileDto);

                // WaitThread waits briefly off the main thread and then finishes on the UI thread.
                new WaitThread(true).start();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ALog.d(this.getClass(), "ConfigFileDto ERROR: " + error.getMessage());

                new WaitThread(false).start();
            }
        });

        // Banners
        API.getInstance(this).getBannersRequest().getBanners(new Response.Listener<BannersDto>() {

            @Override
            public void onResponse(BannersDto bannersDto) {
                // Stored even when no search fragment is found, so a search home created later can
                // read the banners from the application.
                CampanileApplication.getInstance().setBannersDto(bannersDto);
                if (getSupportFragmentManager() != null) {
                    FragmentManager fm = getSupportFragmentManager();
                    // With more than one back stack entry, banners are refreshed only when the top
                    // entry is named after the search entry type; otherwise the search fragment is
                    // looked up by its tag (set in pushFragment).
                    if (fm.getBackStackEntryCount() > 1) {
                        // Position of the top entry in the back stack; for example, with three
                        // entries it is index 2.
                        int index = fm.getBackStackEntryCount() - 1;
                        FragmentManager.BackStackEntry backEntry = fm.getBackStackEntryAt(index);

                        if (EntryType.SEARCH.name().equals(backEntry.getName())) {
                            SearchHomeFragment fragment = (SearchHomeFragment) fm.findFragmentByTag(EntryType.SEARCH.name());

                            if (fragment != null) {
                                fragment.setBanners();
                            }
                        }
                    } else {
                        SearchHomeFragment fragment = (SearchHomeFragment) fm.findFragmentByTag(EntryType.SEARCH.name());

                        if (fragment != null) {
                            fragment.setBanners();
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {

            // A banner failure leaves the earlier banner data, if any, in place and shows nothing.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    /**
     * Only the missing, update-required and disabled results show the Play services error dialog,
     * each with request code 1, and cancelling that dialog finishes this activity. Success and any
     * other result do nothing.
     */
    private void chechGooglePlayServicesAvailable() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        Dialog dialog;

        switch (resultCode) {
            case (ConnectionResult.SERVICE_MISSING):
                dialog = GooglePlayServicesUtil.getErrorDialog(ConnectionResult.SERVICE_MISSING, this,
                        1,
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.cancel();
                                HomeActivity.this.finish();
                            }
                        });
                dialog.show();
                break;

            case (ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED):
                dialog = GooglePlayServicesUtil.getErrorDialog(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED, this,
                        1,
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.cancel();
                                HomeActivity.this.finish();
                            }
                        });
                dialog.show();
                break;

            case (ConnectionResult.SERVICE_DISABLED):
                dialog = GooglePlayServicesUtil.getErrorDialog(ConnectionResult.SERVICE_DISABLED, this,
                        1,
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.cancel();
                                HomeActivity.this.finish();
                            }
                        });
                dialog.show();
                break;

            default:
                break;
        }

    }

    /**
     * Inflates a new tab_indicator view on every call and sets its label to the given text.
     */
    public View getTabView(String titre) {
        LinearLayout view = (LinearLayout) getLayoutInflater().inflate(R.layout.tab_indicator, null);
        TextView textview = (TextView) view.findViewById(R.id.tab_text);
        textview.setText(titre);
        return view;
    }

    /**
     * Called to push a new fragment inside the current activity
     *
     * @param fragment        the fragment to be displayed
     * @param saveInBackStack true if the transaction has to be added to the back stack, false to clear the
     *                        back stack before replacing the current fragment
     * @param animate         true to play the swipe animations on the transaction
     */
    public void pushFragment(Fragment fragment, boolean saveInBackStack, boolean animate) {
        // Fragments passed while state is saved are deferred, and only the latest one is kept. A
        // null fragment is ignored when committing but still stored and flagged when deferred, and
        // its replay is then ignored too.
        if (!onSaveInstanceStateCalled) {
            if (fragment != null) {
                // Assigned before the commit so that callers reading it right after this call see
                // the new fragment.
                mCurrentFragment = fragment;

                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                if (animate) {
                    transaction.setCustomAnimations(R.anim.swipe_in_right_to_left, R.anim.swipe_out_right_to_left, R.anim.swipe_in_left_to_right, R.anim.swipe_out_left_to_right);
                }

                // The search home is tagged so that the banner download can find it.
                transaction.replace(R.id.realTabContent, fragment, fragment instanceof SearchHomeFragment ? EntryType.SEARCH.name() : null);

                if (saveInBackStack) {
                    transaction.addToBackStack(null);
                } else {
                    // popBackStack is queued before the replace is committed, so the pops run
                    // first and leave the new fragment as the single root screen instead of
                    // popping it.
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                // Allows the commit even if state saving has begun between the flag check and
                // here.
                transaction.commitAllowingStateLoss();
            }
        } else {
            // A later deferral overwrites this one, so only the last push asked for while state is
            // saved is replayed in onResume.
            fragmentTransactionPushLost = true;
            fragmentForRestoringPush = fragment;
            shouldSavePrevious = saveInBackStack;
        }
    }

    /**
     * Switch the Header for the Views of the HomeActivity
     *
     * @param type the TypeHeader to designate what type of header should be displayed
     */
    @SuppressLint("InflateParams")
    @SuppressWarnings("deprecation")
    public void switchHeader(HeaderType type) {
        // Each branch sets the action bar display flags and either inflates a fresh custom header
        // or reuses indicatorHeader. Top-level screens unlock the drawer, and detail screens with
        // a back button lock it closed. MORE_HOME shows the plain title instead and leaves the
        // drawer lock unchanged.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Header/Title for Default behaviour.
        TextView headerView = (TextView) inflater.inflate(R.layout.header_title, null).findViewById(R.id.headerTitleText);

        if (type.equals(HeaderType.COMMON)) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            View headerHome = inflater.inflate(R.layout.header_home, null);
            ImageView userAccountImage = (ImageView) headerHome.findViewById(R.id.userAccountImage);
            // Mirrors the drawer's account entry, picking profile or sign-in from the saved login
            // flag, but reports the click under the Search page.
            userAccountImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (LouvreSharedPreferences.getBooleanPreference(HomeActivity.this, Parameters.ACCOUNT_IS_LOGGED, false)) {
                        pushFragment(ProfileFragment.newInstance(false), false, false);
                    } else {
                        pushFragment(SignInFragment.newInstance(), false, false);
                    }

                    closeDrawer();
                    sideMenuDrawer.setActive(HomeActivity.this, R.id.myAccountIcon, R.drawable.ic_drawer_my_account_selected, R.id.myAccountText, R.id.myAccountArrow, DrawerType.WITH_IMAGE);
                    activeFragment = HeaderType.MY_ACCOUNT;
                    AnalyticsManager.sendAction("Search", "CustomerAccount");
                }
            });

            RelativeLayout indicatorButton = (RelativeLayout) headerHome.findViewById(R.id.indicatorButton);
            indicatorButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickOnIndicator(v);
                }
            });

            actionBar.setCustomView(headerHome);

            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else if (type.equals(HeaderType.SEARCH_RESULTS)) {
            // Dates, location and guest counts all come from the current SearchCriteria, so this
            // header reflects the search as it stands when the header is built.
            SearchCriteria searchCriteria = SearchCriteria.getCurrent(this);

            View headerSearchResults = inflater.inflate(R.layout.header_result_search, null);

            TextView datesPickerTv = (TextView) headerSearchResults.findViewById(R.id.hrs_dates_tv);

            // Each date is the two-digit day plus the short month name. Calendar.MONTH is
            // zero-based, so 5 March to 12 March reads day "05" with short_months[2] and day "12"
            // with short_months[2], joined by " - ".
            String beginning = dayDateFormat.format(searchCriteria.arrival.getTime()),
                    ending = dayDateFormat.format(searchCriteria.departure.getTime());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(searchCriteria.arrival);
            beginning = beginning + " " + getShortMonth(calendar.get(Calendar.MONTH));
            calendar.setTime(searchCriteria.departure);
            ending = ending + " " + getShortMonth(calendar.get(Calendar.MONTH));
            datesPickerTv.setText(beginning + " - " + ending);

            tvLocation = (TextView) headerSearchResults.findViewById(R.id.hrs_location_tv);
            tvLocation.setText(searchCriteria.getCompleteLocation(this));

            TextView adultsPickerTv = (TextView) headerSearchResults.findViewById(R.id.hrs_adults_tv);
            adultsPickerTv.setText("" + searchCriteria.adults);

            TextView childrenPickerTv = (TextView) headerSearchResults.findViewById(R.id.hrs_children_tv);
            // INVISIBLE, not GONE, keeps the children label's space in the layout when there are
            // no children.
            if (searchCriteria.children > 0) {
                childrenPickerTv.setVisibility(View.VISIBLE);
                childrenPickerTv.setText("" + searchCriteria.children);
            } else {
                childrenPickerTv.setVisibility(View.INVISIBLE);
            }

            mapListButton = (LinearLayout) headerSearchResults.findViewById(R.id.map_list_button);
            mapListImageView = (ImageView) headerSearchResults.findViewById(R.id.map_list_image);
            mapListButton.setVisibility(View.VISIBLE);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            RelativeLayout backButton = (RelativeLayout) headerSearchResults.findViewById(R.id.backButton);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The back analytics are sent only when the last pushed fragment is the
                    // results list; its map or list mode picks the action name.
                    if (mCurrentFragment instanceof SearchResultFragment) {
                        if (((SearchResultFragment) mCurrentFragment).getCheckIsMapActive()) {
                            AnalyticsManager.sendAction("Search.Map", "Back");
                        } else {
                            AnalyticsManager.sendAction("Search.List", "Back");
                        }
                    }

                    onBackPressed();
                }
            });

            actionBar.setCustomView(headerSearchResults);
        } else if (type.equals(HeaderType.RESORT_DETAILS_BY_FAVORITE)) {
            View headerResortByFavorite = inflater.inflate(R.layout.header_resort_by_favorite, null);

            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

            RelativeLayout backButton = (RelativeLayout) headerResortByFavorite.findViewById(R.id.backButton);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            actionBar.setCustomView(headerResortByFavorite);
        } else if (type.equals(HeaderType.FAVORITE_HOME)) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // Reuses the shared indicatorHeader with a text title in place of the logo.
            changeIndicatorHeader(false, R.string.my_favorite_hotels);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else if (type.equals(HeaderType.MORE_HOME)) {
            ActionBar actionBar = getSupportActionBar();

            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            // Standard title with the home icon, not a custom view; the drawer lock mode is not
            // touched.
            actionBar.setDisplayShowTitleEnabled(true);

            actionBar.setTitle(R.string.more_information);
        } else if (type.equals(HeaderType.SELECT_ROOM)) {
            View headerBookingSelectRoom = inflater.inflate(R.layout.header_booking_select_room, null);
            TextView cancelTv = (TextView) headerBookingSelectRoom.findViewById(R.id.hbsr_cancel_tv);
            // Cancel goes back without analytics, while the back button also records the action
            // with the current resort's code.
            cancelTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            RelativeLayout backButton = (RelativeLayout) headerBookingSelectRoom.findViewById(R.id.backButton);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    tagBookAction("Search.Rates", "Back");
                    onBackPressed();
                }
            });

            ActionBar actionBar = getSupportActionBar();

            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayUseLogoEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setCustomView(headerBookingSelectRoom);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if (type.equals(HeaderType.MY_BOOKINGS_DETAILS)) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            View headerBookingDetail = inflater.inflate(R.layout.header_title_booking_detail, null);

            TextView myBookingsText = (TextView) headerBookingDetail.findViewById(R.id.headerTitleText);

            myBookingsText.setText(getString(R.string.MyReservations));

            actionBar.setCustomView(headerBookingDetail);

            RelativeLayout backButton = (RelativeLayout) headerBookingDetail.findViewById(R.id.backButton);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // currentResort must have been set, because its code is read on every click.
                    AnalyticsManager.sendActionWithHotelID("Bookings.Details", "Back", currentResort.code);
                    onBackPressed();
                }
            });
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if (type.equals(HeaderType.MY_ACCOUNT)) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            changeIndicatorHeader(false, R.string.drawerMyAccount);

            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else if (type.equals(HeaderType.MY_BOOKINGS)) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            View headerMyBooking = inflater.inflate(R.layout.header_my_booking, null);
            // Stored so the bookings fragment can reach the add-booking button through
            // getAddBookingBtn.
            addBookingBtn = (ImageButton) headerMyBooking.findViewById(R.id.imageButton_addBooking);

            ImageView logoView = (ImageView) headerMyBooking.findViewById(R.id.logoIcon);
            TextView textView = (TextView) headerMyBooking.findViewById(R.id.aTitle);

            logoView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(R.string.drawerMyBookings);

            RelativeLayout indicatorButton = (RelativeLayout) headerMyBooking.findViewById(R.id.indicatorButton);
            indicatorButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    clickOnIndicator(v);
                }
            });

            actionBar.setCustomView(headerMyBooking);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else if (type.equals(HeaderType.MY_BOOKINGS_OFFLINE_MODE)) {
            ActionBar actionBar = getSupportActionBar();
            // Hides the whole action bar; none of the branches in this method call show().
            actionBar.hide();

            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if (type.equals(HeaderType.LAST_BROWSED_HOTELS)) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            changeIndicatorHeader(false, R.string.viewed_hotels_history);

            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else if (type.equals(HeaderType.SEARCH_HISTORY)) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            changeIndicatorHeader(false, R.string.previous_searches_history);

            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else if (type.equals(HeaderType.TERM)) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            changeIndicatorHeader(false, R.string.more_terms_and_conditions);

            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else if (type.equals(HeaderType.LEGAL)) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            changeIndicatorHeader(false, R.string.more_legal_notice);
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        } else if (type.equals(HeaderType.TA_REVIEW)) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            View headerTrip = inflater.inflate(R.layout.header_title_booking_detail, null);

            TextView travelerelRatingText = (TextView) headerTrip.findViewById(R.id.headerTitleText);

            // Reuses the booking detail header layout with the traveller rating title.
            travelerelRatingText.setText(getString(R.string.tripAdvisorTravelerelRating));

            actionBar.setCustomView(headerTrip);

            RelativeLayout backButton = (RelativeLayout) headerTrip.findViewById(R.id.backButton);
            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else if (type.equals(HeaderType.KIOSK)) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);

            // Like the other top-level screens, it reuses indicatorHeader with a text title and
            // unlocks the drawer.
            changeIndicatorHeader(false, R.string.drawerMyKiosk);

            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void setCurrentResort(Resort resort) {
        currentResort = resort;
    }

    public void setCurrentSearchType(int searchType) {
        // The type is also passed on to AnalyticsManager, so later events carry it.
        mCurrentSearchType = searchType;
        AnalyticsManager.setCurrentSearchType(searchType);
    }

    public int getCurrentSearchType() {
        return mCurrentSearchType;
    }

    /**
     * Get The short Name for Month, eg: Mar for March.
     */
    private String getShortMonth(int month) {
        // month is the zero-based Calendar.MONTH value, so short_months needs twelve entries;
        // index 2 is March's short name.
        return getResources().getStringArray(R.array.short_months)[month];
    }

    /**
     * Removes the given Fragment from the Screen. If is onSaveInstanceState state
     * then this action is postponed to the onResume.
     *
     * @param fragment the fragment to delete
     */
    public void removeFragment(Fragment fragment) {
        // A null fragment is ignored. When not deferred, the fragment is removed and the top back
        // stack entry is popped as well, so one call undoes one saved push. When state is saved,
        // only the last removal asked for is kept and replayed in onResume.
        if (fragment != null) {
            if (!onSaveInstanceStateCalled) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                getSupportFragmentManager().popBackStack();
            } else {
                fragmentTransactionRemoveLost = true;
                fragmentForRestoringRemove = fragment;
            }
        }
    }

    /**
     * Hide the keyboard
     */
    public void hideKeyboard() {
        // The window is first set to keep the keyboard hidden, and then, if a view has focus, its
        // window token is used to close the keyboard now. With no focused view only the window
        // setting applies.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        }
    }

    public String getConfigFromAsset() {
        // Reads the asset named after the app_key string with a ".json" suffix; for a key "abc",
        // that is "abc.json".
        String ConfigString = GeneralUtils.getFileFromAsset(getApplicationContext(),
                getResources().getString(R.string.app_key) + ".json");
        return ConfigString;
    }

    /**
     * Moves the toggle's text to the side matching its state, with 15dp of padding on that side:
     * right when on, left when off.
     */
    private void updateToggleButton(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            buttonView.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            buttonView.setPadding(0, 0, Metrics.dpToPx(15), 0);
        } else {
            buttonView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            buttonView.setPadding(Metrics.dpToPx(15), 0, 0, 0);
        }
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(navigationDrawerLayout);
    }

    public void openDrawer() {
        // Opening from code records a SideMenu page view; opening by swipe or the home button does
        // not go through here.
        AnalyticsManager.sendPage("SideMenu");
        mDrawerLayout.openDrawer(navigationDrawerLayout);
    }

    /**
     * LOCK_MODE_LOCKED_CLOSED closes the drawer and blocks swipe opening until enableDrawer or a
     * header switch unlocks it.
     */
    public void disableDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void enableDrawer() {
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void clickOnIndicator(View v) {
        // An open drawer gets the ic_menu_new image and is closed.
        if (mDrawerLayout.isDrawerOpen(navigationDrawerLayout)) {
            ImageView indicatorImage = (ImageView) v.findViewById(R.id.indicatorImage);
            indicatorImage.setImageResource(R.drawable.ic_menu_new);
            closeDrawer();
        }

        // The drawer state is read again here; a closed drawer gets ic_menu_small and is opened
        // through openDrawer, which also records the page view.
        if (!mDrawerLayout.isDrawerOpen(navigationDrawerLayout)) {
            ImageView indicatorImage = (ImageView) v.findViewById(R.id.indicatorImage);
            indicatorImage.setImageResource(R.drawable.ic_menu_small);
            openDrawer();
        }
    }

    /**
     * Sets the indicator image from the drawer's current state: ic_menu_new when closed,
     * ic_menu_small when open.
     */
    public void slideOnIndicator(View v) {
        if (!mDrawerLayout.isDrawerOpen(navigationDrawerLayout)) {
            ImageView indicatorImage = (ImageView) v.findViewById(R.id.indicatorImage);
            indicatorImage.setImageResource(R.drawable.ic_menu_new);
        }

        if (mDrawerLayout.isDrawerOpen(navigationDrawerLayout)) {
            ImageView indicatorImage = (ImageView) v.findViewById(R.id.indicatorImage);
            indicatorImage.setImageResource(R.drawable.ic_menu_small);
        }
    }

    /**
     * With isLogo true, the logo is shown and resourceId is ignored; with false, the title text is
     * shown. The click listener is set again on each call and always acts on the shared
     * indicatorHeader, not on the clicked view. The shared view then becomes the action bar's
     * custom view.
     */
    public void changeIndicatorHeader(boolean isLogo, int resourceId) {
        if (isLogo) {
            ImageView logoView = (ImageView) indicatorHeader.findViewById(R.id.logoIcon);
            TextView textView = (TextView) indicatorHeader.findViewById(R.id.aTitle);

            logoView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        } else {
            ImageView logoView = (ImageView) indicatorHeader.findViewById(R.id.logoIcon);
            TextView textView = (TextView) indicatorHeader.findViewById(R.id.aTitle);

            logoView.setVisibility(View.GONE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(getString(resourceId));
        }

        RelativeLayout indicatorButton = (RelativeLayout) indicatorHeader.findViewById(R.id.indicatorButton);
        indicatorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickOnIndicator(indicatorHeader);
            }
        });

        getSupportActionBar().setCustomView(indicatorHeader);
    }

    /**
     * isFirstPage comes from the launch intent, and fragments may change it through setFirstPage.
     */
    public boolean isFirstPage() {
        return isFirstPage;
    }

    public void setFirstPage(boolean isFirstPage) {
        this.isFirstPage = isFirstPage;
    }

    public LinearLayout getMapListButton() {
        return mapListButton;
    }

    public void setMapListButton(LinearLayout button) {
        mapListButton = button;
    }

    public ImageView getMapListImageView() {
        return mapListImageView;
    }

    public void setMapListImageView(ImageView imageView) {
        mapListImageView = imageView;
    }

    public TextView getTvLocation() {
        return tvLocation;
    }

    public void setTvLocation(TextView tvLocation) {
        this.tvLocation = tvLocation;
    }

    /**
     * Null until the MY_BOOKINGS header has been built.
     */
    public ImageButton getAddBookingBtn() {
        return addBookingBtn;
    }


    /**
     * Compares the installed versionCode with the config's min_update, both as doubles. For
     * example, versionCode 40 with min_update "41" gives 40 < 41, which shows the forced-update
     * dialog. Any exception, such as a missing config or a min_update that does not parse, is
     * logged and no dialog is shown.
     */
    private void checkIfNewVersion() {
        try {
            double myVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            double minVersion = Double.parseDouble(CampanileApplication.getInstance().getConfigFileDto().getResponse().getSettings().getInapp().getMin_update());

            ALog.e("ConfigFileDto: myVersion = " + myVersion + ", minVersion = " + minVersion);

            if (myVersion < minVersion) {
                createForceVersionDialog();
            }
        } catch (Exception e) {
            ALog.e("checkIfNewVersion", "checkIfNewVersion catch");
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch. Update opens the store page for
     * result, so returning rechecks the version; the other button opens bookings with the drawer
     * flagged inactive; the back key closes the activity.
     */
    private void createForceVersionDialog() {
        final String appPackageName = getPackageName();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.new_verson_of_the_app_title));
        builder.setMessage(getString(R.string.new_verson_of_the_app_message));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.update2), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // startActivityForResult with UPDATE_REQUEST_CODE is what triggers the recheck
                    // in onActivityResult.
                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)), UPDATE_REQUEST_CODE);
                } catch (android.content.ActivityNotFoundException anfe) {
                    startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)), UPDATE_REQUEST_CODE);
                }
                dialog.cancel();
            }
        });

        builder.setNegativeButton(getString(R.string.go_to_may_bookings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BookingsHomeFragment fragment = BookingsHomeFragment.create();
                Bundle bundle = new Bundle();
                // The isDrawerActive argument is passed to the bookings fragment as false.
                bundle.putBoolean("isDrawerActive", false);
                fragment.setArguments(bundle);

                pushFragment(fragment, false, false);
                dialog.cancel();
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back finishes the whole activity, so the user cannot reach other screens while
                // below the minimum version.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finish();
                    return true;
                }
                return false;
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shown when the config download fails. Refresh starts both downloads again, so failures lead
     * back here until the config arrives; the other button opens bookings, and back closes the
     * activity.
     */
    private void createRefreshConfigDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.new_verson_of_the_app_title));
        builder.setMessage(getString(R.string.no_internet_messaage));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.refresh), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Starts the progress dialog again and, through WaitThread, leads to either the
                // version check or this dialog once more.
                callAPIConfigAndBanners();
                dialog.cancel();
            }
        });

        builder.setNegativeButton(getString(R.string.go_to_may_bookings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BookingsHomeFragment fragment = BookingsHomeFragment.create();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isDrawerActive", false);
                fragment.setArguments(bundle);

                pushFragment(fragment, false, false);
                dialog.cancel();
            }
        });

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finish();
                    return true;
                }
                return false;
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void tagBookAction(String pageName, String actionName) {
        // Dereferences currentResort, so it needs setCurrentResort to have been called with a
        // resort.
        AnalyticsManager.sendBookActionWithHotelID(pageName, actionName, currentResort.code);
    }

    /**
     * Waits 500 ms off the main thread, then on the UI thread dismisses the progress dialog. A
     * success goes on to the version check, and a failure to the retry dialog.
     */
    public class WaitThread extends Thread {
        boolean success;

        public WaitThread(boolean success) {
            this.success = success;
        }

        @Override
        public void run() {
            try {
                // The wait runs on this thread, so the main thread is not blocked; the dialog work
                // is handed back with runOnUiThread.
                Thread.sleep(500);
                HomeActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (success) {
                            dialogProgressBar.dismiss();
                            checkIfNewVersion();
                        } else {
                            dialogProgressBar.dismiss();
                            createRefreshConfigDownloadDialog();
                        }
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onDeviceRegistered(boolean isRegistered) {
        if (isRegistered) {
            // The available site ID picks the outcome: -1 means no kiosk for the date, 0 means it
            // is still unknown and is fetched asynchronously with the result going to
            // onSiteIDRetrieved, and any other value opens the kiosk at once.
            int siteId = KioskManager.getInstance(getApplicationContext()).getAvailableSiteID();

            if (siteId != -1) {
                switch (siteId) {
                    case 0:
                        KioskManager.getInstance(getApplicationContext()).getAsyncAvailableSiteID(this);
                        break;

                    default:
                        displayKiosk();
                        break;
                }
            } else {
                // With no kiosk available, the user is taken to the bookings list, unless it is
                // already shown, before the explanation dialog appears.
                if (!activeFragment.equals(HeaderType.MY_BOOKINGS)) {
                    pushFragment(BookingsHomeFragment.create(), false, false);
                    closeDrawer();
                    sideMenuDrawer.setActive(HomeActivity.this, R.id.myBookingsIcon, R.drawable.ic_mybookings_active, R.id.myBookingsText, R.id.myBookingsArrow, DrawerType.WITH_IMAGE);
                    activeFragment = HeaderType.MY_BOOKINGS;
                } else {
                    closeDrawer();
                }
                showKioskAlertDialog(mCurrentFragment, getString(R.string.kiosk_not_available_for_date_title), getString(R.string.kiosk_not_available_for_date));
            }

        } else {
            // A failed device registration shows the default not-available message, which also
            // dismisses the progress dialog.
            showKioskAlertDialog(mCurrentFragment, getString(R.string.kiosk_not_available_default));
        }
    }

    @Override
    public void onSiteIDRetrieved(int siteId) {
        // Only a positive ID opens the kiosk; zero or a negative ID shows the
        // not-available-for-hotel message.
        if (siteId > 0) {
            displayKiosk();
        } else {
            showKioskAlertDialog(mCurrentFragment, getString(R.string.kiosk_not_available_for_hotel));
        }
    }

    public void showKioskAlertDialog(Fragment parentFragment, String result) {
        // Uses the default kiosk-not-available title.
        showKioskAlertDialog(parentFragment, getString(R.string.kiosk_not_available_title), result);
    }

    public void showKioskAlertDialog(Fragment parentFragment, String title, String result) {
        // Every kiosk outcome ends here or in displayKiosk, so the progress dialog from the drawer
        // click is dismissed in both places.
        dialogProgressBar.dismiss();

        AlertDialogFragment fragment = AlertDialogFragment.newInstance(parentFragment, false);
        fragment.setTitle(title);
        fragment.setMessage(result);
        // Shown with the tag "kioskDialog" through the fragment manager, with the given fragment
        // as its parent.
        fragment.show(getSupportFragmentManager(), "kioskDialog");
        closeDrawer();
    }

    private void displayKiosk() {
        dialogProgressBar.dismiss();

        // Opens the kiosk URL as the new root screen. This sets mCurrentFragment, so the success
        // dialog below is parented to the kiosk screen.
        pushFragment(CampanileWebFragment.newInstance(KioskManager.getInstance(getApplicationContext()).getKioskURL(), HeaderType.KIOSK, false), false, false);
        closeDrawer();
        sideMenuDrawer.setActive(HomeActivity.this, R.id.myKioskIcon, R.drawable.ic_myfavhotels_active, R.id.myKioskText, R.id.myKioskArrow, DrawerType.WITH_IMAGE);
        switchHeader(HeaderType.KIOSK);
        // activeFragment is set only here, so a later click on the kiosk entry just closes the
        // drawer.
        activeFragment = HeaderType.KIOSK;

        // showKioskAlertDialog dismisses the progress dialog again; dismissing it a second time
        // has no visible effect.
        showKioskAlertDialog(mCurrentFragment, getString(R.string.kiosk_alert_success_title), getString(R.string.kiosk_alert_success_message));
    }

}
