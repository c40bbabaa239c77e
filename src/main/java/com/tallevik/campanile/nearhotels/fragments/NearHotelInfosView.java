package com.tallevik.campanile.nearhotels.fragments;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Interface between presenter and view for the near hotel infos
 */
public interface NearHotelInfosView {

    /**
     * Brand is the raw hotel brand; the view resolves its display name.
     */
    void displayHotelName(String brand, String name);

    void displayMinPrice(String minPrice);

    void displayDistance(String distance);

    Context getContext();

    void displayTARate(Bitmap rateImage);
}
