/*
 * Watch screen listing nearby hotels: a progress layout shows while the NearHotelsPresenter asks
 * the phone for nearby hotels. The result then replaces it with a WearableListView, an error
 * layout or a no-hotel layout. Views are bound only when the WatchViewStub finishes inflating, and
 * that same callback turns the progress layout on. Tapping a row opens HotelDetailsActivity for
 * that hotel.
 */
package com.tallevik.campanile.nearhotels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WatchViewStub;
import android.support.wearable.view.WearableListView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tallevik.campanile.R;
import com.tallevik.campanile.common.model.Error;
import com.tallevik.campanile.common.model.Hotel;
import com.tallevik.campanile.hoteldetail.HotelDetailsActivity;

import java.util.List;

public class NearHotelsActivity extends WearableActivity implements NearHotelsView, NearHotelsListAdapter.HotelClickListener {

    private NearHotelsPresenter mPresenter;

    private LinearLayout mProgressLayout;
    private LinearLayout mErrorLayout;
    private LinearLayout mNoHotelLayout;
    private WearableListView mNearHotelsList;
    private TextView mErrorMessage;
    private ImageView mErrorIcon;

    /**
     * Plain start with no extras; MainActivity calls this both from its menu and at launch.
     */
    public static void launch(Activity activity){
        activity.startActivity(new Intent(activity, NearHotelsActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_hotels);

        WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                mProgressLayout = stub.findViewById(R.id.layout_progress);
                mErrorLayout = stub.findViewById(R.id.layout_error);
                mNoHotelLayout = stub.findViewById(R.id.layout_no_hotel_found);
                mNearHotelsList = stub.findViewById(R.id.near_hotels_list);
                mErrorMessage = stub.findViewById(R.id.error_message);
                mErrorIcon = stub.findViewById(R.id.error_icon);

                // Progress is shown here, not in onCreate, because the views do not exist before
                // inflation.
                showProgress();
            }
        });

        mPresenter = new NearHotelsPresenter(this);
        mPresenter.onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    protected void onDestroy() {
        mPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showProgress() {
        // No thread hop or null check, unlike showError, so this must run on the UI thread after
        // inflation.
        mProgressLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        mProgressLayout.setVisibility(View.GONE);
    }

    @Override
    public void displayHotelsPager(List<Hotel> hotelList) {
        // A new adapter is set on each call, so the list always holds exactly the given hotels.
        mNearHotelsList.setAdapter(new NearHotelsListAdapter(hotelList, this));
        mNearHotelsList.setVisibility(View.VISIBLE);
        mProgressLayout.setVisibility(View.GONE);
    }

    @Override
    public void showError(final Error error) {
        // Posted to the UI thread so the presenter can report errors from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressLayout.setVisibility(View.GONE);
                switch (error){
                    case GPS_NOT_ACTIVATED:
                        // The first line of the message is shown in bold
                        String fullMessage = getString(R.string.error_gps_disabled);
                        // Needs the resource to contain a line break. For "GPS off\nTurn it on",
                        // indexOf gives 7, so characters 0 to 6 are bolded.
                        int firstLineSize = fullMessage.indexOf("\n");
                        SpannableString boldMessage = new SpannableString(fullMessage);
                        boldMessage.setSpan(new StyleSpan(Typeface.BOLD), 0, firstLineSize, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        mErrorMessage.setText(boldMessage);
                        mErrorIcon.setImageResource(R.drawable.location_error);
                        mErrorLayout.setVisibility(View.VISIBLE);
                        break;
                    case PERMISSION_NOT_ALLOWED:
                        mErrorMessage.setText(R.string.error_gps_permission);
                        mErrorIcon.setImageResource(R.drawable.location_error);
                        mErrorLayout.setVisibility(View.VISIBLE);
                        break;
                    // These three cases share the no-network message and generic error icon.
                    case TIMEOUT:
                    case NETWORK_ERROR:
                    case UNKNOWN:
                        mErrorMessage.setText(R.string.error_no_network);
                        mErrorIcon.setImageResource(R.drawable.error);
                        mErrorLayout.setVisibility(View.VISIBLE);
                        break;
                    case PHONE_CONNECTION_ERROR:
                        mErrorMessage.setText(R.string.error_watch_connection);
                        mErrorIcon.setImageResource(R.drawable.error);
                        mErrorLayout.setVisibility(View.VISIBLE);
                        break;
                    // An empty result shows a dedicated layout rather than the error layout.
                    case NO_RESULT:
                        mNoHotelLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }


    @Override
    public void onHotelClick(Hotel hotel) {
        HotelDetailsActivity.launch(this, hotel);
    }
}
