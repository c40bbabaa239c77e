/*
 * Turns a Parcelable into a byte array and rebuilds it from one with the type's Creator, each time
 * using a pooled Parcel that is recycled once the work is done.
 */
package com.tallevik.campanile.common.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns a Parcelable into the bytes of a Wearable message and back.
 */
public class ParcelableUtils {

    public static byte[] marshall(Parcelable parcelable) {
        Parcel parcel = Parcel.obtain();
        parcelable.writeToParcel(parcel, 0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    public static <T> T unmarshall(byte[] bytes, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // Rewinds after unmarshall so the creator reads from the first byte.
        parcel.setDataPosition(0);
        T result = creator.createFromParcel(parcel);
        parcel.recycle();
        return result;
    }
}
