/*
 * Shows the hotels found by an availability search as a list and as a map, switched by the host
 * activity's map/list button, and opens a ResortFragment when a row or the selected marker's
 * balloon is tapped. onCreateView builds the views and posts a Runnable that retries until a
 * GoogleMap exists. That Runnable then either redraws retained results or calls doSearch, which
 * picks how to locate the search by its kind and starts SearchBegin. Results arrive through the
 * IAvailabilitySearchCallback methods and are appended to mResults, which the list adapter and
 * fillMap both read; resortsReceived later merges prices into the same Resort objects. The
 * progress dialog closes only when both a two-second timer and the price merge are done, and only
 * then are TripAdvisor ratings fetched per resort. mPreviousMarker and mPreviousResortCode carry
 * the map selection across fillMap rebuilds.
 */
package fr.calnevia.campanile.activities.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingRightInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.adapters.ResortResultsAdapter;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.cms.api.APIRequestTripAdvisor;
import fr.calnevia.campanile.cms.data.BannersDto;
import fr.calnevia.campanile.cms.data.tripadvisor.TripAdvisorItem;
import fr.calnevia.campanile.listeners.OnLocationSelectedListener;
import fr.calnevia.campanile.listeners.SecondLocationClientListener;
import fr.calnevia.campanile.model.CountryType;
import fr.calnevia.campanile.model.GeoLocation;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.utils.ALog;
import fr.calnevia.campanile.utils.AsyncImageView;
import fr.calnevia.campanile.view.ProgressBarAnimationDialog;
import fr.calnevia.campanile.webservices.SearchBegin;
import fr.calnevia.campanile.webservices.SearchContinue;
import fr.calnevia.campanile.webservices.interfaces.IAvailabilitySearchCallback;
import fr.calnevia.campanile.webservices.interfaces.IAvailabilitySearchProcessor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the search callback, the search processor and the location-choice listener, so
 * SearchBegin, SearchContinue and SelectLocationDialogFragment all report back to this one
 * instance.
 */
public class SearchResultFragment extends Fragment implements IAvailabilitySearchCallback, IAvailabilitySearchProcessor, OnLocationSelectedListener {
    private ResortResultsAdapter mAdapter;
    private View mContent;
    private Context mContext;
    private GoogleMap mGoogleMap;
    private LayoutInflater mInflater;
    private ListView mResultsListView;
    private ViewSwitcher mListViewResultsMoreHotels;
    private MapView mMapView;
    private APIRequestTripAdvisor tripAdvisorRequest;
    /**
     * The marker whose balloon is open and that resort's code; fillMap uses the code to find the
     * matching new marker, because clearing the map discards the old Marker objects.
     */
    private Marker mPreviousMarker;
    private String mPreviousResortCode;
    /**
     * Scenario id of the running search, kept from the last callback that supplied one and sent
     * back to fetch more hotels and to continue the search.
     */
    private String mScenarioId;
    private ViewSwitcher mResultViewSwitcher;
    private RelativeLayout mBallonLayout;
    private Button mSearchAreaButton;
    private ProgressBarAnimationDialog dialogProgressBar;
    private View mPromoBannerView;
    private RadioButton mListRadioButton;
    private RadioButton mMapRadioButton;
    private final Boolean init = false;
    /**
     * Chooses the ResortFragment type opened from a row or a balloon: last-searches when true,
     * plain search otherwise.
     */
    private boolean mIsLastSearch;
    /**
     * The two gates checked by closeProgressBarView; doSearch resets both, the two-second
     * WaitThread sets the first and resortsReceived sets the second.
     */
    private boolean progressBarTimerFinished = false;
    private boolean resortsFetched = false;
    private DisplayImageOptions imageOptions;

    private static final String ARGUMENT_IS_LAST_SEARCH = "isLastSearch";

