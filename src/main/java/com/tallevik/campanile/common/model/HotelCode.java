/*
 * Wraps one hotel code string so it can be written to and rebuilt from a Parcel.
 */
package com.tallevik.campanile.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class HotelCode implements Parcelable {
    public String code;

    /* ***************************************** */
    /* CONSTRUCTORS **************************** */
    /* ***************************************** */
    public HotelCode(){}

    /* ***************************************** */
    /* PARCELABLE IMPLEMENTATION *************** */
    /* ***************************************** */
    public static final Creator<HotelCode> CREATOR = new Creator<HotelCode>() {
        @Override
        public HotelCode createFromParcel(Parcel in) {
            return new HotelCode(in);
        }

        @Override
        public HotelCode[] newArray(int size) {
            return new HotelCode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The single string is the whole parcel layout; adding a field means writing it here and
     * reading it in the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(code);
    }

    protected HotelCode(Parcel parcel) {
        code = parcel.readString();
    }
}
