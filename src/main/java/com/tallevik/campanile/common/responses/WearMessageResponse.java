/*
 * Reply to a request: it echoes the request code and carries either a Parcelable result with its
 * class or an Error. One constructor builds the success case, the other the failure case, and
 * isSuccess tells them apart by whether error is null. The parcel form stores the result's class
 * before the result so the reader can load the result with that class's loader.
 */
package com.tallevik.campanile.common.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.tallevik.campanile.common.model.Error;

public class WearMessageResponse<T extends Parcelable> implements  Parcelable {
    // Response vars
    public int requestCode;
    public Class<T> dataClass;
    public Parcelable data;
    public Error error;

    /* ***************************************** */
    /* CONSTRUCTORS **************************** */
    /* ***************************************** */
    public WearMessageResponse(int requestCode, Class<T> dataClass, T result) {
        this.requestCode = requestCode;
        this.dataClass = dataClass;
        this.data = result;
    }
    /**
     * The failure constructor leaves dataClass and data null; the parcel code then writes nulls
     * and reads the data back with a null loader.
     */
    public WearMessageResponse(int requestCode, Error error) {
        this.requestCode = requestCode;
        this.error = error;
    }

    /* *************************************** */
    /* METHODS *********************************/
    /* *************************************** */
    public boolean isSuccess() {
        return error == null;
    }

    /* ***************************************** */
    /* PARCELABLE IMPLEMENTATION *************** */
    /* ***************************************** */
    public static final Creator<WearMessageResponse> CREATOR = new Creator<WearMessageResponse>() {
        @Override
        public WearMessageResponse createFromParcel(Parcel in) {
            return new WearMessageResponse(in);
        }

        @Override
        public WearMessageResponse[] newArray(int size) {
            return new WearMessageResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(requestCode);
        parcel.writeSerializable(dataClass);
        parcel.writeParcelable(data, i);
        // Error is stored as its ordinal, or -1 for none; TIMEOUT, for example, is written as 5
        // and read back through Error.values()[5], so both sides need the same Error order.
        parcel.writeInt(error == null ? -1 : error.ordinal());
    }

    protected WearMessageResponse(Parcel parcel) {
        requestCode         = parcel.readInt();
        dataClass           = (Class<T>) parcel.readSerializable();
        ClassLoader loader  = dataClass != null ? dataClass.getClassLoader() : null;
        data                = parcel.readParcelable(loader);
        int errorIndex      = parcel.readInt();
        error               = errorIndex == -1 ? null : Error.values()[errorIndex];
    }
}
