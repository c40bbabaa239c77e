/*
 * Callbacks the nearby-hotels presenter uses to show progress, display the list of hotels, report
 * an error, and get a Context.
 */
package com.tallevik.campanile.nearhotels;

import android.content.Context;

import com.tallevik.campanile.common.model.Error;
import com.tallevik.campanile.common.model.Hotel;

import java.util.List;

public interface NearHotelsView {
    void showProgress();

    void hideProgress();

    void displayHotelsPager(List<Hotel> hotels);

    void showError(Error error);

    Context getContext();
}
