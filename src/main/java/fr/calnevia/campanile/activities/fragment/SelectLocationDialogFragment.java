/*
 * Lets the user pick one location from a list passed to newInstance and reports the choice to a
 * target fragment that implements OnLocationSelectedListener. The list travels in the arguments
 * bundle and is read back in onCreate. The dialog is made non-cancelable, so it closes only
 * through a row tap, which reports that location, or through the cancel button, which reports
 * null.
 */
package fr.calnevia.campanile.activities.fragment;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;

import fr.calnevia.campanile.R;
import fr.calnevia.campanile.adapters.SelectFragmentLocationAdapter;
import fr.calnevia.campanile.listeners.OnLocationSelectedListener;
import fr.calnevia.campanile.model.Location;

import java.util.ArrayList;

public class SelectLocationDialogFragment extends DialogFragment {


    private ArrayList<Location> mLocations;
    public static SelectLocationDialogFragment newInstance(OnLocationSelectedListener callback,ArrayList<Location> locations) {
        SelectLocationDialogFragment fragment = new SelectLocationDialogFragment();
        Bundle args = new Bundle();
        // Kept in the arguments so the list comes back with the fragment after re-creation; the
        // key must match the one read in onCreate.
        args.putSerializable("locations", locations);
        fragment.setArguments(args);
        // callback must itself be a Fragment, or this cast throws ClassCastException.
        fragment.setTargetFragment((Fragment) callback, 0);
        return fragment;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is unchecked; it relies on newInstance having stored an ArrayList of Location
        // under this key.
        mLocations = (ArrayList<Location>) getArguments().getSerializable("locations");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.dialog_locations, container, false);

        ListView locationsList = (ListView) view.findViewById(R.id.ll_locations);
        Button cancelButton = (Button) view.findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissed first, then the listener receives null to mean no location was chosen.
                dismiss();
                ((OnLocationSelectedListener)getTargetFragment()).onLocationSelected(null);
            }
        });

        SelectFragmentLocationAdapter adapter = new SelectFragmentLocationAdapter(getActivity(), mLocations);
        locationsList.setAdapter(adapter);
        locationsList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // The position indexes mLocations, the same list given to the adapter.
                dismiss();
                ((OnLocationSelectedListener)getTargetFragment()).onLocationSelected(mLocations.get(position));
            }
        });
        getDialog().setTitle(getString(R.string.select_location));
        // Back presses and outside taps no longer close the dialog, so the listener always hears
        // back through one of the two handlers.
        setCancelable(false);
        return view;
    }
}
