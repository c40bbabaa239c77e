/*
 * Shows one reservation's details on a watch screen, acting as the view for a presenter held by
 * ReservationActivity. Views are bound only after the WatchViewStub inflates its layout. At that
 * point the fragment registers itself with the presenter and calls the presenter's onResume, which
 * drives the display methods. Those methods write formatted string and plural resources into the
 * bound TextViews, so they depend on the stub callback having run first.
 */
package com.tallevik.campanile.reservation.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.wearable.view.WatchViewStub;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallevik.campanile.R;
import com.tallevik.campanile.reservation.ReservationActivity;
import com.tallevik.campanile.utils.HotelUtils;

public class ReservationInfosFragment extends Fragment implements ReservationInfosView {

    /**
     * Takes no arguments, because the data arrives later through the activity's presenter rather
     * than through a Bundle.
     */
    public static ReservationInfosFragment newInstance() {
        ReservationInfosFragment instance = new ReservationInfosFragment();
        return instance;
    }

    /**
     * These fields stay null until onLayoutInflated runs; displayHotelName also handles
     * mReservationBrand being null, which findViewById returns when the inflated layout has no
     * such view.
     */
    private TextView mReservationBrand;
    private TextView mReservationName;
    private TextView mReservationNum;
    private TextView mReservationDates;
    private TextView mReservationNights;
    private TextView mReservationAdults;
    private TextView mReservationChildren;
    private TextView mReservationBreakfast;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reservation_infos, container, false);

        // Views are bound once the stub has inflated the round or rect layout
        final WatchViewStub stub = (WatchViewStub) view.findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                // All fields are bound before the presenter calls below, because the presenter's
                // onResume can reach the display methods at once, and those dereference these
                // fields.
                mReservationBrand = (TextView) stub.findViewById(R.id.reservation_brand);
                mReservationName = (TextView) stub.findViewById(R.id.reservation_name);
                mReservationNum = (TextView) stub.findViewById(R.id.reservation_num);
                mReservationDates = (TextView) stub.findViewById(R.id.reservation_dates);
                mReservationNights = (TextView) stub.findViewById(R.id.reservation_nights);
                mReservationAdults = (TextView) stub.findViewById(R.id.reservation_adults);
                mReservationChildren = (TextView) stub.findViewById(R.id.reservation_children);
                mReservationBreakfast = (TextView) stub.findViewById(R.id.reservation_breakfast);

                ((ReservationActivity) getActivity()).getPresenter().setReservationInfosView(ReservationInfosFragment.this);
                ((ReservationActivity) getActivity()).getPresenter().onResume();
            }
        });

        return view;
    }

    /**
     * Nothing extra happens here; the presenter's onResume is triggered from the stub callback
     * instead, once the views exist.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        ((ReservationActivity) getActivity()).getPresenter().onDestroy();
        // The presenter is torn down before the framework teardown, while getActivity() still
        // returns the hosting activity.
        super.onDestroy();
    }

    @Override
    public void displayHotelName(String hotelCode, String hotelName) {
        String brandName = HotelUtils.getBrandNameForHotel(hotelCode);

        mReservationName.setAllCaps(true);
        // With a brand view, brand and name go to separate fields; without one, the brand is put
        // in front of the name in a single field. For code "KY", the brand becomes "Kyriad ". An
        // empty brand from a null or unknown code leaves the brand view unchanged and the name
        // unprefixed.
        if (mReservationBrand != null) {
            mReservationBrand.setAllCaps(true);

            if (!TextUtils.isEmpty(brandName)) {
                mReservationBrand.setText(brandName);
            }
            mReservationName.setText(hotelName);
        }

        else {
            if (!TextUtils.isEmpty(brandName)) {
                hotelName = brandName + " " + hotelName;
            }
            mReservationName.setText(hotelName);
        }
    }

    @Override
    public void displayNumReservation(String num) {
        mReservationNum.setText(getString(R.string.reservation_num, num));
    }

    @Override
    public void displayReservationDates(String checkin, String checkout, int nights) {
        mReservationDates.setText(getString(R.string.reservation_dates, checkin, checkout));

        // nights is passed twice, first to pick the locale's plural form and then as the format
        // argument, so 1 and 3 nights use different strings.
        mReservationNights.setText(getResources().getQuantityString(R.plurals.reservation_nights, nights, nights));
    }

    @Override
    public void displayAdultsAndChildren(int adults, int children) {
        mReservationAdults.setText(getResources().getQuantityString(R.plurals.reservation_adults, adults, adults));
        mReservationChildren.setText(getResources().getQuantityString(R.plurals.reservation_children, children, children));
    }

    @Override
    public void displayBreakfast(int breakfasts) {
        mReservationBreakfast.setText(getResources().getQuantityString(R.plurals.reservation_breakfast, breakfasts, breakfasts));
    }

    /**
     * Returns the application context, not the activity itself, and needs the fragment attached,
     * since getActivity() is null otherwise.
     */
    @Override
    public Context getContext() {
        return getActivity().getApplicationContext();
    }
}
