/*
 * Watch screen for one hotel, which is passed in as a Parcelable extra by launch. onCreate builds
 * the presenter from that hotel and then fills a one-row, five-page GridViewPager that has a dot
 * indicator. The page fragments reach the presenter through getPresenter, and the two click
 * handlers forward to it.
 */
package com.tallevik.campanile.hoteldetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.activity.ConfirmationActivity;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridViewPager;
import android.view.View;

import com.tallevik.campanile.R;
import com.tallevik.campanile.common.model.Hotel;
import com.tallevik.campanile.hotels.HotelView;

public class HotelDetailsActivity extends WearableActivity implements HotelView {
    private static final String EXTRA_HOTEL = "extra_hotel";

    private HotelDetailPresenter mHotelDetailPresenter;

    public static void launch(Activity activity, Hotel hotel) {
        Intent intent = new Intent(activity, HotelDetailsActivity.class);
        intent.putExtra(EXTRA_HOTEL, hotel);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reservation);

        // Null if the activity was started without launch; the presenter's null checks absorb that
        // case.
        Hotel hotel = getIntent().getParcelableExtra(EXTRA_HOTEL);

        // Must exist before the adapter is set, because the page fragments call getPresenter while
        // they set up.
        mHotelDetailPresenter = new HotelDetailPresenter(hotel);

        GridViewPager viewPager = (GridViewPager) findViewById(R.id.reservation_pager);
        DotsPageIndicator pageIndicator = (DotsPageIndicator) findViewById(R.id.reservation_pager_indicator);
        // The current page plus four offscreen pages keeps all five columns alive, so every page
        // registers its view with the presenter.
        viewPager.setOffscreenPageCount(4);
        viewPager.setAdapter(new HotelDetailsPagerAdapter(getFragmentManager()));
        pageIndicator.setPager(viewPager);
    }

    @Override
    public HotelDetailPresenter getPresenter() {
        return mHotelDetailPresenter;
    }

    public void onLaunchNavigationClick(View view) {
        mHotelDetailPresenter.launchNavigationToHotel();
    }

    public void onOpenHotelOnPhoneClick(View view) {
        mHotelDetailPresenter.openHotelOnPhone();
        // The confirmation animation is shown even when the presenter skipped the request because
        // the service was not connected.
        Intent intent = new Intent(this, ConfirmationActivity.class);
        intent.putExtra(ConfirmationActivity.EXTRA_ANIMATION_TYPE,
                ConfirmationActivity.OPEN_ON_PHONE_ANIMATION);
        startActivity(intent);
    }
}
