/*
 * Callbacks the main presenter uses to drive the watch menu screen.
 */
package com.tallevik.campanile.main;

import android.content.Context;

public interface MainView {

    void showProgress();

    void hideProgress();

    void displayMenu(boolean hasReservation);

    void launchNearHotelsAtLaunch();

    Context getContext();

}
