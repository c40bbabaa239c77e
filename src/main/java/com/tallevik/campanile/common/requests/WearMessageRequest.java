/*
 * Request tag that can be written to and rebuilt from a Parcel; only the integer request code,
 * such as REQUEST_CODE_GET_RESERVATION (101), is carried.
 */
package com.tallevik.campanile.common.requests;

import android.os.Parcel;
import android.os.Parcelable;

public class WearMessageRequest implements Parcelable {
    private static final String TAG = "WearMessageRequest";

    // Request vars
    public int requestCode;

    /* ***************************************** */
    /* CONSTRUCTORS **************************** */
    /* ***************************************** */
    public WearMessageRequest(int requestCode, String path) {
        this.requestCode = requestCode;
    }

    /* ***************************************** */
    /* PARCELABLE IMPLEMENTATION *************** */
    /* ***************************************** */
    public static final Creator<WearMessageRequest> CREATOR = new Creator<WearMessageRequest>() {
        @Override
        public WearMessageRequest createFromParcel(Parcel in) {
            return new WearMessageRequest(in);
        }

        @Override
        public WearMessageRequest[] newArray(int size) {
            return new WearMessageRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The whole layout is one int, which the Parcel constructor reads back, so a request built
     * with 102 is rebuilt with requestCode 102.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(requestCode);
    }

    protected WearMessageRequest(Parcel parcel) {
        requestCode = parcel.readInt();
    }
}
