/*
 * Analytics page holder with one string, the page, that can be written to and rebuilt from a
 * Parcel through CREATOR.
 */
package com.tallevik.campanile.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GAPage implements Parcelable {
    public String page;

    /* ***************************************** */
    /* CONSTRUCTORS **************************** */
    /* ***************************************** */
    public GAPage(){}

    /* ***************************************** */
    /* PARCELABLE IMPLEMENTATION *************** */
    /* ***************************************** */
    public static final Creator<GAPage> CREATOR = new Creator<GAPage>() {
        @Override
        public GAPage createFromParcel(Parcel in) {
            return new GAPage(in);
        }

        @Override
        public GAPage[] newArray(int size) {
            return new GAPage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the page string is written, so a rebuilt GAPage has just that field, null if it was
     * null when written.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(page);
    }

    protected GAPage(Parcel parcel) {
        page = parcel.readString();
    }
}
