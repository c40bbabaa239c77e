/*
 * Shows one hotel's brand, name, distance, minimum price and rating image on a watch card, filled
 * in by the presenter of the hosting HotelDetailsActivity. The child views exist only after the
 * WatchViewStub inflates its inner layout. So the fragment registers itself with the presenter and
 * starts it from that callback, not from its own onResume. The presenter then pushes data through
 * the NearHotelInfosView methods, which write to the fields set in the callback.
 */
package com.tallevik.campanile.nearhotels.fragments;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.wearable.view.WatchViewStub;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallevik.campanile.R;
import com.tallevik.campanile.hoteldetail.HotelDetailsActivity;
import com.tallevik.campanile.utils.HotelUtils;

/**
 * Near hotel fragment
 */
public class NearHotelInfosFragment extends Fragment implements NearHotelInfosView {

    /**
     * Set in onLayoutInflated, and it may stay null if the inflated layout has no view with this
     * id, which displayHotelName checks for.
     */
    private TextView mHotelBrand;
    private TextView mHotelName;
    private TextView mHotelDistance;
    private TextView mHotelMinPrice;
    private ImageView mHotelTARate;

    public static NearHotelInfosFragment newInstance() {
        return new NearHotelInfosFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The stub inflates its inner layout later, so child views cannot be looked up here.
        final View view = inflater.inflate(R.layout.fragment_near_hotel_infos, container, false);
        ((WatchViewStub) view.findViewById(R.id.watch_view_stub))
                .setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
                    @Override
                    public void onLayoutInflated(WatchViewStub stub) {
                        // get the views of the inflated layout
                        mHotelBrand = (TextView) stub.findViewById(R.id.reservation_brand);
                        mHotelName = (TextView) stub.findViewById(R.id.reservation_name);
                        mHotelDistance = (TextView) stub.findViewById(R.id.near_hotel_distance);
                        mHotelMinPrice = (TextView) stub.findViewById(R.id.near_hotel_min_price);
                        mHotelTARate = (ImageView) stub.findViewById(R.id.near_hotel_ta_rate);

                        // The cast assumes the host is HotelDetailsActivity; any other host throws
                        // ClassCastException.
                        HotelDetailsActivity hotelDetailsActivity = (HotelDetailsActivity) getActivity();
                        //faite le lien avec le presenter
                        hotelDetailsActivity.getPresenter().setHotelInfosView(NearHotelInfosFragment.this);
                        // Called here rather than from the fragment's onResume so the presenter
                        // starts only once the views it writes to exist.
                        hotelDetailsActivity.getPresenter().onResume();
                    }
                });
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Tears down the presenter before the fragment's own destroy, while getActivity still returns
     * the host.
     */
    @Override
    public void onDestroy() {
        ((HotelDetailsActivity) getActivity()).getPresenter().onDestroy();
        super.onDestroy();
    }


    //****************************
    // NearHotelInfosView methods
    //****************************

    @Override
    public void displayHotelName(String brand, String name) {
        String brandName = HotelUtils.getBrandNameForHotel(brand);
        mHotelName.setAllCaps(true);
        // With a brand view, brand and name go to separate views; without one, the brand is
        // prefixed to the name, e.g. brand name "B" and name "N" give "B N". An empty brand name
        // leaves the brand view unchanged or shows the name alone.
        if (mHotelBrand != null) {
            mHotelBrand.setAllCaps(true);
            if (!TextUtils.isEmpty(brandName)) {
                mHotelBrand.setText(brandName);
            }
            mHotelName.setText(name);
        } else {
            if (!TextUtils.isEmpty(brandName)) {
                mHotelName.setText(brandName + " " + name);
            } else {
                mHotelName.setText(name);
            }
        }

    }

    @Override
    public void displayMinPrice(String minPrice) {
        mHotelMinPrice.setText(minPrice);
    }

    @Override
    public void displayDistance(String distance) {
        mHotelDistance.setText(distance);
    }

    @Override
    public void displayTARate(Bitmap rate) {
        mHotelTARate.setImageBitmap(rate);
    }

    /**
     * Returns the application context, which does not hold on to the activity; getActivity must be
     * non-null when this is called.
     */
    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }
}
