/*
 * Reservation record, including its Hotel, that can be written to and rebuilt from an Android
 * Parcel. The public no-argument constructor gives an empty booking to fill field by field;
 * CREATOR rebuilds one through the protected Parcel constructor.
 */
package com.tallevik.campanile.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Booking implements Parcelable {
    private static final String TAG = "Booking";

    // Booking vars
    public String num;
    public String startDate;
    public String endDate;
    public int nights;
    public int nbAdults;
    public int nbChildren;
    public int nbBreakfast;
    public Hotel hotel;

    /* ***************************************** */
    /* CONSTRUCTORS **************************** */
    /* ***************************************** */
    public Booking() {}

    /* ***************************************** */
    /* PARCELABLE IMPLEMENTATION *************** */
    /* ***************************************** */
    public static final Creator<Booking> CREATOR = new Creator<Booking>() {
        @Override
        public Booking createFromParcel(Parcel in) {
            return new Booking(in);
        }

        @Override
        public Booking[] newArray(int size) {
            return new Booking[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in a fixed order; the Parcel constructor must read them back in exactly
     * this order and with the same types, or every later field is misread. The hotel goes in as a
     * nested Parcelable with the same flags.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(num);
        parcel.writeString(startDate);
        parcel.writeString(endDate);
        parcel.writeInt(nights);
        parcel.writeInt(nbAdults);
        parcel.writeInt(nbChildren);
        parcel.writeInt(nbBreakfast);
        parcel.writeParcelable(hotel, i);
    }

    protected Booking(Parcel parcel) {
        num             = parcel.readString();
        startDate       = parcel.readString();
        endDate         = parcel.readString();
        nights          = parcel.readInt();
        nbAdults        = parcel.readInt();
        nbChildren      = parcel.readInt();
        nbBreakfast     = parcel.readInt();
        // The Hotel class loader lets the nested hotel be found when it is read back; a hotel
        // written as null comes back as null.
        hotel           = parcel.readParcelable(Hotel.class.getClassLoader());
    }
}
