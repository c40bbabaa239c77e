/*
 * Holds a rate code, a description and long information as public strings, and can be passed by
 * Java serialization or as a Parcelable.
 */
package fr.calnevia.campanile.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class AvailableRate implements Serializable, Parcelable {
    private static final long serialVersionUID = 1L;
    public String rateCode, description, longInfo;

    public void writeToParcel(Parcel out, int flags) {
        out.writeString(rateCode);
        out.writeString(description);
        out.writeString(longInfo);
    }

    public static final Parcelable.Creator<AvailableRate> CREATOR
            = new Parcelable.Creator<AvailableRate>() {
        public AvailableRate createFromParcel(Parcel in) {
            return new AvailableRate(in);
        }

        public AvailableRate[] newArray(int size) {
            return new AvailableRate[size];
        }
    };

    /**
     * Reads the three strings in the order writeToParcel writes them; a null string round-trips as
     * null.
     */
    public AvailableRate(Parcel in) {
        rateCode = in.readString();
        description = in.readString();
        longInfo = in.readString();
    }

    /**
     * Leaves all three fields null for callers to assign directly.
     */
    public AvailableRate(){}

    public int describeContents() {
        return 0;
    }
}
