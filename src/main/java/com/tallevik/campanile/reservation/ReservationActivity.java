/*
 * Watch screen for one booking. It reads the Booking passed by launch, builds a
 * ReservationPresenter around it and shows four swipeable cards whose fragments reach that
 * presenter through getPresenter. The navigation button is forwarded to the presenter.
 */
package com.tallevik.campanile.reservation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridViewPager;
import android.view.View;

import com.tallevik.campanile.R;
import com.tallevik.campanile.common.model.Booking;
import com.tallevik.campanile.hotels.HotelView;

/**
 * Activity displaying current reservation details
 */
public class ReservationActivity extends WearableActivity implements HotelView {

    private static final String EXTRA_RESERVATION = "extra_reservation";

    private ReservationPresenter mReservationPresenter;

    public static void launch(Activity activity, Booking booking) {
        Intent details = new Intent(activity, ReservationActivity.class);
        details.putExtra(EXTRA_RESERVATION, booking);
        activity.startActivity(details);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the layout.
        setContentView(R.layout.activity_reservation);
        // Created before the adapter so the card fragments find the presenter when they attach; a
        // missing extra gives a null booking, which the presenter's display methods skip.
        mReservationPresenter = new ReservationPresenter((Booking) getIntent().getParcelableExtra(EXTRA_RESERVATION));
        GridViewPager reservationPager = (GridViewPager) findViewById(R.id.reservation_pager);
        DotsPageIndicator pageIndicator = (DotsPageIndicator) findViewById(R.id.reservation_pager_indicator);

        // Three offscreen pages on each side of the current one keep all four cards of the single
        // row alive, so none is torn down while swiping.
        reservationPager.setOffscreenPageCount(3);
        reservationPager.setAdapter(new ReservationPagerAdapter(getFragmentManager()));
        pageIndicator.setPager(reservationPager);
    }

    @Override
    public ReservationPresenter getPresenter() {
        return mReservationPresenter;
    }

    public void onLaunchNavigationClick(View v) {
        mReservationPresenter.launchNavigationToHotel();
    }

}
