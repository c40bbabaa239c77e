/*
 * List of Hotel objects that travels as one Parcelable, each hotel written with its own parcel
 * layout.
 */
package com.tallevik.campanile.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class NearHotels implements Parcelable {

    public List<Hotel> hotels;

    /**
     * Keeps the given list as is, without copying, so later changes to that list show through this
     * object.
     */
    public NearHotels(List<Hotel> hotels) {
        this.hotels = hotels;
    }

    /* ***************************************** */
    /* PARCELABLE IMPLEMENTATION *************** */
    /* ***************************************** */
    public static final Creator<NearHotels> CREATOR = new Creator<NearHotels>() {
        @Override
        public NearHotels createFromParcel(Parcel in) {
            return new NearHotels(in);
        }

        @Override
        public NearHotels[] newArray(int size) {
            return new NearHotels[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * A null list round-trips as null; otherwise the reader gets a fresh ArrayList built with
     * Hotel's CREATOR.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeTypedList(hotels);
    }

    protected NearHotels(Parcel parcel) {
        hotels = parcel.createTypedArrayList(Hotel.CREATOR);
    }
}
