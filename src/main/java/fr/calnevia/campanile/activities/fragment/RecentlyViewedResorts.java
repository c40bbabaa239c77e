/*
 * Lists the resorts the user viewed recently, read from PersistedResorts, and opens a resort's
 * detail screen when its row is tapped. onCreateView builds the adapter over one list owned by the
 * fragment, then refreshList refills that same list from storage and toggles an empty-state
 * layout. It also sends an analytics page view, hides the keyboard and switches the HomeActivity
 * header, so the host must be a HomeActivity.
 */
package fr.calnevia.campanile.activities.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.activities.HomeActivity.HeaderType;
import fr.calnevia.campanile.adapters.ResortRecentlyViewedAdapter;
import fr.calnevia.campanile.analytics.AnalyticsManager;
import fr.calnevia.campanile.model.Resort;
import fr.calnevia.campanile.utils.PersistedResorts;

import java.util.ArrayList;

public class RecentlyViewedResorts extends Fragment {
    /**
     * Final and shared with the adapter: refreshList must change it in place rather than replace
     * it, or the adapter would keep showing the old contents.
     */
    private final ArrayList<Resort> mRecentlyViewedResorts = new ArrayList<Resort>();

    private Context mContext;

    private View mContent;

    private ListView mResultsListView;

    private LinearLayout mNoItemLayout;

    private ResortRecentlyViewedAdapter mAdapter;

    private PersistedResorts mPersistResorts;

    public static RecentlyViewedResorts create() {
        RecentlyViewedResorts recentlyViewedResortsFragment = new RecentlyViewedResorts();
        return recentlyViewedResortsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        mContext = getActivity();
        AnalyticsManager.sendPage("LastViewed");
        mContent = inflater.inflate(R.layout.screen_recently_viewed_resorts_fragment, container, false);

        // Source of the stored resorts; refreshList reads from it each time it runs.
        mPersistResorts = PersistedResorts.getCurrent(mContext);

        mResultsListView = (ListView) mContent.findViewById(R.id.sfhf_recent_lv);
        mNoItemLayout = (LinearLayout) mContent.findViewById(R.id.sfhf_no_items_ll);

        mAdapter = new ResortRecentlyViewedAdapter(mContext, mRecentlyViewedResorts);
        mResultsListView.setAdapter(mAdapter);

        // The tapped position indexes the same list the adapter shows, and the detail screen is
        // opened in its last-viewed mode.
        mResultsListView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Show Fragment details
                ((HomeActivity)getActivity()).pushFragment(ResortFragment.newInstance((mRecentlyViewedResorts.get(position)),ResortFragment.TYPE_LAST_VIEWED), true, true);
            }
        });
        ((HomeActivity) getActivity()).hideKeyboard();
        // Must run after the adapter and the empty-state layout are assigned, since refreshList
        // uses both.
        refreshList();
        // switch header
        ((HomeActivity)getActivity()).switchHeader(HeaderType.LAST_BROWSED_HOTELS);
        return mContent;
    }

    private void refreshList() {
        // Cleared first so repeated refreshes never duplicate entries.
        mRecentlyViewedResorts.clear();
        mRecentlyViewedResorts.addAll(mPersistResorts.getRecentViewedResorts());
        mAdapter.notifyDataSetChanged();
        // The empty state shows only when storage holds no resorts, e.g. size 0 gives VISIBLE and
        // size 3 gives GONE; the list view itself stays visible either way.
        mNoItemLayout.setVisibility(mPersistResorts.getRecentViewedResorts().size()==0 ? View.VISIBLE : View.GONE);

    }
}
