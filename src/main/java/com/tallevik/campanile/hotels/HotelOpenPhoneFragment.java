/*
 * Static last page of the hotel details pager. It only inflates its layout and, unlike the other
 * pages, never registers with the presenter.
 */
package com.tallevik.campanile.hotels;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallevik.campanile.R;

public class HotelOpenPhoneFragment extends Fragment {

    public static HotelOpenPhoneFragment newInstance() {
        return new HotelOpenPhoneFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reservation_open_hotel_phone, container, false);
    }
}