    /**
     * Stores the flag in the arguments Bundle so it comes back with the fragment; onCreate reads
     * it into mIsLastSearch.
     */
    public static SearchResultFragment newInstance(boolean isLastSearch) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean(ARGUMENT_IS_LAST_SEARCH, isLastSearch);
        fragment.setArguments(arguments);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mIsLastSearch keeps its default of false.
        if (getArguments() != null) {
            mIsLastSearch = getArguments().getBoolean(ARGUMENT_IS_LAST_SEARCH);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //GA
        AnalyticsManager.sendPage("Search.List");
        AnalyticsManager.sendTuneCustomEvent("step1_ResultsList");


        // Set the screen orientation for this screen
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //Define Custom ActionBar
        ((HomeActivity) getActivity()).getSupportActionBar().show();
        // Fields such as mResults, mScenarioId and moreHotelsAvailable survive configuration
        // changes because the instance is retained, while the views are rebuilt in this method.
        setRetainInstance(true);
        mContent = inflater.inflate(R.layout.screen_search_result_fragment, container, false);
        mContext = getActivity();
        mInflater = inflater;
        // Read once per view; onStart and onStop check its searchKind to decide whether to
        // reconnect or disconnect the activity's Google API client.
        searchCriteria = SearchCriteria.getCurrent(getActivity());


        // A new progress dialog per view; doSearch shows it, and closeProgressBarView, the
        // price-error callback, onStop and onDestroyView dismiss it.
        dialogProgressBar = new ProgressBarAnimationDialog(mContext);

        tripAdvisorRequest = new APIRequestTripAdvisor(mContext);

        // Options for the TripAdvisor rating images in the balloon: cached in memory and on disk,
        // decoded as RGB_565 (2 bytes per pixel instead of the 4 of ARGB_8888) and faded in over
        // 500 ms.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheOnDisc(true).cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(500))
                .build();


        mResultViewSwitcher = (ViewSwitcher) mContent.findViewById(R.id.ssrf_result_vs);
        mBallonLayout = (RelativeLayout) mContent.findViewById(R.id.ssrf_balloon_layout);

        // The balloon's tag is the marker it describes, set in onMarkerClickAction and cleared by
        // a tap on the map, so a null tag means no balloon is open. Opening the resort also needs
        // loadingPrices, which resortsReceived sets once prices are merged. After the resort
        // opens, the selection is dropped.
        mBallonLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mBallonLayout.getTag() != null) {
                    if (loadingPrices) {
                        Resort resort = mMarkerResorts.get(mPreviousMarker);
                        if (resort != null) {
                            ((HomeActivity) getActivity()).setCurrentResort(resort);
                            int type = mIsLastSearch ? ResortFragment.TYPE_LAST_SEARCHES : ResortFragment.TYPE_SEARCH;
                            ((HomeActivity) getActivity()).pushFragment(ResortFragment.newInstance(resort,type), true, true);
                        }
                        mPreviousMarker = null;
                    }
                }
            }
        });


        mResultsListView = (ListView) mContent.findViewById(R.id.ssrf_result_lv);


        // Pauses image loading while the list scrolls and while it flings, so rows load their
        // pictures once scrolling stops.
        PauseOnScrollListener listener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        mResultsListView.setOnScrollListener(listener);


        // The footer is a ViewSwitcher holding the load-more button. It is added before
        // setAdapter, which older ListView versions require for footer views.
        mListViewResultsMoreHotels = (ViewSwitcher) mInflater.inflate(R.layout.item_more_hotels, null);
        Button buttonLoadMoreHotels = (Button) mListViewResultsMoreHotels.findViewById(R.id.tv_more_hotels);
        mResultsListView.addFooterView(mListViewResultsMoreHotels);


        // The adapter gets the same mResults list that the callbacks fill; each update then calls
        // setResortResults and notifyDataSetChanged.
        mAdapter = new ResortResultsAdapter(mContext, mResults);

        // Wraps the adapter so rows swing in from the right as they appear.
        AnimationAdapter animationAdapter = new SwingRightInAnimationAdapter(mAdapter);
        animationAdapter.setAbsListView(mResultsListView);
        mResultsListView.setAdapter(animationAdapter);


        mResultsListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //Don't handle the clicks on the footer,
                if ((int) l >= 0) {
                    // The footer row reports an id of -1, which the check above filters out;
                    // position indexes mResults directly because the list has no header view.
                    Resort resort = mResults.get(position);
                    ((HomeActivity) getActivity()).setCurrentResort(resort);
                    int type = mIsLastSearch ? ResortFragment.TYPE_LAST_SEARCHES : ResortFragment.TYPE_SEARCH;
                    ((HomeActivity) getActivity()).pushFragment(ResortFragment.newInstance(resort,type), true, true);

                    mPreviousMarker = null;
                }
            }
        });

        buttonLoadMoreHotels.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                loadNextHotels();

            }
        });

        mSearchAreaButton = (Button) mContent.findViewById(R.id.ssrf_search_area_btn);
        mSearchAreaButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //GA Search area
                AnalyticsManager.sendAction("Search.Map", "SearchThisArea");
                // The balloon is hidden first. A second tap does nothing while searchFromArea is
                // still true, that is until an area search returns at least one result.
                mBallonLayout.setVisibility(View.GONE);

                if (!searchFromArea) {
                    searchThisArea();
                }
            }
        });


        // Restores the load-more footer for retained results: showPrevious returns the switcher to
        // its first child and the footer is made visible.
        if (moreHotelsAvailable) {
            mListViewResultsMoreHotels.showPrevious();
            mListViewResultsMoreHotels.setVisibility(View.VISIBLE);
        }


        ((HomeActivity) getActivity()).switchHeader(HomeActivity.HeaderType.SEARCH_RESULTS);


        // -----------------MAP ACTION-----------------

        ((HomeActivity) getActivity()).getMapListButton().setOnClickListener(new OnClickListener() {
            // checkIsMapActive records which child of mResultViewSwitcher is showing: false for
            // the list (first child), true for the map (second). Each tap flips it, shows the
            // other child, sets the button image to the view it would switch to next, and sends a
            // page event for the view now shown.
            @Override
            public void onClick(View v) {
                if (checkIsMapActive) {
                    //GA Search Map
                    AnalyticsManager.sendAction("Search.Map", "List");
                    ((HomeActivity) getActivity()).getMapListImageView().setImageResource(R.drawable.ic_results_map);
                    mResultViewSwitcher.showPrevious();
                    checkIsMapActive = false;
                    AnalyticsManager.sendPage("Search.List");
                } else {
                    //GA Search List
                    AnalyticsManager.sendAction("Search.List", "Map");
                    ((HomeActivity) getActivity()).getMapListImageView().setImageResource(R.drawable.ic_results_list);
                    mResultViewSwitcher.showNext();
                    checkIsMapActive = true;
                    AnalyticsManager.sendPage("Search.Map");
                }
            }
        });


        initMap();


        // MapView needs the fragment's lifecycle calls forwarded by hand; this onCreate pairs with
        // the onResume, onPause, onLowMemory and onDestroy forwards below.
        mMapView = (MapView) mContent.findViewById(R.id.ssrf_map_view);
        try {
            mMapView.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The Runnable re-posts itself to the main thread's queue until getMap returns a map, so
        // map setup and the first search run only once a GoogleMap exists; each retry is one more
        // pass through the message queue.
        mapHandler = new Handler();
        mapHandler.post(new Runnable() {

            @Override
            public void run() {
                if (mMapView == null) {
                    return;
                }
                // try to acquire the Map
                try {
                    if (mMapView.getMap() != null) {
                        mGoogleMap = mMapView.getMap();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mGoogleMap != null) {

                    // The map's own location button, location dot, compass and zoom controls are
                    // turned off.
                    mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false);
                    mGoogleMap.setMyLocationEnabled(false);
                    mGoogleMap.getUiSettings().setCompassEnabled(false);

                    mGoogleMap.getUiSettings().setZoomControlsEnabled(false);

                    // Returning true consumes the click, so the map does not open its own info
                    // window or move the camera; onMarkerClickAction shows the balloon and centers
                    // the map instead.
                    mGoogleMap.setOnMarkerClickListener(new OnMarkerClickListener() {

                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            onMarkerClickAction(marker, mBallonLayout, mMarkerResorts);
                            return true;
                        }
                    });

                    mGoogleMap.setOnMapClickListener(new OnMapClickListener() {

                        @Override
                        public void onMapClick(LatLng position) {

                            // A tap on empty map deselects: the previous marker gets its
                            // unselected icon, and the balloon is hidden with its tag cleared so a
                            // balloon click does nothing. mPreviousMarker is not cleared, so the
                            // next fillMap still looks up that resort.
                            if (mPreviousMarker != null) {
                                Resort resorte = mMarkerResorts.get(mPreviousMarker);
                                if (resorte != null) {
                                    mPreviousMarker.setIcon(BitmapDescriptorFactory.fromResource(getMarkerIcon(resorte.brand, false, resorte.isAvailable)));
                                }
                            }

                            mBallonLayout.setVisibility(View.GONE);
                            mBallonLayout.setTag(null);
                            markerClicked = false;
                        }
                    });
                    // The instance is retained across view recreation, so mResults may already
                    // hold results. In that case they are shown again and no new search is
                    // started.
                    if (mResults != null && mResults.size() > 0) {
                        mAdapter.setResortResults(mResults);
                        ALog.e("---------resort.availablilityKnown  mGoogleMap-----------");
                        mAdapter.notifyDataSetChanged();
                        dialogProgressBar.dismiss();
                        fillMap();
                    } else {
                        doSearch();
                        // The banner is set up only if the fragment is visible at this moment;
                        // nothing calls setupBanner later.
                        if (isVisible()) {
                            setupBanner();
                        }
                    }

                }// end if mGoogleMap != null

                else {
                    mapHandler.post(this);
                }
            }
        });


        // Add custom backButton

        RelativeLayout backButton = (RelativeLayout) ((HomeActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.backButton);
        // A back tap sends an analytics action named after the view currently shown, then goes
        // through the activity's normal back handling.
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //GA Back
                if (checkIsMapActive) {
                    //GA Back Map
                    AnalyticsManager.sendAction("Search.Map", "Back");
                } else {
                    //GA Back List
                    AnalyticsManager.sendAction("Search.List", "Back");
                }
                getActivity().onBackPressed();
            }
        });


        return mContent;
    }
    //------------END ANDROID DEFAULT METHODS----------------------------------------------

    private boolean onSaveInstanceStateCalled = false;

    /**
     * Records that state has been saved, so availabilitySearchLocationCanBe will not show a
     * dialog, whose fragment transaction would then fail; onResume clears the flag.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        onSaveInstanceStateCalled = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        onSaveInstanceStateCalled = false;
        mMapView.onResume();
    }

    /**
     * MapsInitializer must run before BitmapDescriptorFactory and CameraUpdateFactory are used; a
     * failure is rethrown unchecked rather than logged.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            MapsInitializer.initialize(this.getActivity());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private SearchCriteria searchCriteria;

    /**
     * Track a near-me search: doSearch sets startLocating when it asks for a location, and a
     * received location sets foundLocation and clears startLocating.
     */
    private boolean foundLocation = false;
    private boolean startLocating = false;

    @Override
    public void onStart() {
        super.onStart();

        // A near-me search is resumed only if it started locating and has no location yet. The
        // Google API client is reconnected when needed, and doSearch then starts over, resetting
        // the progress gates and clearing results.
        if (searchCriteria.searchKind == SearchCriteria.SearchKindNearMe) {
            if (startLocating) {
                if (!foundLocation) {
                    if (!((HomeActivity) getActivity()).getmGoogleApiClient().isConnected()) {
                        ((HomeActivity) getActivity()).requestLocation = false;
                        ((HomeActivity) getActivity()).showMessage("GOOGLE API CLIENT", "Start Connecting...");
                        ((HomeActivity) getActivity()).getmGoogleApiClient().connect();
                        ((HomeActivity) getActivity()).showMessage("GOOGLE API CLIENT", "Connected!");
                        doSearch();

                    } else {
                        doSearch();
                    }

                }
            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The dialog is dismissed whenever the fragment stops, even while a search is still
        // running.
        dialogProgressBar.dismiss();
        // Disconnects the activity's Google API client only while a near-me search is still
        // waiting for its location; onStart reconnects it.
        if (searchCriteria.searchKind == SearchCriteria.SearchKindNearMe) {
            if (startLocating) {
                if (((HomeActivity) getActivity()).getmGoogleApiClient().isConnected()) {
                    ((HomeActivity) getActivity()).requestLocation = false;
                    ((HomeActivity) getActivity()).showMessage("GOOGLE API CLIENT", "Start Disconnecting...");
                    ((HomeActivity) getActivity()).getmGoogleApiClient().disconnect();
                    ((HomeActivity) getActivity()).showMessage("GOOGLE API CLIENT", "Disconnected!");
                }

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mMapView is null only if no view was ever created.
        if (mMapView != null) {
            mMapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Reverse-geocodes the map camera's center to at most one address. If the address has a
     * locality and a country known to CountryType, it turns the current criteria into a location
     * search for that city and runs doSearch. searchFromArea makes the next non-empty results
     * replace the list, and loadingPrices is reset so the balloon waits for new prices. A missing
     * locality or unknown country only shows a toast; an empty address list or an IOException
     * changes nothing.
     */
    private void searchThisArea() {

        Geocoder geocoder = new Geocoder(getActivity());
        try {
            List<Address> addresses = geocoder.getFromLocation(mGoogleMap.getCameraPosition().target.latitude, mGoogleMap.getCameraPosition().target.longitude, 1);

            if (addresses != null) {
                if (addresses.size() > 0) {
                    Address address = addresses.get(0);
                    SearchCriteria currentCriteria = SearchCriteria.getCurrent(getActivity());
                    if (currentCriteria.searchKind != SearchCriteria.SearchKindLocation)
                        currentCriteria.searchKind = SearchCriteria.SearchKindLocation;
                    String city = address.getLocality();
                    // The literal text null, in any case, is treated the same as having no
                    // locality.
                    if (city != null && city.length() > 0 && !city.equalsIgnoreCase("null")) {
                        city = address.getLocality();
                        CountryType countryFound = CountryType.findByCode(address.getCountryCode());
                        if (countryFound != null) {
                            currentCriteria.setLocationAndCountry(city, CountryType.findByCode(address.getCountryCode()), getActivity());
                            searchFromArea = true;
                            ((HomeActivity) getActivity()).getTvLocation().setText(currentCriteria.getCompleteLocation(getActivity()));
                            loadingPrices = false;
                            doSearch();
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.NoResort), Toast.LENGTH_SHORT).show();
                        }


                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.LocationNotFound), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Handler mapHandler;
    /**
     * Handle returned by each SearchBegin call; every new search overwrites it.
     */
    private Handler mAvailabilitySearchCancelHandler;


    /**
     * Whether another page of hotels is available. It is updated only from callbacks that carry a
     * scenario id and is retained with the instance, so a rebuilt view can show the footer again.
     */
    private boolean moreHotelsAvailable;

    /**
     * Shared by the list adapter, fillMap, the price merge and the TripAdvisor callbacks; doSearch
     * empties it and availabilitySearchResortsReceived appends to it.
     */
    private final ArrayList<Resort> mResults = new ArrayList<Resort>();
    /**
     * Maps each marker drawn by fillMap to its resort. It is rebuilt on every fillMap, so markers
     * from an earlier build are no longer found.
     */
    private final HashMap<Marker, Resort> mMarkerResorts = new HashMap<Marker, Resort>();

    /**
     * Shows the promo banner from the application's cached BannersDto. Only a status code of 200
     * counts, the first location of type search decides, and only its first banner is used. The
     * banner appears once its picture has loaded, slides up, then slides down two seconds later
     * and is hidden. Locations of other types hide the banner view as the loop passes them.
     */
    private void setupBanner() {
        mPromoBannerView = mContent.findViewById(R.id.spb_banner_img);

        if (CampanileApplication.getInstance().getBannersDto() != null && CampanileApplication.getInstance().getBannersDto().getStatus().getCode() == 200) {
            for (final BannersDto.Response.Location location : CampanileApplication.getInstance().getBannersDto().getResponse().getLocations()) {

                if (location.getType().equals("search")) {
                    if (location.getBanners() != null && location.getBanners().length > 0) {
                        final BannersDto.Response.Location.Banner banner = location.getBanners()[0];

                        if (banner.getPicture() == null || banner.getPicture().isEmpty()) {
                            mPromoBannerView.setVisibility(View.GONE);

                        } else {

                            // findViewById also matches the view it is called on, so with the same
                            // id this returns mPromoBannerView itself, cast to AsyncImageView.
                            final AsyncImageView bannerimage = (AsyncImageView) mPromoBannerView.findViewById(R.id.spb_banner_img);

                            bannerimage.getMyPhoto(banner.getPicture(), ImageView.ScaleType.FIT_XY, false, R.drawable.hotel_pic_loading, new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                                    // The picture loads asynchronously, so the fragment may be
                                    // detached by now; in that case nothing is set up.
                                    if (getActivity() != null) {

                                        bannerimage.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                AnalyticsManager.sendActionWithParameters("Search.List", "Adbanner", String.valueOf(banner.getId()));


                                                // An external link opens through ACTION_VIEW, an
                                                // in-app-webview link pushes CampanileWebFragment,
                                                // and any other link type does nothing.
                                                if (banner.getLink_type().equals("external")) {
                                                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLink_value()));
                                                    mContext.startActivity(browserIntent);
                                                } else if (banner.getLink_type().equals("in-app-webview")) {
                                                    ((HomeActivity) getActivity()).pushFragment(CampanileWebFragment.newInstance(banner.getLink_value(), null, false), true, true);
                                                }
                                            }
                                        });


                                        // The slide-in is chained to the slide-out: the end of the
                                        // first animation starts the second, which waits 2000 ms
                                        // through its start offset and then hides the banner.
                                        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_up);
                                        final Animation slideOutBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bottom_down);

                                        animation.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                mPromoBannerView.startAnimation(slideOutBottom);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });


                                        slideOutBottom.setStartOffset(2000);
                                        slideOutBottom.setAnimationListener(new Animation.AnimationListener() {
                                            @Override
                                            public void onAnimationStart(Animation animation) {

                                            }

                                            @Override
                                            public void onAnimationEnd(Animation animation) {
                                                mPromoBannerView.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onAnimationRepeat(Animation animation) {

                                            }
                                        });

                                        mPromoBannerView.setVisibility(View.VISIBLE);
                                        mPromoBannerView.startAnimation(animation);
                                    }
                                }


                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });


                        }

                    } else {
                        mPromoBannerView.setVisibility(View.GONE);
                    }
                    // only the first "search" location is used
                    return;
                } else {
                    mPromoBannerView.setVisibility(View.GONE);
                }
            }

        } else {
            mPromoBannerView.setVisibility(View.GONE);
        }


    }


    /**
     * Chooses the marker drawable from the brand code and two flags. GT, TI and RT share one set,
     * and an unknown brand gets ic_logo whatever the flags are. Callers pass resort.isAvailable as
     * the third flag. Example: brand KY, selected true and flag false give
     * ic_map_kyriad_selected_unavailable. A null brand throws NullPointerException at the first
     * equals call.
     */
    private int getMarkerIcon(String brand, boolean selected, boolean availablityKnow) {

        ALog.i(getClass(), "Marker: selected=" + selected + ",available=" + availablityKnow);

        if (brand.equals(Resort.ResortBrands.CA.toString())) {
            return availablityKnow ? (selected ? R.drawable.ic_map_campanile_selected : R.drawable.ic_map_campanile) : (selected ? R.drawable.ic_map_campanile_selected_unavailable : R.drawable.ic_map_campanile_unavailable);
        } else if (brand.equals(Resort.ResortBrands.KY.toString())) {
            return availablityKnow ? (selected ? R.drawable.ic_map_kyriad_selected : R.drawable.ic_map_kyriad) : (selected ? R.drawable.ic_map_kyriad_selected_unavailable : R.drawable.ic_map_kyriad_unavailable);
        } else if (brand.equals(Resort.ResortBrands.PC.toString())) {
            return availablityKnow ? (selected ? R.drawable.ic_map_premiereclasse_selected : R.drawable.ic_map_premiereclasse) : (selected ? R.drawable.ic_map_premiereclasse_selected_unavailable : R.drawable.ic_map_premiereclasse_unavailable);
        } else if (brand.equals(Resort.ResortBrands.JJ.toString())) {
            return availablityKnow ? (selected ? R.drawable.ic_map_jijiang_selected : R.drawable.ic_map_jijiang) : (selected ? R.drawable.ic_map_jijang_selected_unavailable : R.drawable.ic_map_jijiang_unavailable);
        } else if (brand.equals(Resort.ResortBrands.KP.toString())) {
            return availablityKnow ? (selected ? R.drawable.ic_map_kyriadprestige_selected : R.drawable.ic_map_kyriadprestige) : (selected ? R.drawable.ic_map_kyriadprestige_selected_unavailable : R.drawable.ic_map_kyriadprestige_unavailable);
        } else if (brand.equals(Resort.ResortBrands.GT.toString()) || brand.equals(Resort.ResortBrands.TI.toString()) || brand.equals(Resort.ResortBrands.RT.toString())) {
            return availablityKnow ? (selected ? R.drawable.ic_map_goldentulip_selected : R.drawable.ic_map_goldentulip) : (selected ? R.drawable.ic_map_goldentulip_selected_unavailable : R.drawable.ic_map_goldentulip_unavailable);
        } else {
            return R.drawable.ic_logo;
        }
    }

    //***********SearchProcess************
    private void doSearch() {

        // Starts a fresh search. Both progress gates are reset, the dialog and its two-second
        // timer start, and the previous results and marker map are emptied before any callback can
        // append to them.
        progressBarTimerFinished = false;
        resortsFetched = false;
        dialogProgressBar.show();
        dialogProgressBar.getBannerAnimation().start();
        setProgressBarTimerStart();
        mResults.clear();
        mMarkerResorts.clear();
        try {
            final SearchCriteria criteria = SearchCriteria.getCurrent(getActivity());

            final Context context = getActivity();
            criteria.setViewedResort(null, 0, getActivity());
            criteria.save(getActivity());

            ALog.i(getClass(), "SEARCH CRITERIA: " + criteria.searchKind);

            // Near-me search: the activity is asked for a location with two receivers, a Play
            // services LocationListener and a SecondLocationClientListener that registers a
            // receiver on the criteria when called. startLocating is set first so onStart and
            // onStop know a location is still awaited.
            if (criteria.searchKind == SearchCriteria.SearchKindNearMe) {

                synchronized (criteria) {
                    startLocating = true;

                    ((HomeActivity) getActivity()).updateLocation(criteria, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            // Updates are ignored while the fragment is not visible, so
                            // foundLocation stays false and onStart can restart the search.
                            if (isVisible()) {


                                if (location != null) {
                                    ALog.i(getClass(), "LOCATION CHANGED SRF");

                                    GeoLocation geoLocation = new GeoLocation(location);
                                    criteria.myLocation = geoLocation;
                                    criteria.setLocationPosition(geoLocation, getActivity());
                                    ((HomeActivity) getActivity()).requestLocation = false;

                                    // The search starts only while the progress dialog is still
                                    // showing, so a location update that arrives after the dialog
                                    // has closed does not start another search.
                                    if (dialogProgressBar.isShowing()) {

                                        {
                                            GeoLocation geoLocation2 = new GeoLocation(location);
                                            ALog.i(getClass(), "LOCATION CHANGED llpg shown");
                                            goSearch(geoLocation2);

                                        }
                                    }

                                    foundLocation = true;
                                    startLocating = false;
                                    ((HomeActivity) getActivity()).stopLocationUpdates(((HomeActivity) getActivity()).getLocationReceiver());
                                }

                                ((HomeActivity) getActivity()).showMessage("Locations Found!", "Update Stop!");
                                ((HomeActivity) getActivity()).showMessage("Update Time", ((HomeActivity) getActivity()).convertTime(location.getTime()));
                                ((HomeActivity) getActivity()).showMessage("Update Longitude", String.valueOf(location.getLongitude()));
                                ((HomeActivity) getActivity()).showMessage("Update Latitude", String.valueOf(location.getLatitude()));
                                ((HomeActivity) getActivity()).showMessage("Update Provider", location.getProvider());

                            }
                        }
                    }, new SecondLocationClientListener() {
                        @Override
                        public void secondClient() {
                            // When a location arrives while the dialog is still showing, the
                            // receiver unregisters itself and then searches, so that registration
                            // starts at most one search.
                            criteria.setLocationReceiver(new SearchCriteria.ILocationChangeReceived() {
                                @Override
                                public void locationChanged(final GeoLocation location) {

                                    if (location != null) {
                                        ALog.i(getClass(), "LOCATION CHANGED SRF");
                                        if (dialogProgressBar.isShowing()) {

                                            ALog.i(getClass(), "LOCATION CHANGED llpg shown");
                                            criteria.setLocationReceiver(null, context);
                                            goSearch(location);

                                        }
                                        foundLocation = true;
                                        startLocating = false;

                                    }
                                }
                            }, context);
                        }
                    });

                }
            } else if (criteria.searchKind == SearchCriteria.SearchKindLocation) {
                try {
                    synchronized (criteria) {


                        ALog.d(getClass(), "SEARCHING KIND LOCATION");

                        // A stored position is searched by coordinates; otherwise the search is
                        // sent with the location name and the country code.
                        GeoLocation lastLocation = criteria.getLocationPosition();
                        if (lastLocation != null) {
                            ALog.d(getClass(), "SEARCHING KIND LOCATION NOT NULL");
                            goSearch(lastLocation);
                        } else {
                            ALog.d(getClass(), "SEARCHING KIND LOCATION NULL");
                            mAvailabilitySearchCancelHandler = new SearchBegin().beginSearchForAvailability(criteria.getLocation(), criteria.getCountry().getCode(), null, criteria.arrival, criteria.nights, criteria.adults,
                                    criteria.children, 0, this, context);
                        }

                        return;
                    }
                } catch (Exception e) {
                    Log.e("Run", e.getClass().getName() + " " + e.getMessage());
                }

            } else if (criteria.searchKind == SearchCriteria.SearchKindFavoriteHotel) {
                try {
                    synchronized (criteria) {

                        // A favorite-hotel search is sent the same way as a named location search,
                        // with the criteria's location name and country code.
                        mAvailabilitySearchCancelHandler = new SearchBegin().beginSearchForAvailability(criteria.getLocation(), criteria.getCountry().getCode(), null, criteria.arrival, criteria.nights, criteria.adults,
                                criteria.children, 0, this, context);
                        return;
                    }
                } catch (Exception e) {
                    Log.e("Run", e.getClass().getName() + " " + e.getMessage());
                }
            } else if (criteria.searchKind == SearchCriteria.SearchKindOnAMap) {

            }
        } catch (Exception e) {
            // Any exception while reading the criteria is only logged; the dialog shown above is
            // not dismissed here.
            Log.e("Criteria", "" + e.getMessage());
        }
    }


    /**
     * Searches by coordinates only, with name and country null, using dates and guests from the
     * current criteria read again through mContext. The returned handle replaces any earlier one.
     */
    private void goSearch(GeoLocation lastLocation) {

        SearchCriteria criteria = SearchCriteria.getCurrent(mContext);
        mAvailabilitySearchCancelHandler = new SearchBegin().beginSearchForAvailability(null, null, lastLocation, criteria.arrival, criteria.nights, criteria.adults, criteria.children, 0, this,
                mContext);
    }


    /**
     * Requests the next page of the current scenario. The footer switches to its next child and is
     * made non-clickable. loadingPrices is reset, so balloons show checking availability until
     * prices for the new page are merged.
     */
    private void loadNextHotels() {
        mListViewResultsMoreHotels.showNext();
        mListViewResultsMoreHotels.setClickable(false);
        SearchBegin searchBegin = new SearchBegin();
        loadingPrices = false;
        searchBegin.getMoreResorts(mScenarioId, null, this, mContext);
    }

    /**
     * Handles one batch of results. The footer is updated from the more-hotels flag, the batch is
     * appended to mResults, the list and map are refreshed, and SearchContinue is started with the
     * waiting time, the scenario id and this fragment as processor.
     */
    @Override
    public void availabilitySearchResortsReceived(ArrayList<Resort> results, long waitingTime, boolean moreToCome, boolean moreHotelsAvailable, String reason, String scenarioId) {


        if (!init) {
            SearchCriteria searchCriteria = SearchCriteria.getCurrent(mContext);

            View header = mInflater.inflate(R.layout.header_result_search, null);
            TextView tvLocation = (TextView) header.findViewById(R.id.hrs_location_tv);
            tvLocation.setText(searchCriteria.getCompleteLocation(mContext));

        }

        // A null scenarioId keeps the previous id and more-hotels flag, so such a batch does not
        // change the footer's visibility.
        if (scenarioId != null) {
            mScenarioId = scenarioId;
            this.moreHotelsAvailable = moreHotelsAvailable;
        }


        // Returns the footer switcher to its first child, undoing the showNext from
        // loadNextHotels.
        mListViewResultsMoreHotels.showPrevious();

        // In a search-this-area run, the first non-empty batch clears the list again and ends area
        // mode. An empty batch leaves area mode on, so the search-area button keeps ignoring taps.
        if (searchFromArea) {
            if (results != null && results.size() > 0) {
                mResults.clear();
                searchFromArea = false;
                mListViewResultsMoreHotels.showNext();
            }
        }

        if (this.moreHotelsAvailable) {
            mListViewResultsMoreHotels.setVisibility(View.VISIBLE);
        } else {
            mListViewResultsMoreHotels.setVisibility(View.GONE);
        }
        // Results are appended, so "more hotels" pages extend the list. A new search empties
        // mResults first in doSearch.
        for (Resort resort : results) {
            mResults.add(resort);
        }
        mAdapter.setResortResults(mResults);
        ALog.e("---------resort.availablilityKnown  availabilitySearchResortsReceived-----------");
        mAdapter.notifyDataSetChanged();
        fillMap();
        SearchContinue.run(waitingTime, mScenarioId, this, mContext);

    }


    /**
     * No matching location: the fragment removes itself without pushing another screen.
     */
    @Override
    public void availabilitySearchLocationNotFound() {

        ((HomeActivity) getActivity()).removeFragment(this);
    }

    /**
     * Replaces this fragment with SearchNoResultFragment, unless the fragment is already detached.
     */
    @Override
    public void availabilitySearchNoResort() {

        if (getActivity() != null) {

            ((HomeActivity) getActivity()).removeFragment(this);
            ((HomeActivity) getActivity()).pushFragment(SearchNoResultFragment.newInstance(), true, false);
        }


    }

    /**
     * Several locations matched: the user chooses in SelectLocationDialogFragment, which reports
     * to onLocationSelected. Nothing is shown if the fragment is detached or its state has been
     * saved.
     */
    @Override
    public void availabilitySearchLocationCanBe(ArrayList<fr.calnevia.campanile.model.Location> location) {
        if (!isAdded() || onSaveInstanceStateCalled) {
            return;
        }

        SelectLocationDialogFragment.newInstance(this, location).show(getFragmentManager(), "dialog");

    }

    @Override
    public void availabilitySearchCorrectLocation(String correctLocation) {

    }

    /**
     * Replaces this fragment with ErrorFragment, unless the fragment is already detached.
     */
    @Override
    public void availabilitySearchWithNetworkError() {

        if (getActivity() != null) {
            ((HomeActivity) getActivity()).removeFragment(this);
            ((HomeActivity) getActivity()).pushFragment(ErrorFragment.newInstance(), true, false);
        }

    }

    /**
     * A chosen location is searched by its coordinates; a null location leaves the screen through
     * a back press.
     */
    @Override
    public void onLocationSelected(fr.calnevia.campanile.model.Location location) {
        if (location != null) {
            goSearch(new GeoLocation(location));
        } else {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        }

    }

    /**
     * Merges price data into mResults by resort code. The nested loop compares every pair until
     * the first match for each resort, and resorts missing from this batch keep their old values.
     * loadingPrices is set first, which lets balloon clicks open resorts.
     */
    @Override
    public void resortsReceived(ArrayList<Resort> resorts, boolean moreToCome) {
        ALog.d(getClass(), "resortsReceived()");

        loadingPrices = true;
        String label = null;

        for (Resort resort : mResults) {
            for (Resort resort2 : resorts) {

                if (resort.code.equals(resort2.code)) {
                    resort.minPrice = resort2.minPrice;
                    resort.isAvailable = resort2.isAvailable;
                    // Either way availablilityKnown ends up equal to resort2's value: it is copied
                    // when the current value is true or differs, and in the remaining case both
                    // are already false. Example: current false, incoming true, so they differ and
                    // true is copied.
                    if (resort.availablilityKnown || resort.availablilityKnown != resort2.availablilityKnown) {
                        resort.availablilityKnown = resort2.availablilityKnown;

                    }
                    resort.minComparedPrice = resort2.minComparedPrice;
                    resort.availableRates = resort2.availableRates;
                    resort.availableRooms = resort2.availableRooms;
                    label = resort2.label;
                    resort.label = label;
                    break;
                }

            }

        }

        mAdapter.setResortResults(mResults);
        ALog.e("---------resort.availablilityKnown   resortsReceived-----------");
        mAdapter.notifyDataSetChanged();


        if (mAdapter.getCount() > 0) {
        }


        // fillMap can call getString, which needs the fragment to be attached.
        if (isAdded()) {
            fillMap();
        }


        // Sends RESORT_UPDATED_ACTION as an app-wide broadcast so any registered receiver learns
        // that resort data changed.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Intent intent = new Intent(ResortFragment.RESORT_UPDATED_ACTION);
            getActivity().getApplicationContext().sendBroadcast(intent);
        }

        // Opens the second progress gate; once the timer gate is also open, this dismisses the
        // dialog and starts the TripAdvisor fetches. Later pages call it again with both gates
        // still open, so ratings are fetched only for resorts that still lack one.
        setResortsFetched(true);

    }

    /**
     * On this callback only the dialog is closed; resortsFetched stays false, so no TripAdvisor
     * ratings are fetched.
     */
    @Override
    public void availabilitySearchContinueWithNetworkError() {
        dialogProgressBar.dismiss();
    }

    public void initMap() {
    }

    /**
     * Redraws every marker from mResults with an unselected icon and records each marker-to-resort
     * pair. It then restores the previous selection by resort code, refreshes an open balloon and
     * fits the camera to all markers. mGoogleMap must already be set.
     */
    private void fillMap() {
        mMarkerResorts.clear();
        mGoogleMap.clear();
        for (int i = 0; i < mResults.size(); i++) {

            LatLng position = new LatLng(mResults.get(i).latitude, mResults.get(i).longitude);
            Resort resortResult = mResults.get(i);
            String brand = resortResult.brand;
             Marker marker = mGoogleMap.addMarker(new MarkerOptions().position(position).title(mResults.get(i).fullName()).icon(BitmapDescriptorFactory.fromResource(getMarkerIcon(brand, false, resortResult.isAvailable))));

            mMarkerResorts.put(marker, mResults.get(i));
        }

        // The marker objects were just replaced, so the selection is found again by matching the
        // resort code, ignoring case. If several match, the last in HashMap iteration order wins.
        // If none match, mPreviousMarker keeps the old marker, the lookup below gives null and
        // nothing is restyled.
        if (mPreviousMarker != null) {
            if (mPreviousResortCode != null && mPreviousResortCode.trim().length() > 0) {
                for (Map.Entry<Marker, Resort> ss : mMarkerResorts.entrySet()) {
                    if (ss.getValue().code.equalsIgnoreCase(mPreviousResortCode)) {
                        mPreviousMarker = ss.getKey();
                    }
                }

                if (mPreviousMarker != null) {
                    Resort resort = mMarkerResorts.get(mPreviousMarker);
                    if (resort != null) {
                    // An available selected resort gets its selected icon; an unavailable one is
                    // shown with its unselected icon.
                    if (resort.isAvailable) {
                        mPreviousMarker.setIcon(BitmapDescriptorFactory.fromResource(getMarkerIcon(resort.brand, true,resort.isAvailable)));
                    } else {
                        mPreviousMarker.setIcon(BitmapDescriptorFactory.fromResource(getMarkerIcon(resort.brand, false, resort.isAvailable)));
                    }
                }


                // With the map showing and a balloon open, its price and TripAdvisor rows are
                // refreshed from the merged resort data. The rules match onMarkerClickAction,
                // except that the price text does not depend on loadingPrices.
                if (checkIsMapActive) {
                    if (markerClicked) {
                        if (resort != null) {
                            TextView resort_price = (TextView) mBallonLayout.findViewById(R.id.ssrf_balloon_item_snippet);

                            if (resort.minPrice != null) {

                                resort_price.setVisibility(View.VISIBLE);
                                resort_price.setText(getString(R.string.map_price_from, resort.minPrice));

                            } else {

                                resort_price.setVisibility(View.VISIBLE);
                                resort_price.setText(getString(R.string.price_unavailable));
                            }


                            AsyncImageView tripAdvisorImg = (AsyncImageView) mBallonLayout.findViewById(R.id.srri_trip_advisor_rating);
                            TextView tripAdvisorNumReviews = (TextView) mBallonLayout.findViewById(R.id.numberOfReviewTripAdvisor);
                            TextView tripAdvisorText = (TextView) mBallonLayout.findViewById(R.id.srri_trip_advisor_text_t);

                            // The TripAdvisor rows appear only for non-PC resorts whose item has a
                            // non-blank rating; in every other case all three views are hidden.
                            if (resort.tripAdvisorItem != null) {
                                if (!resort.brand.equals(Resort.ResortBrands.PC.toString())) {
                                    if (resort.tripAdvisorItem.getRating() != null) {
                                        if (resort.tripAdvisorItem.getRating().trim().length() > 0) {
                                            tripAdvisorText.setVisibility(View.VISIBLE);
                                            tripAdvisorImg.setVisibility(View.VISIBLE);
                                            tripAdvisorNumReviews.setVisibility(View.VISIBLE);
                                            tripAdvisorImg.getMyPhoto(resort.tripAdvisorItem.getRating_image_url(), ImageView.ScaleType.FIT_XY, false, imageOptions);
                                            tripAdvisorNumReviews.setText(resort.tripAdvisorItem.getNum_reviews() + " " + getString(R.string.tripAdvisorNumReviewsText));
                                        } else {
                                            tripAdvisorText.setVisibility(View.GONE);
                                            tripAdvisorImg.setVisibility(View.GONE);
                                            tripAdvisorNumReviews.setVisibility(View.GONE);
                                        }

                                    } else {
                                        tripAdvisorText.setVisibility(View.GONE);
                                        tripAdvisorImg.setVisibility(View.GONE);
                                        tripAdvisorNumReviews.setVisibility(View.GONE);
                                    }
                                } else {
                                    tripAdvisorText.setVisibility(View.GONE);
                                    tripAdvisorImg.setVisibility(View.GONE);
                                    tripAdvisorNumReviews.setVisibility(View.GONE);
                                }
                            } else {
                                tripAdvisorText.setVisibility(View.GONE);
                                tripAdvisorImg.setVisibility(View.GONE);
                                tripAdvisorNumReviews.setVisibility(View.GONE);
                            }
                        }
                    }
                }
                }
            }
        }

        fitOverlays();
    }

    /**
     * Fits the camera to all current markers. The four-argument newLatLngBounds takes the target
     * area's width and height in pixels and then a padding, so the bounds fit a 200 by 200 pixel
     * area with no padding. With no markers the camera does not move.
     */
    public void fitOverlays() {
        int overlay_count = 0;
        LatLngBounds.Builder bld = new LatLngBounds.Builder();
        for (Marker o : mMarkerResorts.keySet()) {

            bld.include(o.getPosition());
            overlay_count += 1;
        }

        int padding = 0;

        if (overlay_count > 0) {
            LatLngBounds bounds = bld.build();
            padding = 200;
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding, padding, 0);

            mGoogleMap.animateCamera(cu);


        }
    }

    /**
     * Background timer for the first progress gate: it sleeps 2000 ms, then sets
     * progressBarTimerFinished on the UI thread. If the activity is gone by then, getActivity() is
     * null and the exception is caught silently, so the gate stays closed.
     */
    public class WaitThread extends Thread {
        public WaitThread() {

        }

        @Override
        public void run() {

            try {
                sleep(2 * 1000);
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {

                            setProgressBarTimerFinished(true);
                        } catch (Exception e) {

                        }

                    }
                });
            } catch (Exception e) {
            }

        }

    }

    /**
     * Sets the timer gate and tries to close the dialog; WaitThread calls it on the UI thread.
     */
    public void setProgressBarTimerFinished(boolean progressBarTimerFinished) {
        this.progressBarTimerFinished = progressBarTimerFinished;
        closeProgressBarView();
    }

    /**
     * Each call starts a new WaitThread; doSearch calls it once per search.
     */
    public void setProgressBarTimerStart() {
        Thread t = new WaitThread();
        t.start();
    }

    /**
     * View state: which switcher child is showing and whether a balloon is open. loadingPrices is
     * set by resortsReceived and cleared when a new page or an area search starts; searchFromArea
     * marks an area search still waiting for results.
     */
    private boolean checkIsMapActive = false;
    private boolean markerClicked;
    private boolean loadingPrices = false;
    private boolean searchFromArea = false;

    public void setResortsFetched(boolean resortsFetched) {
        this.resortsFetched = resortsFetched;
        closeProgressBarView();
    }

    /**
     * Dismisses the dialog and fetches TripAdvisor ratings only when both gates are open. Example:
     * if the timer ends at 2 s and prices are merged at 5 s, the dialog closes at 5 s; if prices
     * are merged at 1 s, it waits for the timer at 2 s.
     */
    public void closeProgressBarView() {

        if (progressBarTimerFinished && resortsFetched) {
            dialogProgressBar.dismiss();
            getTripAdvisorItem();


        }
    }

    /**
     * Requests a TripAdvisor item for each result that is not PC and has none yet, one Volley
     * request per resort. Errors are ignored, and that resort simply has no rating.
     */
    public void getTripAdvisorItem() {

        for (int i = 0; i < mResults.size(); i++) {

            if (!mResults.get(i).brand.equals(Resort.ResortBrands.PC.toString())) {
                if (mResults.get(i).tripAdvisorItem == null) {
                    final String code = mResults.get(i).code;
                    final int position = i;
                    tripAdvisorRequest.getItem(code, new Response.Listener<TripAdvisorItem>() {
                        @Override
                        public void onResponse(TripAdvisorItem response) {
                            if (response != null) {
                                // The index was captured when the request was sent, but a new
                                // search may have cleared or refilled mResults since then. The
                                // bound and code checks keep the write on the requested resort.
                                if (position < mResults.size() && code.equals(mResults.get(position).code)) {
                                    mResults.get(position).tripAdvisorItem = response;
                                    ALog.e("---------resort.availablilityKnown  getTripAdvisorItem-----------");
                                    mAdapter.notifyDataSetChanged();
                                }

                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
                }
            }
        }

    }

    /**
     * Selects a marker. The previous marker gets its unselected icon, and the new marker and its
     * resort code become the selection. The balloon is filled and tagged with the marker, and the
     * camera centers on it. The layout and map parameters shadow the fields of the same names, and
     * the only caller passes those fields. A marker with no resort only gets its title shown in
     * the balloon.
     */
    public void onMarkerClickAction(Marker marker, RelativeLayout mBallonLayout, HashMap<Marker, Resort> mMarkerResorts) {
        if (mPreviousMarker != null) {
            Resort resort = mMarkerResorts.get(mPreviousMarker);
            if (resort != null) {
                mPreviousMarker.setIcon(BitmapDescriptorFactory.fromResource(getMarkerIcon(resort.brand, false, resort.isAvailable)));
            }
        }

        mPreviousMarker = marker;

        Resort resort = mMarkerResorts.get(marker);
        if (resort != null)
            mPreviousResortCode = resort.code;

        TextView resort_name = (TextView) mBallonLayout.findViewById(R.id.ssrf_balloon_item_title);
        TextView resort_price = (TextView) mBallonLayout.findViewById(R.id.ssrf_balloon_item_snippet);
        AsyncImageView tripAdvisorImg = (AsyncImageView) mBallonLayout.findViewById(R.id.srri_trip_advisor_rating);
        TextView tripAdvisorNumReviews = (TextView) mBallonLayout.findViewById(R.id.numberOfReviewTripAdvisor);
        TextView tripAdvisorText = (TextView) mBallonLayout.findViewById(R.id.srri_trip_advisor_text_t);

        resort_name.setText(marker.getTitle());

        if (resort != null) {

            // Before prices are merged the balloon says checking availability; after that it shows
            // the from-price, or price unavailable when minPrice is null.
            if (loadingPrices) {
                if (resort.minPrice != null) {

                    resort_price.setVisibility(View.VISIBLE);
                    resort_price.setText(getString(R.string.map_price_from, resort.minPrice));

                } else {

                    resort_price.setVisibility(View.VISIBLE);
                    resort_price.setText(getString(R.string.price_unavailable));
                }
            } else {
                resort_price.setVisibility(View.VISIBLE);
                resort_price.setText(getString(R.string.checking_availability));
            }


            if (mMarkerResorts.get(marker).tripAdvisorItem != null) {
                if (!resort.brand.equals(Resort.ResortBrands.PC.toString())) {
                    if (resort.tripAdvisorItem.getRating() != null) {
                        if (resort.tripAdvisorItem.getRating().trim().length() > 0) {
                            tripAdvisorText.setVisibility(View.VISIBLE);
                            tripAdvisorImg.setVisibility(View.VISIBLE);
                            tripAdvisorNumReviews.setVisibility(View.VISIBLE);
                            tripAdvisorImg.getMyPhoto(mMarkerResorts.get(marker).tripAdvisorItem.getRating_image_url(), ImageView.ScaleType.FIT_XY, false, imageOptions);
                            tripAdvisorNumReviews.setText(mMarkerResorts.get(marker).tripAdvisorItem.getNum_reviews() + " " + getString(R.string.tripAdvisorNumReviewsText));
                        } else {
                            tripAdvisorText.setVisibility(View.GONE);
                            tripAdvisorImg.setVisibility(View.GONE);
                            tripAdvisorNumReviews.setVisibility(View.GONE);
                        }

                    } else {
                        tripAdvisorText.setVisibility(View.GONE);
                        tripAdvisorImg.setVisibility(View.GONE);
                        tripAdvisorNumReviews.setVisibility(View.GONE);
                    }
                } else {
                    tripAdvisorText.setVisibility(View.GONE);
                    tripAdvisorImg.setVisibility(View.GONE);
                    tripAdvisorNumReviews.setVisibility(View.GONE);
                }
            } else {
                tripAdvisorText.setVisibility(View.GONE);
                tripAdvisorImg.setVisibility(View.GONE);
                tripAdvisorNumReviews.setVisibility(View.GONE);
            }

            marker.setIcon(BitmapDescriptorFactory.fromResource(getMarkerIcon(resort.brand, true, resort.isAvailable)));

        }
        mBallonLayout.setVisibility(View.VISIBLE);
        mBallonLayout.setTag(marker);
        markerClicked = true;
        // The current zoom is cast to an int, so a camera at zoom 12.7 moves to zoom 12 while
        // centering on the marker.
        int zoom = (int) mGoogleMap.getCameraPosition().zoom;
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(marker.getPosition(), zoom);
        mGoogleMap.animateCamera(cu);
    }

    /**
     * The dialog belongs to the activity's window, so it is dismissed before this fragment's view
     * goes away.
     */
    @Override
    public void onDestroyView() {
        dialogProgressBar.dismiss();
        super.onDestroyView();
    }

    /**
     * Reports whether the map, rather than the list, is the view currently shown.
     */
    public boolean getCheckIsMapActive() {
        return checkIsMapActive;
    }
}
