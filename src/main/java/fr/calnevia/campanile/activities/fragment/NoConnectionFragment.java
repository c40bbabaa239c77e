package fr.calnevia.campanile.activities.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.activities.HomeActivity;
import fr.calnevia.campanile.activities.HomeActivity.HeaderType;

/**
 * Shows the no-connection screen. Its button removes this fragment and returns control to
 * HomeActivity.
 */
public class NoConnectionFragment extends Fragment {

    /**
     * Static, so it is shared by every instance. A text set through newInstance(String) stays in
     * place for fragments later built with newInstance().
     */
    private static String text;

    /** Instance de la view */
    private Button buttonText;

    /**
     * Static factory method : Create a new instance of the fragment
     * taking the string to be displayed as a parameter
     */
    public static NoConnectionFragment newInstance(String textToShow) {
        // Writes the shared static field, not a per-instance argument.
        text = textToShow;
        return new NoConnectionFragment();
    }
    /**
     * Static factory method : Create a new instance of the fragment
     */
    public static NoConnectionFragment newInstance() {
        return new NoConnectionFragment();
    }
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.screen_no_internet_layout, container, false);

        buttonText = (Button) view.findViewById(R.id.snif_new_search_btn);
        // A null or blank text keeps the label defined in the layout.
        if (text != null && text.trim().length()>0 ) {
            buttonText.setText(text);
        }
        buttonText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ((HomeActivity)getActivity()).removeFragment(NoConnectionFragment.this);
            }
        });
        // switch header
        ((HomeActivity)getActivity()).switchHeader(HeaderType.SEARCH_RESULTS);
        return view;
    }
}
