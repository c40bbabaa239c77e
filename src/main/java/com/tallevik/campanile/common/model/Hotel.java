/*
 * Hotel data with address, coordinates and display details, Parcelable so a whole Hotel, its
 * bitmap and its feature list included, can be rebuilt from a Parcel. NearHotels and Booking nest
 * it, so any change to its parcel layout changes theirs too.
 */
package com.tallevik.campanile.common.model;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Hotel implements Parcelable {
    private static final String TAG = "Hotel";

    // Hotel vars
    public String resortCode;
    public String name;
    public String address;
    public String postalCode;
    public String city;
    // Geolocation vars
    public double lat;
    public double lon;
    // Hotel details vars
    public String distance;
    public String minPrice;
    public String brand;
    /**
     * Bitmap is itself Parcelable, so the image is written whole inside the hotel's parcel rather
     * than referenced.
     */
    public Bitmap tripadvisorRate;
    public List<Feature> features;

    public Hotel() {}

    /* ***************************************** */
    /* METHODS ********************************* */
    /* ***************************************** */
    public enum ResortBrands {
        CA,KY,PC,KP,JJ,GT,TI,RT
    }

    /**
     * Debug text listing the text and coordinate fields; the bitmap and the feature list are left
     * out.
     */
    @Override
    public String toString() {
        return "Hotel{" +
                "name='" + name + '\'' +
                ", resortCode='" + resortCode + '\'' +
                ", address='" + address + '\'' +
                ", postalCode='" + postalCode + '\'' +
                ", city='" + city + '\'' +
                ", lat=" + lat +
                ", lon=" + lon +
                ", brand='" + brand + '\'' +
                ", distance='" + distance + '\'' +
                ", minPrice='" + minPrice + '\'' +
                '}';
    }

    /* ***************************************** */
    /* PARCELABLE IMPLEMENTATION *************** */
    /* ***************************************** */
    public static final Creator<Hotel> CREATOR = new Creator<Hotel>() {
        @Override
        public Hotel createFromParcel(Parcel in) {
            return new Hotel(in);
        }

        @Override
        public Hotel[] newArray(int size) {
            return new Hotel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor exactly. The doubles keep full precision.
     * The features list is written as a typed list: a null list is written as a -1 count and comes
     * back as null, an empty list comes back empty.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(resortCode);
        parcel.writeString(name);
        parcel.writeString(address);
        parcel.writeString(postalCode);
        parcel.writeString(city);
        parcel.writeDouble(lat);
        parcel.writeDouble(lon);
        parcel.writeString(brand);
        parcel.writeString(distance);
        parcel.writeString(minPrice);
        parcel.writeParcelable(tripadvisorRate, i);
        parcel.writeTypedList(features);
    }

    protected Hotel(Parcel parcel) {
        resortCode          = parcel.readString();
        name                = parcel.readString();
        address             = parcel.readString();
        postalCode          = parcel.readString();
        city                = parcel.readString();
        lat                 = parcel.readDouble();
        lon                 = parcel.readDouble();
        brand               = parcel.readString();
        distance            = parcel.readString();
        minPrice            = parcel.readString();
        tripadvisorRate     = parcel.readParcelable(Bitmap.class.getClassLoader());
        // Feature's CREATOR builds each element; the result is a new ArrayList, not the list
        // instance that was written.
        features            = parcel.createTypedArrayList(Feature.CREATOR);
    }
}
