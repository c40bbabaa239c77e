/*
 * Runs the home search screen, where the user builds a search from a place, dates, guests and
 * reward or promo data, then opens the results. All listeners read and change one shared
 * SearchCriteria from SearchCriteria.getCurrent, and updateLocationField copies its location kind
 * back into the text field. While it writes, it sets a tag on the field so the text watcher skips
 * those writes. The screen also lists current and upcoming stays from PersistedResorts with
 * weather forecasts, plus recently viewed hotels. A banner pager turns itself through a Handler
 * message loop that setBanners starts and that onPause, a touch or the close button stops.
 */
package fr.calnevia.campanile.activities.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.DateSelectionActivity;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.activities.SelectRewardsActivity;
import fr.calnevia.campanile.adapters.BannerPagerAdapter;
import fr.calnevia.campanile.adapters.SearchLocationAdapter;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.cms.api.API;
import fr.calnevia.campanile.cms.api.APIForecastRequest;
import fr.calnevia.campanile.cms.data.BannersDto;
import fr.calnevia.campanile.listeners.OnBannerClickListener;
import fr.calnevia.campanile.listeners.OnChangeSomethingListener;
import fr.calnevia.campanile.listeners.OnGuestSelectedListener;
import fr.calnevia.campanile.listeners.SecondLocationClientListener;
import fr.calnevia.campanile.model.Bookmark;
import fr.calnevia.campanile.model.CountryType;
import fr.calnevia.campanile.model.ForecastDto;
import fr.calnevia.campanile.model.Reservation;
import fr.calnevia.campanile.model.ReservationData;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.model.SearchLocation;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.LouvreSharedPreferences;
import fr.calnevia.campanile.utils.Parameters;
import fr.calnevia.campanile.utils.PersistedResorts;
import fr.calnevia.campanile.view.CampanileViewPager;
import fr.calnevia.campanile.view.CurrentStayItemCell;
import fr.calnevia.campanile.view.HomeCell;
import fr.calnevia.campanile.view.ResortRecentItemCell;
import fr.calnevia.campanile.view.SearchAutoCompleteTextView;
import fr.calnevia.campanile.view.UpcomingStaysItemCell;
import fr.calnevia.campanile.webservices.SearchLocations;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Besides being a Fragment, it receives the guest dialog result (onGuestSelected), promo changes
 * (doSomething), remote place suggestions (availabilityLocation) and banner taps (onBannerClick).
 */
