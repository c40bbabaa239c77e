/*
 * Analytics event data, a category and an action, that can be written to and rebuilt from a Parcel
 * through CREATOR and the protected Parcel constructor.
 */
package com.tallevik.campanile.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GAEvent implements Parcelable {
    public String category;
    public String action;

    /* ***************************************** */
    /* CONSTRUCTORS **************************** */
    /* ***************************************** */
    public GAEvent(){}

    /* ***************************************** */
    /* PARCELABLE IMPLEMENTATION *************** */
    /* ***************************************** */
    public static final Creator<GAEvent> CREATOR = new Creator<GAEvent>() {
        @Override
        public GAEvent createFromParcel(Parcel in) {
            return new GAEvent(in);
        }

        @Override
        public GAEvent[] newArray(int size) {
            return new GAEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Both strings go out in this order and the Parcel constructor reads them in the same order;
     * either may be null and comes back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(category);
        parcel.writeString(action);
    }

    protected GAEvent(Parcel parcel) {
        category  = parcel.readString();
        action    = parcel.readString();
    }
}
