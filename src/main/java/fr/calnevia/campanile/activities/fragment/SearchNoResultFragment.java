/*
 * Shows an empty-results screen whose button asks HomeActivity to remove this fragment. While it
 * is shown, the header stays in search-results mode and the activity's map/list toggle is hidden.
 */
package fr.calnevia.campanile.activities.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.activities.HomeActivity.HeaderType;

public class SearchNoResultFragment extends Fragment {

    public static SearchNoResultFragment newInstance() {
        return new SearchNoResultFragment();
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Forces portrait, like the other screens in this package.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.screen_search_no_result_fragment, container, false);

        Button button = (Button) view.findViewById(R.id.btnNewSearch);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ((HomeActivity)getActivity()).removeFragment(SearchNoResultFragment.this);
            }
        });

        // switch header
        ((HomeActivity)getActivity()).switchHeader(HeaderType.SEARCH_RESULTS);
        // The toggle is hidden here and nothing in this fragment makes it visible again.
        View mapListButton = ((HomeActivity)getActivity()).getMapListButton();
        mapListButton.setVisibility(View.GONE);
        return view;
    }
}
