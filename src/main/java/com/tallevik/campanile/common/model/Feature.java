/*
 * Carries a hotel service's code and name through a Parcel, for example via ParcelableUtils into a
 * Wearable message. writeToParcel and the Parcel constructor must handle the fields in the same
 * order.
 */
package com.tallevik.campanile.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A hotel service shown on the watch: its code (for the icon) and its name.
 */
public class Feature implements Parcelable {
    public String code;
    public String name;

    public Feature() {}

    public static final Creator<Feature> CREATOR = new Creator<Feature>() {
        @Override
        public Feature createFromParcel(Parcel in) {
            return new Feature(in);
        }

        @Override
        public Feature[] newArray(int size) {
            return new Feature[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The fields are written in the order the Parcel constructor reads them back, so changing
        // one side alone would swap or shift the values.
        parcel.writeString(code);
        parcel.writeString(name);
    }

    protected Feature(Parcel parcel) {
        code = parcel.readString();
        name = parcel.readString();
    }
}
