/*
 * Shows the user's past searches, read as serialized Bookmark objects from shared preferences,
 * newest first and without those whose check-in day has passed. Tapping a row copies that
 * bookmark's guests, dates and search kind into the shared current SearchCriteria. It then opens
 * the search results, shows a location prompt or opens the no-connection screen, depending on
 * network and location availability. onCreateView must fill bookmarks through getBookmarks before
 * deleteOldBookmarks filters it and before the adapter is built over that same list. The host
 * activity must be a HomeActivity.
 */
package fr.calnevia.campanile.activities.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import fr.calnevia.campanile.CampanileApplication;
import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.activities.HomeActivity.HeaderType;
import fr.calnevia.campanile.adapters.SearchHistoryAdapter;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.model.Bookmark;
import fr.calnevia.campanile.model.SearchCriteria;
import fr.calnevia.campanile.webservices.Utilities;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;

public class SearchHistoryFragment extends Fragment {
    private Context mContext;

    private View mContent;

    private SharedPreferences settings;
    // Constant names
    public static final String PREFS_NAME = "Campanile_v2";

    private ListView mResultsListView;

    private LinearLayout mNoItemLayout;

    private SearchHistoryAdapter mAdapter;

    public static SearchHistoryFragment newInstance() {
        SearchHistoryFragment searchHistoryFragment = new SearchHistoryFragment();
        return searchHistoryFragment;
    }

    /**
     * Replaced with a new list by every getBookmarks call; the adapter and the click handler both
     * read this same list.
     */
    public ArrayList<Bookmark> bookmarks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Keeps this fragment instance across activity re-creation; the view and the list are
        // still rebuilt here each time.
        setRetainInstance(true);
        mContent = inflater.inflate(R.layout.screen_search_history_fragment, container, false);

        mContext = getActivity();
        // get searchCriteria
        final SearchCriteria searchCriteria = SearchCriteria.getCurrent(getActivity());

        // Send analytics
        AnalyticsManager.sendPage("LastSearches");

        // Mode 0 is Context.MODE_PRIVATE.
        settings = mContext.getSharedPreferences(PREFS_NAME, 0);
        mResultsListView = (ListView) mContent.findViewById(R.id.ssrf_result_lv);
        mNoItemLayout = (LinearLayout) mContent.findViewById(R.id.sfhf_no_items_ll);

        //Fill the bookmark list with all the stored bookmarks
        getBookmarks();
        //Then delete those older than today
        deleteOldBookmarks();

        // Built only after the filtering, so row positions match the filtered, reversed list.
        mAdapter = new SearchHistoryAdapter(mContext, bookmarks);
        mResultsListView.setAdapter(mAdapter);

        mResultsListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bookmark bookmark = bookmarks.get(position);

                // Overwrites the shared criteria in place, so the results screen pushed next
                // searches with the bookmark's values.
                searchCriteria.adults = bookmark.getNumOfAdults();
                searchCriteria.children = bookmark.getNumOfChildren();
                searchCriteria.arrival = bookmark.getCheckInDate();
                searchCriteria.departure = bookmark.getCheckOutDate();
                searchCriteria.nights = bookmark.getNights();

                // Send default search type & location name & world type
                if (bookmark.getSearchKind()== SearchCriteria.SearchKindLocation) {
                    // A location bookmark also restores its place and country; a near-me bookmark
                    // sets only the kind, and any other kind leaves searchKind as it was.
                    searchCriteria.searchKind = SearchCriteria.SearchKindLocation;
                    searchCriteria.setLocationAndCountry(bookmark.getLocation(), bookmark.getCountry(), mContext);
                } else if (bookmark.getSearchKind()==SearchCriteria.SearchKindNearMe)
                    searchCriteria.searchKind = SearchCriteria.SearchKindNearMe;

                // Without a network the no-connection screen is pushed instead, and the criteria
                // stay updated.
                if(CampanileApplication.getInstance().isNetworkAvailable()) {
                    if (searchCriteria.searchKind == SearchCriteria.SearchKindNearMe) {
                        // A near-me search goes ahead only if checkLocationService(true) confirms
                        // location is available; otherwise a toast is shown and no screen is
                        // pushed.
                        if (((HomeActivity)getActivity()).checkLocationService(true)) {
                            // push fragment
                            ((HomeActivity) getActivity()).pushFragment(SearchResultFragment.newInstance(true), true, true);
                        }else {
                            Toast.makeText(mContext, R.string.activate_geoloc, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // push fragment
                        ((HomeActivity) getActivity()).pushFragment(SearchResultFragment.newInstance(true), true, true);
                    }
                } else {
                    ((HomeActivity) getActivity()).pushFragment(NoConnectionFragment.newInstance(),true, true);
                }
            }
        });
        // Exactly one of the empty state and the list is visible, e.g. if every bookmark was
        // dropped as past, only the empty state shows.
        mNoItemLayout.setVisibility(bookmarks.size()==0 ? View.VISIBLE : View.GONE);
        mResultsListView.setVisibility(bookmarks.size()==0 ? View.GONE : View.VISIBLE);
        // switch header
        ((HomeActivity)getActivity()).switchHeader(HeaderType.SEARCH_HISTORY);

        return mContent;
    }

    //Get the stored bookmarks from shared preferences and store them in the bookmark list
    private void getBookmarks() {
        // A missing key leaves the list empty rather than failing.
        String string = settings.getString("Bookmarks", null);
        bookmarks = new ArrayList<Bookmark>();
        InputStream input;
        ObjectInputStream objectInput;
        if(string != null){
            try{
                // The stored string is turned back into bytes by Utilities.decodeBytes and then
                // read as a stream of Java-serialized objects.
                input = new ByteArrayInputStream(Utilities.decodeBytes(string));
                objectInput = new ObjectInputStream(input);
                // Reads until a null object or until readObject throws, normally an EOFException
                // at the end of the bytes; the empty catch keeps every bookmark read before that
                // point.
                while(true){
                    Bookmark bookmark = (Bookmark)objectInput.readObject();
                    if (bookmark==null)
                        break;

                    bookmarks.add(bookmark);
                }
            }catch(Exception e){
            }
        }
        // Reversed so the most recently stored bookmark comes first.
        Collections.reverse(bookmarks);
    }

    //Method that delete from bookmarks older bookmark than the current day
    private void deleteOldBookmarks(){
        // Today's midnight in the device's time zone is the cut-off.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date currentDate = calendar.getTime();

        Iterator<Bookmark> iterator = bookmarks.iterator();
        while(iterator.hasNext()){
            // A check-in before today's midnight is removed, e.g. yesterday 23:30 goes and today
            // 00:00 stays; only the in-memory list changes, and the stored string is not
            // rewritten.
            if(iterator.next().getCheckInDate().before(currentDate)) iterator.remove();
        }
    }

    /**
     * Switches the activity's FragmentTabHost, found by the platform tabhost id, to tab index i.
     */
    public void setCurrentTab(int i) {
        FragmentTabHost mTabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
        mTabHost.setCurrentTab(i);
    }

}
