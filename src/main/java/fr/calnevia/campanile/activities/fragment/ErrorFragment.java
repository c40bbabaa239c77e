/*
 * Full-screen error view whose try-again button removes this fragment through HomeActivity. It
 * also forces portrait and switches the header to the search-results type.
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

public class ErrorFragment extends Fragment {

    public static ErrorFragment newInstance() {
        ErrorFragment fragment = new ErrorFragment();
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        /*
         * Force Portrait orientation
         */
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The casts here assume the hosting activity is a HomeActivity.
        View view = inflater.inflate(R.layout.screen_error_layout, container, false);
        ((Button)view.findViewById(R.id.sel_try_agin_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).removeFragment(ErrorFragment.this);
            }
        });
        ((HomeActivity)getActivity()).switchHeader(HomeActivity.HeaderType.SEARCH_RESULTS);
        return view;
    }
}
