/*
 * Main watch screen: it shows a progress bar while a MainPresenter asks the phone for the user's
 * reservation, then shows a menu to open either that reservation or the list of nearby hotels.
 * View references are filled in only after the WatchViewStub has inflated its round or square
 * layout, so they stay null until then. Presenter callbacks are posted to the UI thread before
 * they touch those views. Lifecycle calls are passed to the presenter, which calls back through
 * the MainView methods.
 */
package com.tallevik.campanile.main;

import android.content.Context;
import android.os.Bundle;
import android.support.wearable.activity.WearableActivity;
import android.support.wearable.view.WatchViewStub;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.tallevik.campanile.R;
import com.tallevik.campanile.nearhotels.NearHotelsActivity;
import com.tallevik.campanile.reservation.ReservationActivity;

public class MainActivity extends WearableActivity implements MainView {

    /**
     * Created in onCreate after the inflation listener is registered; it must exist before
     * onResume and onDestroy forward to it.
     */
    private MainPresenter mMainPresenter;

    private LinearLayout mMenuLayout;
    private Button mNearHotelsButton;
    private Button mMyReservationButton;
    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The stub inflates asynchronously, so the fields below are still null when onCreate
        // returns.
        WatchViewStub stub = (WatchViewStub) findViewById(R.id.watch_view_stub);
        stub.setOnLayoutInflatedListener(new WatchViewStub.OnLayoutInflatedListener() {
            @Override
            public void onLayoutInflated(WatchViewStub stub) {
                mMenuLayout = stub.findViewById(R.id.layout_menu);
                mMyReservationButton = stub.findViewById(R.id.button_my_reservation);
                mNearHotelsButton = stub.findViewById(R.id.button_find_near_hotels);
                mProgress = stub.findViewById(R.id.progress_bar);

                mMyReservationButton.setAllCaps(false);
                mNearHotelsButton.setAllCaps(false);
            }
        });

        // Built after the listener is registered; callbacks that arrive before inflation find null
        // views.
        mMainPresenter = new MainPresenter(this);
        mMainPresenter.onCreate();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mMainPresenter.onResume();

    }

    @Override
    protected void onDestroy() {
        // The presenter is torn down before the activity so it can unregister its listener and
        // drop its view reference first.
        mMainPresenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void showProgress() {
        runOnUiThread(new Runnable() {
            // Can be called from any thread; the null check skips the call if the stub has not
            // inflated yet.
            @Override
            public void run() {
                if (mProgress != null)
                    mProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mProgress != null)
                    mProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void displayMenu(final boolean hasReservation) {
        // With true, the button reads my_reservation and is enabled; with false, it reads
        // no_reservation and is disabled. Either way the menu layout becomes visible.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMyReservationButton.setText((hasReservation) ? R.string.my_reservation : R.string.no_reservation);
                mMyReservationButton.setEnabled(hasReservation);
                mMenuLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void launchNearHotelsAtLaunch() {
        // Opens the hotel list and finishes this activity, so Back from the list does not return
        // to the menu.
        NearHotelsActivity.launch(this);
        finish();
    }

    @Override
    public Context getContext() {
        // Gives the presenter the application context, not this activity.
        return getApplicationContext();
    }

    /**
     * Passes the booking last stored by the presenter; it is null until a reservation has been
     * received.
     */
    public void onMyReservationClick(View view){
        ReservationActivity.launch(this, mMainPresenter.getBooking());
    }

    public void onNearHotelsClick(View view){
        NearHotelsActivity.launch(this);
    }

}