public class SearchHomeFragment extends Fragment implements OnGuestSelectedListener, OnChangeSomethingListener
        , SearchLocations.IAvailabilityLocation, OnBannerClickListener {
    /**
     * Message code the banner handler posts back to itself to keep sliding. Any other code stops
     * the loop. The close button removes code 1 by its literal value, which is this same value.
     */
    private final static int BANNER_SLIDE_HANDLER_MSG_WHAT = 1;
    public static final int DIALOG_GUEST_FRAGMENT = 1;

    /**
     * Delay between automatic banner page turns, in milliseconds: 4000 ms is one turn every four
     * seconds.
     */
    private final static int SLIDE_TIME_FRAME = 4000;

    // OnActivityResult variables
    public final static int SEARCH_LOCATION_REQUEST = 2;
    public final static int SEARCH_LOCATION_RETURN = 3;
    public final static int SEARCH_LOCATION_RETURN_BOOKMARK = 4;
    public final static int SEARCH_LOCATION_RETURN_NEAR_ME = 5;
    public final static int SEARCH_LOCATION_FORCE_RETURN = 6;
    /**
     * Of the request codes declared here, onActivityResult in this class acts only on SET_REWARDS
     * and SELECT_DATES_REQUEST.
     */
    public final static int SET_REWARDS = 7;
    public static final int SELECT_DATES_REQUEST = 8;
    public final static int CURRENT_BOOKING = 10;
    public final static int UPCOMING_BOOKING = 9;
    /**
     * Preference key that onCreateView sets to true on the first run. Once true, it is never reset
     * here.
     */
    public static final String OPEN_APP_FIRST_TIME = "open_app_first_time";

    /**
     * Two codes tell onRequestPermissionsResult why location was asked. SELECT continues choosing
     * the nearby entry, and LAUNCH opens the results directly.
     */
    public static final int REQUEST_PERMISSION_LOCATION_SELECT_CODE = 1;
    public static final int REQUEST_PERMISSION_LOCATION_LAUNCH_CODE = 2;

    // Search location containers/fields Section
    private SearchAutoCompleteTextView mLocationText;
    /**
     * Feeds the location dropdown. setHistoryAdapter (bookmarks) and availabilityLocation (remote
     * suggestions) both replace its data.
     */
    private SearchLocationAdapter mLocationAdapter;

    // Rewards text panel
    private TextView mCardsContractsView;


    // Dates selection
    private HomeCell mHomeCellArrival;
    private HomeCell mHomeCellDeparture;


    // Guests
    private HomeCell mHomeCellAdults;
    private HomeCell mHomeCellChildren;

    /**
     * Shared search criteria, fetched in onCreateView. Several methods fetch
     * SearchCriteria.getCurrent again instead of reading this field.
     */
    private SearchCriteria criteria;
    private CampanileViewPager mBannerPager;
    private BannerPagerAdapter mBannerPagerAdapter;
    private ImageView mBannerCloseBtn;
    /**
     * Root view of the inflated layout. Every later findViewById, including those in the banner
     * and booking helpers, looks up views through it.
     */
    private RelativeLayout mContent;

    private ImageView mClearSearchTextButton;




    public static SearchHomeFragment newInstance() {
        SearchHomeFragment fragment = new SearchHomeFragment();
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public SearchHomeFragment() {
    }

    private LinearLayout mSearchLayout;
    private Context mContext;
    private TextView mPromoCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Locks the hosting activity to portrait while this screen is built. setUserVisibleHint
        // does the same when the fragment becomes visible again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContent = (RelativeLayout) inflater.inflate(R.layout.screen_search_home_fragment, container, false);

        criteria = SearchCriteria.getCurrent(getActivity());
        mContext = getActivity();

        // Sets the flag only when it is still false. After the first run the stored value stays
        // true.
        if (!LouvreSharedPreferences.getBooleanPreference(mContext, OPEN_APP_FIRST_TIME, false)) {
            LouvreSharedPreferences.setBooleanPreference(mContext, OPEN_APP_FIRST_TIME, true);
        }

        mLocationText = (SearchAutoCompleteTextView) mContent.findViewById(R.id.sshf_location_edt);
        mLocationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field opens the dropdown even with no typing, so saved history
                // entries show at once.
                mLocationText.showDropDown();
            }
        });

        mClearSearchTextButton = (ImageView)mContent.findViewById(R.id.sshf_clear_location_btn);
        mClearSearchTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text goes through afterTextChanged with empty text. That resets the
                // search kind, restores the full history and hides this button.
                mLocationText.setText("");
            }
        });

        mLocationText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // A null tag means the user typed the change. updateLocationField sets the tag to
                // "" while it writes text, so its own writes skip all of this.
                if (mLocationText.getTag() == null) {
                    final String text = s.toString();
                    // The part before the first comma is the place, and the second part is looked
                    // up as a country with CountryType.findByLang. For "A,B" the place is "A" and
                    // the country key is "B", and for "A,B,C" the third part is ignored. Text
                    // without a comma is stored whole with no country.
                    final String[] split = text.split(",");
                    String location = split.length > 0 ? split[0] : text,
                            lang;
                    if (split.length > 1) {
                        lang = split[1];
                        criteria.setLocationAndCountry(location, CountryType.findByLang(lang, mContext), mContext);
                    } else
                        criteria.setLocationAndCountry(text, null, mContext);

                    // Shown on every user edit. The empty-text branch below hides it again.
                    mClearSearchTextButton.setVisibility(View.VISIBLE);
                    // Remote search starts only from three characters. One or two characters only
                    // filter the saved history, and no text resets the field.
                    if (text.length() >= 3) {
                        criteria.searchKind = SearchCriteria.SearchKindLocation;
                        if (_searchLocationHandler != null)
                            _searchLocationHandler.sendEmptyMessage(10);
                        // The search runs in onFinish after a 100 ms timer. Each qualifying
                        // keystroke starts its own timer, and none is cancelled, so every text of
                        // three or more characters issues its own search, which cancels the one
                        // before it.
                        CountDownTimer countDownTimer = new CountDownTimer(100, 100) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                SearchLocations searchLocations = new SearchLocations();
                                String locationName = text;
                                // Only the text before the first comma is sent to the search. For
                                // "A,B" the query is "A".
                                if (locationName.contains(","))
                                    locationName = split.length > 0 ? split[0] : "";
                                // getContext is null when the fragment was detached during the 100
                                // ms wait. In that case no search starts and the old handler is
                                // kept.
                                if (getContext() != null) {
                                    if (_searchLocationHandler != null)
                                        _searchLocationHandler.sendEmptyMessage(10);
                                    // Keeps the handler of this search so the next keystroke can
                                    // send it message 10 before starting another.
                                    _searchLocationHandler = searchLocations.beginSearchForLocation(locationName, SearchHomeFragment.this, getContext());
                                }
                            }
                        }.start();
                    } else if (text.length() == 0) {
                        // Empty text resets the kind to none and shows the hint, unless near-me is
                        // active. Near-me keeps its kind, because that mode shows its place as the
                        // hint with an empty text.
                        if (criteria.searchKind != SearchCriteria.SearchKindNearMe) {
                            criteria.searchKind = SearchCriteria.SearchKindNone;
                            updateLocationField(criteria);
                        }
                        // With empty text, the substring filter in setHistoryAdapter matches every
                        // bookmark, so the whole history comes back.
                        setHistoryAdapter();
                        mClearSearchTextButton.setVisibility(View.GONE);

                    } else {
                        // One or two characters: the kind becomes location, and the dropdown shows
                        // only bookmarks whose place contains the typed text.
                        criteria.searchKind = SearchCriteria.SearchKindLocation;
                        mLocationText.showDropDown();
                        setHistoryAdapter();
                    }
                }
            }
        });
        mLocationAdapter = new SearchLocationAdapter(getContext());
        mLocationText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                SearchLocation searchLocation = mLocationAdapter.getItem(position);
                ALog.d(SearchHomeFragment.class, "onItemClick => " + searchLocation.type);

                switch (searchLocation.type) {
                    // The nearby entry goes through the permission check first. Only when
                    // permission is granted is the nearby search selected.
                    case SearchLocation.TYPE_NEARBY:
                        setGeolocStatus();
                        break;

                    case SearchLocation.TYPE_HISTORY:
                        if (criteria.searchKind != SearchCriteria.SearchKindLocation)
                            criteria.searchKind = SearchCriteria.SearchKindLocation;
                        // For history entries, area holds the localized country name written by
                        // setHistoryAdapter, and findByLang maps it back to a CountryType.
                        criteria.setLocationAndCountry(searchLocation.address, CountryType.findByLang(searchLocation.area, mContext), mContext);
                        break;
                    case SearchLocation.TYPE_RESULT:
                        if (criteria.searchKind != SearchCriteria.SearchKindLocation)
                            criteria.searchKind = SearchCriteria.SearchKindLocation;
                        // Remote results carry coordinates, so criteria stores the place together
                        // with its position, not just the name.
                        criteria.setLocationAndPosition(searchLocation, mContext);
                        break;
                }

                ((HomeActivity) getActivity()).hideKeyboard();
                // Rewrites the field from criteria under the tag guard, so the new text does not
                // start another remote search. In the nearby case this runs even while the
                // permission request is still open.
                updateLocationField(criteria);
            }
        });
        setHistoryAdapter();
        mCardsContractsView = (TextView) mContent.findViewById(R.id.sshf_cards_tv);
        mCardsContractsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(SearchHomeFragment.this.getActivity(), SelectRewardsActivity.class);
                // The chosen card or contract comes back through onActivityResult with
                // SET_REWARDS, where setRewardType redraws this label.
                startActivityForResult(i, SET_REWARDS);
            }
        });

        mHomeCellArrival = (HomeCell) mContent.findViewById(R.id.sshf_arrival_hc);
        mHomeCellDeparture = (HomeCell) mContent.findViewById(R.id.sshf_departure_hc);

        // Arrival and departure share one listener that opens one date screen. onActivityResult
        // refreshes both cells when it returns.
        View.OnClickListener dateClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent i = new Intent(SearchHomeFragment.this.getActivity(), DateSelectionActivity.class);
                startActivityForResult(i, SELECT_DATES_REQUEST);
            }
        };

        mHomeCellArrival.setOnClickListener(dateClickListener);
        mHomeCellDeparture.setOnClickListener(dateClickListener);

        mHomeCellAdults = (HomeCell) mContent.findViewById(R.id.sshf_adults_hc);
        mHomeCellChildren = (HomeCell) mContent.findViewById(R.id.sshf_children_hc);
        View.OnClickListener guestClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuestDialogFragment guestDialogFragment = GuestDialogFragment.newInstance();
                // The dialog gets this fragment as its listener, so onGuestSelected redraws the
                // adult and child cells.
                guestDialogFragment.setListener(SearchHomeFragment.this);
                guestDialogFragment.show(getFragmentManager(), "dialog");
            }
        };
        mHomeCellAdults.setOnClickListener(guestClickListener);
        mHomeCellChildren.setOnClickListener(guestClickListener);

        mPromoCode = (TextView) mContent.findViewById(R.id.sshf_promo_code);
        mPromoCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This fragment is passed to the promo dialog as its listener. doSomething redraws
                // the promo label from criteria.
                PromoCodeDialogFragment guestDialogFragment = PromoCodeDialogFragment.newInstance(SearchHomeFragment.this);
                guestDialogFragment.show(getFragmentManager(), "dialog");
            }
        });

        mSearchLayout = (LinearLayout) mContent.findViewById(R.id.sshf_search_ll);
        mSearchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.sendAction("Search", "Search");
                // Search order: when offline, the no-connection screen opens. Near-me first needs
                // the location service, then complete criteria. With no kind only a message shows.
                // Any other kind needs complete criteria, and then analytics get the full place
                // text before the search runs.
                if (!CampanileApplication.getInstance().isNetworkAvailable()) {
                    ((HomeActivity) getActivity()).pushFragment(NoConnectionFragment.newInstance(), true,
                            true);
                } else {
                    if (criteria.searchKind == SearchCriteria.SearchKindNearMe) {
                        if (((HomeActivity) getActivity()).checkLocationService(true)) {
                            if (isSearchCriteriaComplete()) {
                                AnalyticsManager.sendTuneSearchEvent("geolocation");
                                AnalyticsManager.sendFacebookSearchEvent( mContext, "geolocation");
                                doSearch();
                            } else
                                Toast.makeText(mContext, getString(R.string.YouMustEnterALocation), Toast.LENGTH_LONG).show();
                        }
                    } else if (criteria.searchKind == SearchCriteria.SearchKindNone) {
                        Toast.makeText(mContext, getString(R.string.YouMustEnterALocation), Toast.LENGTH_LONG).show();
                    } else {
                        if (isSearchCriteriaComplete()) {
                            AnalyticsManager.sendTuneSearchEvent(criteria.getCompleteLocation(mContext));
                            AnalyticsManager.sendFacebookSearchEvent( mContext, criteria.getCompleteLocation(mContext));
                            doSearch();
                        } else
                            Toast.makeText(mContext, getString(R.string.YouMustEnterALocation), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        mBannerPager = (CampanileViewPager) mContent.findViewById(R.id.sshf_banner_pager);

        mBannerCloseBtn = (ImageView) mContent.findViewById(R.id.sshf_banner_close_btn);
        mBannerCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the pending automatic slide and hides the pager and its close button. The
                // next onResume calls setBanners, which shows them again if banners are available.
                if (handler != null) {
                    handler.removeMessages(1);
                }
                mBannerPager.setVisibility(View.GONE);
                mBannerCloseBtn.setVisibility(View.GONE);
            }
        });

        // The started flag lives on the shared criteria, so this default is chosen once and is not
        // reapplied when the user returns to the screen. If the location service check passes, the
        // default is near-me. Otherwise the kind falls back to none, unless a typed location
        // search already exists.
        if (!criteria.isSearchHomeFragmentStarted()) {
            criteria.setSearchHomeFragmentStarted(true);
            if (((HomeActivity) getActivity()).checkLocationService(false)) {
                criteria.searchKind = SearchCriteria.SearchKindNearMe;
            } else {
                if (criteria.searchKind != SearchCriteria.SearchKindLocation) {
                    mLocationText.setHintTextColor(Color.GRAY);
                    mLocationText.setHint(R.string.home_search_hint);
                    criteria.searchKind = SearchCriteria.SearchKindNone;
                }
            }
        }
        // Copies the chosen kind into the field, as a hint for near-me or none, or as text for a
        // place.
        updateLocationField(criteria);

        ((HomeActivity) getActivity()).switchHeader(HomeActivity.HeaderType.COMMON);
        ((HomeActivity) getActivity()).hideKeyboard();

        // Any exception while building the booking cells is only logged. The rest of the screen is
        // still set up.
        try {
            // Builds the current and upcoming stay cells from stored reservations. This needs
            // mContent and mContext, both set above.
            addUpcomingAndCurrentResorts();
        } catch (Exception e) {
            ALog.e("Couldn't find resort", "Couldn't find resort");
        }
        mHomeCellAdults.refreshValues();
        mHomeCellChildren.refreshValues();
        mHomeCellArrival.refreshValues();
        mHomeCellDeparture.refreshValues();

        // Fills the recently viewed strip, or hides it when the list is empty.
        addRecentlyViewedResorts();
        AnalyticsManager.sendPage("Search");

        return mContent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity intent carries one-shot requests. Each extra handled here is removed so the
        // same screen is not pushed again on the next resume.
        Intent i = getActivity().getIntent();
        if (i.hasExtra(HomeActivity.SHOULD_RUN_BOOKING_DETAILS) &&
                i.getBooleanExtra(HomeActivity.SHOULD_RUN_BOOKING_DETAILS, false)) {
            i.removeExtra(HomeActivity.SHOULD_RUN_BOOKING_DETAILS);
            Reservation r = (Reservation) i.getSerializableExtra(HomeActivity.BOOKING_DETAILS_DATA);
            ((HomeActivity) getActivity()).pushFragment(BookingDetailsFragment.create(r), true, true);
        }

        if (i.hasExtra(HomeActivity.SHOULD_RUN_RESORT_DETAILS) &&
                i.getBooleanExtra(HomeActivity.SHOULD_RUN_RESORT_DETAILS, false)) {
            i.removeExtra(HomeActivity.SHOULD_RUN_RESORT_DETAILS);
            Resort resort = i.getParcelableExtra(HomeActivity.RESORT_DETAILS_DATA);
            ((HomeActivity) getActivity()).pushFragment(ResortFragment.newInstance(resort, ResortFragment.TYPE_BOOKINGS_FROM_DETAILS), true, true);
        }
        // Opens the results for nearby hotels with fixed criteria: near-me, one adult, one night,
        // arriving now and leaving 24 hours later. Resuming at 15:00 gives an arrival at 15:00
        // today and a departure at 15:00 tomorrow.
        if (i.getBooleanExtra(HomeActivity.EXTRA_OPEN_NEAR_HOTELS, false)) {
            Calendar cal = Calendar.getInstance();
            SearchCriteria criteria = SearchCriteria.getCurrent(getActivity());
            criteria.searchKind = SearchCriteria.SearchKindNearMe;
            criteria.adults = 1;
            criteria.arrival = cal.getTime();
            cal.add(Calendar.DAY_OF_MONTH, 1);
            criteria.departure = cal.getTime();
            criteria.nights = 1;
            ((HomeActivity) getActivity()).pushFragment(SearchResultFragment.newInstance(false), true, true);
            i.removeExtra(HomeActivity.EXTRA_OPEN_NEAR_HOTELS);
        }

        // Runs on every resume. This restarts the banner loop that onPause stopped, and it also
        // rebuilds the pager from the application's current banners.
        setBanners();
    }

    @Override
    public void onPause() {
        super.onPause();


        // Stops automatic sliding while the screen is not in the foreground. All pending slide
        // messages are removed.
        if (handler != null) {
            handler.removeMessages(BANNER_SLIDE_HANDLER_MSG_WHAT);
        }
    }


    /**
     * Builds the history dropdown from bookmarks, in reverse list order. It skips "near_me"
     * bookmarks and duplicates of the same place and country, and keeps only places that contain
     * the current text, ignoring case. Take bookmarks Paris, Lyon, Paris with text "pa". Reversed
     * they are Paris, Lyon, Paris: the first Paris is kept, Lyon fails the filter and the second
     * Paris is a duplicate, so one entry remains.
     */
    private void setHistoryAdapter() {
        List<SearchLocation> results = new ArrayList<>();
        if (!criteria.bookmarks.isEmpty()) {
            List<Bookmark> bookmarks = new ArrayList<>(criteria.bookmarks);
            Collections.reverse(bookmarks);
            for (Bookmark b : bookmarks) {
                if (b.getLocation().equalsIgnoreCase("near_me"))
                    continue;
                boolean shouldAdd = true;
                for (SearchLocation sl : results) {

                    // The duplicate check compares against the localized country name that is
                    // stored in area below, not against the CountryType itself.
                    if (sl.area.equals(getString(b.getCountry().getLang())) &&
                            sl.address.equals(b.getLocation()))
                        shouldAdd = false;
                }

                if (shouldAdd && b.getLocation().toLowerCase().contains(mLocationText.getText().toString().toLowerCase())) {
                    SearchLocation sl = new SearchLocation();
                    sl.type = SearchLocation.TYPE_HISTORY;
                    sl.address = b.getLocation();
                    sl.area = getString(b.getCountry().getLang());
                    sl.latitude = b.getLat();
                    sl.longitude = b.getLng();
                    results.add(sl);
                }
            }
        }
        mLocationAdapter.setData(results);
        // Sets the adapter again after each data change.
        mLocationText.setAdapter(mLocationAdapter);
    }

    /**
     * Near-me searches need both coarse and fine location permission. Only fine is requested when
     * either is missing, and onRequestPermissionsResult opens the results if it is granted. Other
     * kinds open the results directly.
     */
    private void doSearch() {
        if (criteria.searchKind == SearchCriteria.SearchKindNearMe) {
            if (ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(getContext(),
                    Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                ((HomeActivity) getActivity()).pushFragment(SearchResultFragment.newInstance(false), true, true);
            } else {
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_PERMISSION_LOCATION_LAUNCH_CODE);
            }
        } else {
            ((HomeActivity) getActivity()).pushFragment(SearchResultFragment.newInstance(false), true, true);
        }
    }

    /**
     * Same permission test as doSearch. When permission is missing, the SELECT code makes the
     * callback finish the nearby selection and not open the results.
     */
    private void setGeolocStatus() {
        if (ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            selectSearchNearby();

        } else {
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_PERMISSION_LOCATION_SELECT_CODE);
        }
    }

    /**
     * Asks the activity to locate the device. The kind becomes near-me only in the callback, and
     * only if GPS is enabled, otherwise a message asks to turn it on.
     */
    private void selectSearchNearby() {
        final SearchCriteria searchCriteria = SearchCriteria.getCurrent(mContext);
        ((HomeActivity) getActivity()).findLocation(searchCriteria, new SecondLocationClientListener() {
            @Override
            public void secondClient() {
                if (searchCriteria.isGpsEnabled(mContext)) {
                    searchCriteria.searchKind = SearchCriteria.SearchKindNearMe;
                } else
                    Toast.makeText(mContext, R.string.activate_geoloc, Toast.LENGTH_SHORT).show();
            }
        });
        // Runs right after findLocation returns, so the field shows whatever kind criteria holds
        // at that moment. The callback changes the kind but does not redraw the field.
        updateLocationField(searchCriteria);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first result is checked, since each request asks for one permission. A denial
        // or an empty result array does nothing.
        switch (requestCode) {
            case REQUEST_PERMISSION_LOCATION_SELECT_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectSearchNearby();
                }
                break;
            case REQUEST_PERMISSION_LOCATION_LAUNCH_CODE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((HomeActivity) getActivity()).pushFragment(SearchResultFragment.newInstance(false), true, true);
                }
                break;
        }
    }

    /**
     * Sorts stored, non-cancelled reservations into two groups. A stay is current from the arrival
     * day at ARRIVAL_TIME until the departure day at DEPARTURE_TIME. It is upcoming within the
     * month before that arrival time. For example, an arrival in 40 days shows nothing. An arrival
     * in 20 days shows an upcoming cell without forecast, and an arrival in 5 days shows one with
     * a forecast.
     */
    private void addUpcomingAndCurrentResorts() {
        final LinearLayout upcomingBookings =
                (LinearLayout) mContent.findViewById(R.id.sshf_upcoming_ll);
        final LinearLayout currentBookings =
                (LinearLayout) mContent.findViewById(R.id.current_reservation_ll);

        PersistedResorts pr = PersistedResorts.getCurrent(getActivity());
        Calendar current = Calendar.getInstance();
        boolean isUpcomingBooking = false;
        boolean isCurrentBooking = false;
        for (int i = 0; i < pr.reservations.size(); i++) {
            final Reservation reservation = pr.reservations.get(i);
            // A booking whose hotel is not stored yet, as after a language change, is left out.
            if (pr.getResortWithCode(reservation.resortCode) == null) continue;
            // The month and week bounds start from the raw arrival time. The end of the upcoming
            // window is the arrival day at ARRIVAL_TIME.
            final Calendar monthEarlier = Calendar.getInstance();
            monthEarlier.setTime(reservation.arrival);
            monthEarlier.add(Calendar.MONTH, -1);
            final Calendar weekEarlier = Calendar.getInstance();
            weekEarlier.setTime(reservation.arrival);
            // Adding -1 to WEEK_OF_MONTH moves the date back seven days. This sets where forecasts
            // start for upcoming stays.
            weekEarlier.add(Calendar.WEEK_OF_MONTH, -1);

            // Both bounds are strict, and a set cancellationNumber marks a cancelled stay, which
            // is skipped in both groups.
            if (current.after(getDatePart(pr.reservations.get(i).arrival))
                    && current.before(getDeparture(pr.reservations.get(i).arrival, pr.reservations.get(i).nights))
                    && pr.reservations.get(i).cancellationNumber == null) {
                CurrentStayItemCell headerCell = new CurrentStayItemCell(mContext);
                headerCell.refresh(reservation, 0);
                headerCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((HomeActivity) getActivity()).pushFragment(BookingDetailsFragment.create(reservation), true, true);
                    }
                });


                currentBookings.addView(headerCell);

                // Current stays ask for today's forecast, not the arrival day's.
                setupWeatherForecastCurrent(reservation, headerCell);

                isCurrentBooking = true;
            } else if (current.after(monthEarlier)
                    && current.before(getDatePart(pr.reservations.get(i).arrival))
                    && pr.reservations.get(i).cancellationNumber == null ) {
                UpcomingStaysItemCell headerCell = new UpcomingStaysItemCell(mContext);
                headerCell.refresh(reservation, 0);
                headerCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((HomeActivity) getActivity()).pushFragment(BookingDetailsFragment.create(reservation), true, true);
                    }
                });

                upcomingBookings.addView(headerCell);

                // The forecast is requested only in the last seven days before arrival. Earlier
                // stays have their forecast area turned off.
                if (current.after(weekEarlier)) {
                    setupWeatherForecastUpcoming(reservation, headerCell);
                } else {
                    headerCell.disableForecast();
                }

                isUpcomingBooking = true;
            }
        }
        // Each container is made visible only after at least one cell was added. Otherwise it
        // keeps the visibility set in the layout.
        if (isCurrentBooking)
            currentBookings.setVisibility(View.VISIBLE);
        if (isUpcomingBooking) {
            upcomingBookings.setVisibility(View.VISIBLE);
        }
    }

    private void addRecentlyViewedResorts() {
        LinearLayout recentViewedContainer = (LinearLayout) mContent.findViewById(
                R.id.sshf_last_viewed_layout);
        PersistedResorts pr = PersistedResorts.getCurrent(getActivity());
        List<Resort> resorts = pr.getRecentViewedResorts();
        if (resorts.isEmpty())
            recentViewedContainer.setVisibility(View.GONE);
        else {
            // Shows at most the first seven resorts of the stored list. For ten stored resorts,
            // items 0 to 6 are shown.
            resorts = resorts.subList(0, Math.min(resorts.size(), 7));
            // One listener serves all cells. A tap opens that resort's screen, marked as coming
            // from the last-viewed list.
            ResortRecentItemCell.RecentResortItemListener listener =
                    new ResortRecentItemCell.RecentResortItemListener() {
                        @Override
                        public void clickItem(Resort resort) {
                            ((HomeActivity) getActivity()).pushFragment(ResortFragment.newInstance(resort, ResortFragment.TYPE_LAST_VIEWED), true, true);
                        }
                    };
            for (final Resort resort : resorts) {
                final ResortRecentItemCell recentItemCell = new ResortRecentItemCell(getContext());
                recentItemCell.refresh(resort);
                recentItemCell.setListener(listener);
                recentViewedContainer.addView(recentItemCell);
            }

            recentViewedContainer.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Asks for the forecast at the resort's coordinates for the arrival date and time. The caller
     * already skipped reservations whose resort code is not stored. A response is shown only when
     * it has daily data, and an error turns the forecast area off.
     */
    private void setupWeatherForecastUpcoming(Reservation res, final UpcomingStaysItemCell upcomingBooking) {
        Resort r = PersistedResorts.getCurrent(mContext).getResortWithCode(res.resortCode);
        SimpleDateFormat fmt = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        // The pattern gives local date and time with a literal T and no time zone.
        String arrivalDay = fmt.format(res.arrival.getTime());
        Response.Listener<ForecastDto> responseListener = new Response.Listener<ForecastDto>() {
            @Override
            public void onResponse(ForecastDto response) {
                if (response != null && response.getDaily().getData() != null)
                    upcomingBooking.setupForecast(response);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                upcomingBooking.disableForecast();
            }
        };

        // Coordinates are sent as their decimal string forms.
        String lat = r.latitude + "";
        String lng = r.longitude + "";

        APIForecastRequest apiForecastRequest = API.getInstance(mContext).getForecastRequest();
        apiForecastRequest.getForecast(SearchHomeFragment.class, responseListener, errorListener, lat, lng, arrivalDay + "");

    }

    /**
     * Same request as the upcoming version, but uses the present moment, so an ongoing stay shows
     * today's weather.
     */
    private void setupWeatherForecastCurrent(Reservation res, final CurrentStayItemCell currentBooking) {
        Resort r = PersistedResorts.getCurrent(mContext).getResortWithCode(res.resortCode);
        SimpleDateFormat fmt = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        String currentDay = fmt.format(new Date());
        Response.Listener<ForecastDto> responseListener = new Response.Listener<ForecastDto>() {
            @Override
            public void onResponse(ForecastDto response) {
                if (response != null && response.getDaily().getData() != null)
                    currentBooking.setupForecast(response);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("response", "response error");
                currentBooking.disableForecast();
            }
        };

        String lat = r.latitude + "";
        String lng = r.longitude + "";

        APIForecastRequest apiForecastRequest = API.getInstance(mContext).getForecastRequest();
        apiForecastRequest.getForecast(SearchHomeFragment.class, responseListener, errorListener, lat, lng, currentDay + "");

    }

    /**
     * Keeps the date, minutes and seconds of d and only replaces the hour with ARRIVAL_TIME. This
     * is the start of a stay in the current and upcoming checks.
     */
    private Calendar getDatePart(Date d) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.set(Calendar.HOUR_OF_DAY, Parameters.ARRIVAL_TIME);
        return cal;
    }

    /**
     * Moves d forward by the number of nights and sets the hour to DEPARTURE_TIME. With two nights
     * the result is two days after arrival at checkout hour. With zero nights it is the same day.
     */
    private Calendar getDeparture(Date d, int nights) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        cal.add(Calendar.DATE, nights);
        cal.set(Calendar.HOUR_OF_DAY, Parameters.DEPARTURE_TIME);
        return cal;
    }

    /**
     * Copies the search kind into the field. A typed place or favorite hotel becomes text. A map
     * pick shows as a blue hint and near-me as a black hint, both with empty text. None shows the
     * grey default hint and leaves any typed text as it is.
     */
    private void updateLocationField(SearchCriteria searchCriteria) {
        // The non-null tag makes the text watcher skip the setText calls below, so filling the
        // field does not start a new search or change the kind.
        mLocationText.setTag("");
        if (searchCriteria.searchKind == SearchCriteria.SearchKindLocation) {
            mLocationText.setHintTextColor(Color.GRAY);
            mLocationText.setHint(R.string.home_search_hint);
            if (searchCriteria.getLocation() != null)
                mLocationText.setText(
                        searchCriteria.getCompleteLocation(mContext)
                );
        } else if (searchCriteria.searchKind == SearchCriteria.SearchKindOnAMap) {
            mLocationText.setHint(searchCriteria.getCompleteLocation(mContext));
            mLocationText.setHintTextColor(Color.BLUE);
            mLocationText.setText("");
        } else if (searchCriteria.searchKind == SearchCriteria.SearchKindFavoriteHotel) {
            if (searchCriteria.getLocation() != null)
                mLocationText.setText(
                        searchCriteria.getCompleteLocation(mContext)
                );

        } else if (searchCriteria.searchKind == SearchCriteria.SearchKindNearMe) {
            mLocationText.setHint(searchCriteria.getCompleteLocation(mContext));
            mLocationText.setHintTextColor(Color.BLACK);
            mLocationText.setText("");
        } else if (searchCriteria.searchKind == SearchCriteria.SearchKindNone) {
            mLocationText.setHintTextColor(Color.GRAY);
            mLocationText.setHint(R.string.home_search_hint);
        }


        // Clearing the tag lets the user's next edits reach the text watcher again.
        mLocationText.setTag(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SearchCriteria criteria = SearchCriteria.getCurrent(mContext);
        // Both date cells redraw after the date screen, whatever its result code.
        if (requestCode == SELECT_DATES_REQUEST) {
            mHomeCellArrival.refreshValues();
            mHomeCellDeparture.refreshValues();
        } else if (requestCode == SET_REWARDS) {
            setRewardType();
        }
    }

    @Override
    public void onGuestSelected() {
        mHomeCellAdults.refreshValues();
        mHomeCellChildren.refreshValues();
    }

    /**
     * Picks the rewards label in priority order. With a company name and card type it shows the
     * card title and company. With first and last names and a card type it shows the card title
     * and "last first". Otherwise it shows the number field that matches the card type. If none of
     * these apply, it shows the default promo text.
     */
    private void setRewardType() {
        SearchCriteria searchCriteria = SearchCriteria.getCurrent(mContext);
        if (searchCriteria.reservationData != null) {
            if (searchCriteria.reservationData.companyName != null && !searchCriteria.reservationData.companyName.isEmpty()
                    && searchCriteria.reservationData.cardType != null) {
                mCardsContractsView.setText(Html.fromHtml(
                        String.format("<b>%1$s</b>: %2$s ",

                                getResources().getString(searchCriteria.reservationData.cardType.getTitle()),
                                searchCriteria.reservationData.companyName)));
            } else if (searchCriteria.reservationData.firstName != null && !searchCriteria.reservationData.firstName.isEmpty()
                    && searchCriteria.reservationData.lastName != null && !searchCriteria.reservationData.lastName.isEmpty()
                    && searchCriteria.reservationData.cardType != null) {
                mCardsContractsView.setText(Html.fromHtml(
                        String.format("<b>%1$s</b>: %2$s %3$s",

                                getResources().getString(searchCriteria.reservationData.cardType.getTitle()),
                                searchCriteria.reservationData.lastName, searchCriteria.reservationData.firstName)));
            } else {
                String cardNumber = null;
                // Both card types read the same stored card number. Corporate ID and promo use
                // their own fields, and any other type leaves the number null.
                if (ReservationData.CardType.PassForYou == searchCriteria.reservationData.cardType) {
                    cardNumber = searchCriteria.reservationData.helhoCardNumber;
                } else if (ReservationData.CardType.HelhoPro == searchCriteria.reservationData.cardType) {
                    cardNumber = searchCriteria.reservationData.helhoCardNumber;
                } else if (ReservationData.CardType.CorporateId == searchCriteria.reservationData.cardType) {
                    cardNumber = searchCriteria.reservationData.corporateId;
                } else if (ReservationData.CardType.Promo == searchCriteria.reservationData.cardType) {
                    cardNumber = searchCriteria.reservationData.promoCode;
                }

                if (cardNumber != null) {
                    mCardsContractsView.setText(Html.fromHtml(
                            String.format("<b>%1$s</b>: %2$s ",
                                    getResources().getString(R.string.logged_under_number),
                                    cardNumber)));
                } else {
                    mCardsContractsView.setText(R.string.edit_promo_code);
                }
            }
        } else
            mCardsContractsView.setText(R.string.edit_promo_code);
    }


    /**
     * Checks the criteria before a search and shows the missing-location message itself on
     * failure. With no device location, position or place text, it fails unless the field criteria
     * is near-me. With some location set, it fails only if device location or position is missing
     * and there are no adults and no dates. A typed place with two adults passes.
     */
    private boolean isSearchCriteriaComplete() {
        SearchCriteria searchCriteria = SearchCriteria.getCurrent(mContext);
        boolean isLocationSet = true;

        if (searchCriteria.myLocation == null && searchCriteria.get_locationPosition() == null &&
                searchCriteria.getLocation() == null) {
            if(criteria.searchKind != SearchCriteria.SearchKindNearMe) {
                isLocationSet = false;
                Toast.makeText(mContext, getString(R.string.YouMustEnterALocation), Toast.LENGTH_LONG).show();
            }
        }else {
            if ((searchCriteria.myLocation == null || searchCriteria.get_locationPosition() == null)
                    && searchCriteria.adults == 0
                    && searchCriteria.arrival == null && searchCriteria.departure == null) {
                isLocationSet = false;
                Toast.makeText(mContext, getString(R.string.YouMustEnterALocation), Toast.LENGTH_LONG).show();
            }
        }
        return isLocationSet;
    }

    /**
     * Each message turns the pager one page right. Code 1 posts itself again 4 s later, which
     * makes the slide loop, and any other code clears pending slides. Created without a Looper, it
     * runs on the thread that builds the fragment.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int what  = msg.what;
            ALog.i(SearchHomeFragment.class , "HANDLER GOT MSG WHAT: " + what );
            mBannerPager.pageRight();
            if (msg.what == BANNER_SLIDE_HANDLER_MSG_WHAT) {
                handler.sendEmptyMessageDelayed(BANNER_SLIDE_HANDLER_MSG_WHAT, SLIDE_TIME_FRAME);
            }else {
                ALog.i( "HANDLER BANNER SHOULD STOP");
                handler.removeMessages(BANNER_SLIDE_HANDLER_MSG_WHAT);
            }
        }
    };


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.e("prosao ovde", "prosao ovde1");
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Activity a = getActivity();
            if (a != null) {
                Log.e("prosao ovde", "prosao ovde");
                a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    @Override
    public void doSomething() {
        // A promo code that is not blank shows as "label : code". A null, empty or spaces-only
        // code shows the add-promo prompt.
        if (criteria.getPromoCode() != null && criteria.getPromoCode().trim().length() > 0) {
            mPromoCode.setText(getString(R.string.promoCodeText) + " : " + criteria.getPromoCode());
        } else {
            mPromoCode.setText(getString(R.string.promoCodeAdd));
        }
    }

    @Override
    public void availabilityLocation(ArrayList<SearchLocation> mSearchItems) {
        mLocationAdapter.setData(mSearchItems);
    }

    /**
     * Reads the application's banners and needs status code 200. It uses the first location of
     * type "homepage", keeps only banners with a non-empty picture, and returns after that
     * location. If the homepage has no banners, the pager's visibility is not changed. Nothing
     * happens while the view has not been created yet.
     */
    public void setBanners() {
        if (CampanileApplication.getInstance().getBannersDto() != null) {
            if (CampanileApplication.getInstance().getBannersDto().getStatus().getCode() == 200) {

                for (BannersDto.Response.Location location : CampanileApplication.getInstance().getBannersDto().getResponse().getLocations()) {
                    if (location.getType().equals("homepage")) {
                        if (location.getBanners() != null && location.getBanners().length > 0) {
                            ArrayList<BannersDto.Response.Location.Banner> banners = new ArrayList<>();
                            for (BannersDto.Response.Location.Banner banner : location.getBanners()) {
                                if (banner.getPicture() != null && !banner.getPicture().isEmpty()) {
                                    banners.add(banner);
                                }
                            }
                            if (mBannerPager == null) {
                                return;
                            }

                            if (!banners.isEmpty()) {
                                mBannerPager.setVisibility(View.VISIBLE);
                                mBannerCloseBtn.setVisibility(View.VISIBLE);
                                mBannerPagerAdapter = new BannerPagerAdapter(mContext, banners, this);
                                mBannerPager.setAdapter(mBannerPagerAdapter);
                                // Starts at the adapter's centre position, without animation.
                                mBannerPager.setCurrentItem(mBannerPagerAdapter.getCenterPosition(), false);
                                // Automatic sliding only starts with two or more banners. A touch
                                // removes the pending slide, and sliding stays off until
                                // setBanners runs again on the next resume.
                                if (banners != null && banners.size() > 1) {
                                    handler.sendEmptyMessageDelayed(BANNER_SLIDE_HANDLER_MSG_WHAT, SLIDE_TIME_FRAME);
                                    mBannerPager.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View view, MotionEvent motionEvent) {
                                            ALog.i( "BANNER PERFORMING ON TOUCH");
                                            if (handler != null)
                                                handler.removeMessages(BANNER_SLIDE_HANDLER_MSG_WHAT);
                                            // Returning false lets the pager still handle the
                                            // touch as a swipe.
                                            return false;
                                        }
                                    });
                                }
                                return;
                            } else {
                                mBannerPager.setVisibility(View.GONE);
                                mBannerCloseBtn.setVisibility(View.GONE);
                            }
                        }
                        return;
                    }
                }

            }

        }
    }

    @Override
    public void onBannerClick(BannersDto.Response.Location.Banner mBanner) {
        // The link type picks the action. "external" opens the link in another app, and
        // "in-app-webview" opens it in the web screen. Any other type shows a non-empty
        // description under the banner. Analytics record every click with the banner id.
        if (mBanner.getLink_type().equals("external")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBanner.getLink_value()));
            mContext.startActivity(intent);
        } else if (mBanner.getLink_type().equals("in-app-webview")) {
            ((HomeActivity) getActivity()).pushFragment(CampanileWebFragment.newInstance(mBanner.getLink_value(), null, false), true, true);
        } else {
            if (!"".equals(mBanner.getDescription())) {
                TextView descTv = (TextView) mContent.findViewById(R.id.sshf_banner_description_tv);
                descTv.setText(mBanner.getDescription());
                descTv.setVisibility(View.VISIBLE);
                // The scroll is posted so it runs after the newly visible description has been
                // laid out. Scrolling at once would use the old content height.
                mContent.post(new Runnable() {
                    @Override
                    public void run() {
                        NestedScrollView sv = (NestedScrollView) mContent.findViewById(R.id.sshf_scrollview);
                        sv.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        }
        AnalyticsManager.sendActionWithParameters("Search", "Adbanner", String.valueOf(mBanner.getId()));

    }

    /**
     * Handler returned by the latest beginSearchForLocation call. It is null until the first
     * remote search, and each new search first sends it message 10.
     */
    private Handler _searchLocationHandler;
}
