/*
 * Navigate page: it registers with the presenter once the activity exists. launchNavigation then
 * opens a navigation app through a geo intent, or shows a toast when no app can handle it.
 */
package com.tallevik.campanile.hotels;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tallevik.campanile.R;

public class HotelNavigateFragment extends Fragment implements HotelNavigateView {
    public static HotelNavigateFragment newInstance() {
        return new HotelNavigateFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reservation_navigate, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        HotelView hotelView = (HotelView) getActivity();
        hotelView.getPresenter().setHotelNavigateView(this);
    }

    @Override
    public void launchNavigation(double lat, double lon) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("google.navigation:///?q=" + lat + "," + lon + "&mode=w"));
        // Checking resolution first avoids the ActivityNotFoundException that startActivity would
        // throw when no app matches.
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            Toast.makeText(getActivity(), R.string.error_no_nav_app, Toast.LENGTH_SHORT).show();
        } else {
            startActivity(intent);
        }
    }
}
